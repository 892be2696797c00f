/*
 * Holds one album track's number, name, duration and file path, all as strings fixed at
 * construction.
 */
package music.symphony.com.materialmusicv2.Objects;

public class AlbumSong {

    private String tracknum, name, duration, data;

    public AlbumSong(String num, String songName, String songDuration, String path){
        tracknum = num;
        name = songName;
        duration = songDuration;
        data = path;
    }

    public String getNum() {
        return tracknum;
    }

    /**
     * Returns the value passed as songName; the track number comes from getNum.
     */
    public String getTrack() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath(){
        return data;
    }
}
