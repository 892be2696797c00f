/*
 * Shows the device's albums in a fast-scroll grid and filters them as search text changes.
 * onCreateView binds the views and applies the accent colours. It starts Load only when
 * external-storage read permission is granted, and otherwise just hides the spinner. Load's
 * background task refills the shared albumList from the MediaStore album table and sorts it by
 * title; its UI-thread step then builds the adapter and the grid. The search callback filters that
 * same albumList and hands the result to the adapter.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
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
import music.symphony.com.materialmusicv2.Adapters.AlbumAdapter;
import music.symphony.com.materialmusicv2.Objects.Album;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class LibraryAlbum extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Cleared and refilled off the UI thread by the loader task, and read by onQueryTextChange.
     * onCreateView creates it empty, so filtering before a load yields an empty list.
     */
    public ArrayList<Album> albumList;
    @BindView(R.id.album_list)
    public FastScrollRecyclerView albumView;
    public AlbumAdapter albumAdt;
    @BindView(R.id.loading)
    ProgressBar loading;

    public LibraryAlbum() {
    }

    /**
     * Case-insensitive substring match on title or artist that keeps the input order. For example,
     * the query "be" matches an album titled "Abbey Road" through "abbey". An empty query matches
     * every album. Any exception, such as from a null query, title or artist, is printed and
     * returns an empty list rather than a partial one.
     */
    public static ArrayList<Album> filter(ArrayList<Album> models, String query) {
        try {
            query = query.toLowerCase();
            final ArrayList<Album> filteredModelList = new ArrayList<>();
            String albumName, artistName;
            for (final Album model : models) {
                albumName = model.getTitle().toLowerCase();
                artistName = model.getArtist().toLowerCase();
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
        View rootView = inflater.inflate(R.layout.album_library, container, false);
        // Binding must come before any use of albumView or loading, which stay null until this
        // call.
        ButterKnife.bind(this, rootView);

        albumView.setThumbColor(MainActivity.colorAccent);
        albumView.setPopupBgColor(MainActivity.colorAccent);

        //initialize the album list array
        albumList = new ArrayList<>();

        //check permissions and load media
        if (ContextCompat.checkSelfPermission(getActivity(),
                READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load(getActivity());
        } else {
            loading.setVisibility(View.GONE);
        }

        // The popup text uses the accent's contrast colour so it stays readable on the
        // accent-coloured popup background set above.
        albumView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));

        return rootView;
    }

    /**
     * Only appends, never clears: each row of the MediaStore album table becomes one Album built
     * from its id, album name, artist and album-art path. Callers must therefore clear albumList
     * first to avoid duplicates. Its only caller here runs it on the loader's background thread.
     */
    public void getAlbumList(Context context) {
        //retrieve album info
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        // A null or empty cursor leaves the list untouched.
        if (musicCursor != null && musicCursor.moveToFirst()) {

            //get columns
            int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int albumArtColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Albums.ALBUM_ART);

            //add albums to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                // Despite its name, thisAlbum holds the album-art path, which is passed as the
                // Album's fourth argument.
                String thisAlbum = musicCursor.getString(albumArtColumn);
                albumList.add(new Album(thisId, thisTitle, thisArtist, thisAlbum));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
    }

    /**
     * Returning false leaves submit handling to the SearchView's default behaviour; filtering
     * already happens on every text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // albumAdt exists only after the load task has finished; before then there is nothing to
        // filter.
        final ArrayList<Album> filteredModelList = filter(albumList, newText);
        if (albumAdt != null) albumAdt.animateTo(filteredModelList);
        // Jumps back to the top so the first match is visible after the list changes.
        albumView.scrollToPosition(0);
        return true;
    }

    /**
     * Each call starts a new task on AsyncTask's thread-pool executor rather than the serial one.
     * The context must stay usable for both the background step and the UI step.
     */
    public void Load(final Context context) {
        class LoaderTask extends AsyncTask<Void, Void, ArrayList<Album>> {
            @Override
            protected ArrayList<Album> doInBackground(Void... voids) {
                // Clearing first stops a reload from duplicating albums, since getAlbumList only
                // appends; trimToSize then releases the old capacity.
                albumList.clear();

                albumList.trimToSize();
                getAlbumList(context);
                try {
                    // Sorts by lower-cased title, so "abbey Road" comes before "Blue". If the sort
                    // fails, for example on a null title, the exception is only printed and the
                    // list is still returned.
                    Collections.sort(albumList, new Comparator<Album>() {
                        public int compare(Album a, Album b) {
                            return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return albumList;
            }

            @Override
            protected void onPostExecute(ArrayList<Album> albums) {
                // Runs on the UI thread; albums is the albumList object returned by the background
                // step.
                albumAdt = new AlbumAdapter(albums, context);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), MainActivity.albumGrid);
                albumView.setLayoutManager(gridLayoutManager);
                albumView.setItemAnimator(new DefaultItemAnimator());
                albumView.setAdapter(albumAdt);
                albumAdt.notifyDataSetChanged();
                // The spinner is hidden last, so it stays up until the grid has its adapter.
                loading.setVisibility(View.GONE);
            }
        }
        AsyncTaskCompat.executeParallel(new LoaderTask());
    }
}
