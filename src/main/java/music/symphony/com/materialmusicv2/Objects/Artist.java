package music.symphony.com.materialmusicv2.Objects;

/**
 * Holds an artist id with its name and its album and track values, all kept as strings.
 */
public class Artist {

    private long id;
    private String albums, artist, tracks;

    public Artist(long songID, String album, String artists, String songs){

        id = songID;
        albums = album;
        artist = artists;
        tracks = songs;

    }

    public long getID() {
        return id;
    }

    public String getALbums() {
        return albums;
    }

    public String getArtistName(){
        return artist;
    }

    public String getTracks() {
        return tracks;
    }
}
