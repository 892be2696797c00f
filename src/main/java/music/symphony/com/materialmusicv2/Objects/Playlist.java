/*
 * Pairs a playlist id with its name, both fixed at construction.
 */
package music.symphony.com.materialmusicv2.Objects;

public class Playlist {

    private long id;
    private String playlist;

    public Playlist(long playlistID, String name){

        id = playlistID;
        playlist = name;
    }

    public long getID() {
        return id;
    }

    public String getPlaylist() {
        return playlist;
    }
}
