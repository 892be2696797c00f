package music.symphony.com.materialmusicv2.Fragments;

/**
 * The Listen Now screen: the songs added last, played most and played last.
 */
public class ListenNow extends TabsFragment {

    public LibraryLastAdded libraryLastAdded = new LibraryLastAdded();
    public LibraryMostPlayed libraryMostPlayed = new LibraryMostPlayed();
    public LibraryRecentlyPlayed libraryRecentlyPlayed = new LibraryRecentlyPlayed();

    public ListenNow() {
        addPage(libraryLastAdded, "LAST ADDED");
        addPage(libraryMostPlayed, "MOST PLAYED");
        addPage(libraryRecentlyPlayed, "RECENTLY PLAYED");
    }

    @Override
    protected String getTitle() {
        return "Listen Now";
    }
}
