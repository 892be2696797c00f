/*
 * Holds one song's metadata and can be passed between components as a Parcelable. Identity rests
 * only on the file path in data: equals and hashCode compare that path and ignore id, title and
 * every other field. Parcel reads and writes must stay in the same field order.
 */
package music.symphony.com.materialmusicv2.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {

    private long id;
    private String title, artist, art, data, album;
    private int date, duration;

    public Song(long songID, String songTitle, String songArtist, String songArt, String path, String album, int date, int duration){
        this.id = songID;
        this.title = songTitle;
        this.artist = songArtist;
        this.art = songArt;
        this.data = path;
        this.album = album;
        this.date = date;
        this.duration = duration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, five strings, then two
     * ints. Any reordering on one side shifts every later value.
     */
    private Song(Parcel in){
        id = in.readLong();
        title = in.readString();
        artist = in.readString();
        art = in.readString();
        data = in.readString();
        album = in.readString();
        date = in.readInt();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(artist);
        out.writeString(art);
        out.writeString(data);
        out.writeString(album);
        out.writeInt(date);
        out.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild Song objects and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist(){
        return artist;
    }

    public String getArt() {
        return art;
    }

    public String getData(){
        return data;
    }

    public String getAlbum(){
        return album;
    }

    /**
     * The int field is boxed into an Integer on return.
     */
    public Integer getDate() {
        return date;
    }

    public Integer getDuration(){
        return duration;
    }

    @Override
    public int hashCode() {
        // Matches equals, so two songs with the same path fall into the same hash bucket, and a
        // HashSet keeps only one of them.
        return this.getData().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return this.getData().equals(((Song) obj).getData());
    }

}
