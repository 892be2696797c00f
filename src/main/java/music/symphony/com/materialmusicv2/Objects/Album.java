package music.symphony.com.materialmusicv2.Objects;

/**
 * Holds an album id with its title and its artist. The art path the callers pass is not read: the
 * album list loads art by the album id.
 */
public class Album {

    private long id;
    private String title, artist;

    public Album(long albumID, String albumTitle, String albumArtist, String art) {

        id = albumID;
        title = albumTitle;
        artist = albumArtist;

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
}
