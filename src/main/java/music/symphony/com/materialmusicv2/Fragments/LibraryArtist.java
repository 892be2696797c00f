/*
 * Lists the device's artists in a fast-scroll vertical list and filters them as search text
 * changes. onCreateView binds and colours the views. It calls Load only if external-storage read
 * permission is granted, and otherwise hides the spinner. Load's background task refills the
 * shared artistList from the MediaStore artist table and sorts it by name; its UI-thread step then
 * builds a linear layout and an adapter over that list. onQueryTextChange filters artistList and
 * passes the result to the adapter.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.ArtistAdapter;
import music.symphony.com.materialmusicv2.Objects.Artist;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class LibraryArtist extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Cleared and refilled by the loader's background step and read by filtering; onCreateView
     * creates it empty.
     */
    public ArrayList<Artist> artistList;
    @BindView(R.id.artist_list)
    public FastScrollRecyclerView artistView;
    /**
     * Set only when a load completes; onQueryTextChange uses it directly, so searching needs a
     * finished load first.
     */
    public ArtistAdapter artistAdt;
    @BindView(R.id.loading)
    ProgressBar loading;

    public LibraryArtist() {
    }

    /**
     * Keeps artists whose lower-cased name contains the lower-cased query, in input order. Both
     * strings tested come from getArtistName, so only the name is matched. An empty query keeps
     * every artist. An exception, such as from a null query or name, is printed and gives an empty
     * list.
     */
    public static ArrayList<Artist> filter(ArrayList<Artist> models, String query) {
        try {
            query = query.toLowerCase();
            final ArrayList<Artist> filteredModelList = new ArrayList<>();
            String artistName, albumName;
            for (final Artist model : models) {
                albumName = model.getArtistName().toLowerCase();
                artistName = model.getArtistName().toLowerCase();
                if (albumName.contains(query) || artistName.contains(query)) {
                    filteredModelList.add(model);
                }
            }
            return filteredModelList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.artist_library, container, false);
        ButterKnife.bind(this, rootView);

        artistView.setThumbColor(MainActivity.colorAccent);
        artistView.setPopupBgColor(MainActivity.colorAccent);

        artistList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getActivity(),
                READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load(getActivity());
        } else {
            loading.setVisibility(View.GONE);
        }

        artistView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));

        return rootView;
    }

    /**
     * Appends one Artist per row of the MediaStore artist table, so artistList must be cleared
     * beforehand to avoid duplicates. A null or empty cursor adds nothing.
     */
    public void getArtistList(Context context) {


        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {

            int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
            // Logs the resolved id column index under the tag "ID"; a value of -1 means the cursor
            // has no such column.
            Log.i("ID", String.valueOf(idColumn));
            int numOfSongsColumn = musicCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            int numOfAlbumsColumn = musicCursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);

            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisNumOfSongs = musicCursor.getString(numOfSongsColumn);
                String thisNumOfAlbums = musicCursor.getString(numOfAlbumsColumn);
                // The track and album counts are read as strings, and the argument order is id,
                // album count, name, track count, which differs from the order the columns are
                // read.
                artistList.add(new Artist(thisId, thisNumOfAlbums, thisArtist, thisNumOfSongs));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False lets the SearchView apply its default submit handling; filtering happens as the
        // text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        final ArrayList<Artist> filteredModelList = filter(artistList, newText);
        artistAdt.animateTo(filteredModelList);
        // Returns to the top so the first match is shown.
        artistView.scrollToPosition(0);
        return true;
    }

    /**
     * Each call starts a fresh task on AsyncTask's parallel thread pool; the context must stay
     * usable for both the background and UI steps.
     */
    public void Load(final Context context) {
        class LoaderTask extends AsyncTask<Void, Void, ArrayList<Artist>> {
            @Override
            protected ArrayList<Artist> doInBackground(Void... voids) {
                // Clears before reading, since getArtistList only appends; trimToSize drops the
                // old capacity.
                artistList.clear();
                artistList.trimToSize();
                getArtistList(context);

                try {
                    // Orders by lower-cased name, so "adele" comes before "Beck". A failure here,
                    // such as a null name, is printed and the list is still returned.
                    Collections.sort(artistList, new Comparator<Artist>() {
                        public int compare(Artist a, Artist b) {
                            return a.getArtistName().toLowerCase().compareTo(b.getArtistName().toLowerCase());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return artistList;
            }

            @Override
            protected void onPostExecute(ArrayList<Artist> artists) {
                // Builds the adapter over the field artistList, which is the same object passed in
                // as artists.
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                artistAdt = new ArtistAdapter(artistList, context);
                artistView.setLayoutManager(mLayoutManager);
                artistView.setAdapter(artistAdt);
                artistAdt.notifyDataSetChanged();
                // The spinner is hidden only after the adapter is attached.
                loading.setVisibility(View.GONE);
            }
        }
        AsyncTaskCompat.executeParallel(new LoaderTask());
    }
}
