package music.symphony.com.materialmusicv2.Fragments;

/**
 * An artist's screen: the artist's songs and albums. The artist is set with setArtist before the
 * screen is made, because both pages read it.
 */
public class ArtistSongs extends TabsFragment {

    private static long artistID;
    private static String artistName;

    public ArtistSongsFragment artistSongsFragment = new ArtistSongsFragment();

    public ArtistSongs() {
        addPage(artistSongsFragment, "SONGS");
        addPage(new ArtistAlbumsFragment(), "ALBUMS");
    }

    public static void setArtist(long id, String name) {
        artistID = id;
        artistName = name;
    }

    public static long getArtistID() {
        return artistID;
    }

    public static String getArtistName() {
        return artistName;
    }

    @Override
    protected String getTitle() {
        return artistName;
    }
}
