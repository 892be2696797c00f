package music.symphony.com.materialmusicv2.Objects;

/**
 * A playlist id paired with its display name.
 */
public class Playlist {

    private long id;
    private String playlist;

    public Playlist(long songID, String playlists){

        id = songID;
        playlist = playlists;
    }

    public long getID() {
        return id;
    }

    public String getPlaylist() {
        return playlist;
    }
}
