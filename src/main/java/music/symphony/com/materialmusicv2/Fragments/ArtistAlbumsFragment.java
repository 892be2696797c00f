/*
 * Lists the albums of one artist in a fast-scroll grid. onCreateView binds the views, loads the
 * albums synchronously from MediaStore for the artist id returned by ArtistSongs.getArtistID(),
 * sorts them case-insensitively by title and attaches an AlbumAdapter. The loading spinner is
 * hidden only after all of this finishes.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import music.symphony.com.materialmusicv2.Adapters.AlbumAdapter;
import music.symphony.com.materialmusicv2.Objects.Album;
import music.symphony.com.materialmusicv2.R;

public class ArtistAlbumsFragment extends Fragment {
    /**
     * Filled by getAlbumList and then sorted in place; the adapter is given this same list.
     */
    public ArrayList<Album> albumList;
    public AlbumAdapter albumAdt;
    @BindView(R.id.loading)ProgressBar loading;
    @BindView(R.id.album_list)public FastScrollRecyclerView albumView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.album_library, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, rootView);
        // The fast-scroll thumb and popup take the app accent colour.
        albumView.setThumbColor(MainActivity.colorAccent);
        albumView.setPopupBgColor(MainActivity.colorAccent);

        albumList = new ArrayList<Album>();
        // Loads on the main thread before the adapter exists, so the grid first shows the finished
        // list.
        getAlbumList();

        try {
            // Re-sorts by lowercased title, so "abbey" and "Abbey" sort together; if the
            // comparison throws, the error is printed and the list is used as it stands.
            Collections.sort(albumList, new Comparator<Album>() {
                public int compare(Album a, Album b) {
                    return a.getTitle().toLowerCase().compareTo(b.getTitle().toLowerCase());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        albumAdt = new AlbumAdapter(albumList, getActivity());
        // The column count comes from the app-wide MainActivity.albumGrid setting.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), MainActivity.albumGrid);
        albumView.setLayoutManager(gridLayoutManager);
        albumView.setItemAnimator(new DefaultItemAnimator());
        albumView.setAdapter(albumAdt);
        loading.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Clears albumList and refills it with one Album per row of the artist's albums; columns are
     * read by position, so the projection order decides the indexes below.
     */
    public void getAlbumList() {
        Context context = getActivity();
        ContentResolver musicResolver = context.getContentResolver();
        albumList.clear();
        albumList.trimToSize();
        // Query retrieve columns
        String[] projection = new String[] {
                MediaStore.Audio.Artists.Albums.ALBUM
                , MediaStore.Audio.Artists.Albums._ID
                ,MediaStore.Audio.Artists.Albums.ARTIST
                ,MediaStore.Audio.Artists.Albums.ALBUM_ART};

        Cursor cursor = null;
        // Sort order passed to the query; the Java sort in onCreateView replaces it afterwards.
        String s = "album_key";
        try {
            // The content URI is scoped to one artist, so no selection clause is needed.
            cursor = musicResolver.query(MediaStore.Audio.Artists.Albums.getContentUri("external", ArtistSongs.getArtistID()), projection, null, null, s);
            if (cursor != null && cursor.moveToFirst()) {
                //get columns
                int albumIdID = 1;
                long thisId = 0;
                int titleColumn = 0;
                String thisTitle = "";
                int artistColumn = 2;
                String thisArtist = "";
                int albumArtColumn = 3;
                String thisAlbumArt = "";
                //add albums
                while (!cursor.isAfterLast()) {
                    thisId = cursor.getLong(albumIdID);
                    thisTitle = cursor.getString(titleColumn);
                    thisArtist = cursor.getString(artistColumn);
                    thisAlbumArt = cursor.getString(albumArtColumn);
                    albumList.add(new Album(thisId, thisTitle, thisArtist, thisAlbumArt));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Failures are only logged under the "Media" tag, and the cursor is still closed in
            // the finally block.
            Log.e("Media", ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
