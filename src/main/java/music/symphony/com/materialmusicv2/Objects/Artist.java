/*
 * Holds an artist's id and name, with its album and track counts stored as strings rather than
 * numbers.
 */
package music.symphony.com.materialmusicv2.Objects;

public class Artist {

    private long id;
    private String albums, artist, tracks;

    public Artist(long artistID, String numOfAlbums, String artistName, String numOfTracks){

        id = artistID;
        albums = numOfAlbums;
        artist = artistName;
        tracks = numOfTracks;

    }

    public long getID() {
        return id;
    }

    public String getAlbums() {
        return albums;
    }

    public String getArtistName(){
        return artist;
    }

    public String getTracks() {
        return tracks;
    }
}
