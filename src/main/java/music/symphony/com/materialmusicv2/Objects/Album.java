package music.symphony.com.materialmusicv2.Objects;

/**
 * Holds an album id with its title, its artist and its album art path.
 */
public class Album {

    private long id;
    private String title, artist, albumArt;

    public Album(long albumID, String albumTitle, String albumArtist, String art) {

        id = albumID;
        title = albumTitle;
        artist = albumArtist;
        albumArt = art;

    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumArt() {
        return albumArt;
    }
}
