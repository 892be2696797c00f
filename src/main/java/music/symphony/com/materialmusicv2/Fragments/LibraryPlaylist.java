/*
 * Lists the device's MediaStore playlists sorted by name without regard to case, lets a search box
 * narrow the list by name, and can create a new playlist. onCreateView sets up the view and an
 * empty playList and, with storage-read permission, starts Load. Load's background step refills
 * playList through getPlayList and sorts it, then the main thread attaches a new PlaylistAdapter
 * and hides the progress bar. The fragment is also the SearchView's query listener: each change
 * filters the full playList and animates the adapter to the matches. addPlaylist writes straight
 * to the MediaStore and does not reload this list.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.PlaylistAdapter;
import music.symphony.com.materialmusicv2.Objects.Playlist;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class LibraryPlaylist extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Holds the full, unfiltered list. filter builds new lists and never changes this one, and
     * Load clears and refills it in place.
     */
    public ArrayList<Playlist> playList;
    @BindView(R.id.playlists)
    public FastScrollRecyclerView playlistView;
    @BindView(R.id.loading)
    ProgressBar loading;
    /**
     * Null until the first load finishes, which onQueryTextChange checks before using it.
     */
    public PlaylistAdapter playlistAdapter;

    /**
     * Keeps the playlists whose lowercased name contains the lowercased query, in their original
     * order, so "roc" matches "Rock Mix". An empty query matches every playlist. Any exception,
     * for example from a null query or a null name, gives an empty list.
     */
    public static ArrayList<Playlist> filter(ArrayList<Playlist> models, String query) {
        final ArrayList<Playlist> filteredModelList;
        try {
            query = query.toLowerCase();
            filteredModelList = new ArrayList<>();
            for (Playlist model : models) {
                final String playlist = model.getPlaylist().toLowerCase();
                if (playlist.contains(query)) {
                    filteredModelList.add(model);
                }
            }
            return filteredModelList;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.playlist_library, container, false);
        ButterKnife.bind(this, rootView);
        playlistView.setThumbColor(MainActivity.colorAccent);
        playlistView.setPopupBgColor(MainActivity.colorAccent);
        playlistView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));
        playList = new ArrayList<>();
        // Without read permission the list stays empty and only the progress bar is hidden.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load();
        }
        else loading.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Appends one Playlist per row of the MediaStore playlists table, taking only the ID and the
     * name. It does not clear playList first; Load does that before calling it.
     */
    public void getPlayList(Context context) {
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int playlistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.NAME);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists._ID);

            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisPlaylist = musicCursor.getString(playlistColumn);

                playList.add(new Playlist(thisId, thisPlaylist));
            } while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Always filters the full playList, so deleting characters brings back matches that an
        // earlier, longer query had hidden.
        final ArrayList<Playlist> filteredModelList = filter(playList, query);
        if (playlistAdapter != null) playlistAdapter.animateTo(filteredModelList);
        // Jumps to the top so the first match is in view after the list changes.
        playlistView.scrollToPosition(0);
        return true;
    }

    /**
     * Creates a playlist named pname unless one with the same name, ignoring case, exists; in that
     * case a toast is shown and nothing is inserted.
     */
    public void addPlaylist(String pname, Context context) {

        ContentResolver resolver = context.getContentResolver();
        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"*"
        };
        Cursor c = resolver.query(playlists, projection, null, null, null);
        // Stays 0 when no matching name is found, and that is what leads to the insert below.
        long playlistId = 0;
        assert c != null;
        c.moveToFirst();
        // With an empty cursor the first pass reads from no row. The cursor's out-of-bounds
        // exception is an IndexOutOfBoundsException, so it is caught, and the loop then ends when
        // moveToNext fails.
        do {
            try {
                String plname = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                // A case-insensitive match, such as "rock" against "Rock", ends the scan with that
                // playlist's ID.
                if (plname.equalsIgnoreCase(pname)) {
                    playlistId = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } while (c.moveToNext());
        c.close();
        if (playlistId == 0) {
            ContentValues v1 = new ContentValues();
            v1.put(MediaStore.Audio.Playlists.NAME, pname);
            // The current time goes in as seconds, as the MediaStore keeps it.
            v1.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            resolver.insert(playlists, v1);
        } else Toast.makeText(context, "Playlist Already exists!", Toast.LENGTH_LONG).show();
    }

    public void Load() {
        class LoaderTask extends AsyncTask<Void, Void, ArrayList<Playlist>> {
            @Override
            protected ArrayList<Playlist> doInBackground(Void... params) {
                playList.clear();
                playList.trimToSize();
                getPlayList(getActivity());
                try {
                    Collections.sort(playList, new Comparator<Playlist>() {
                        @Override
                        public int compare(Playlist a, Playlist b) {
                            // Both names are lowercased, so "abc" sorts before "Bcd"; a plain
                            // compareTo would put "Bcd" first because uppercase letters come
                            // before lowercase ones.
                            return (a.getPlaylist().toLowerCase().compareTo(b.getPlaylist().toLowerCase()));
                        }
                    });
                } catch (Exception e) {
                    // On failure, for example from a null name, the trace is printed and the list
                    // is returned in whatever order it has reached.
                    e.printStackTrace();
                }
                return playList;
            }

            @Override
            protected void onPostExecute(ArrayList<Playlist> result) {
                final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                // playList here is the same list the background step returned as result.
                playlistAdapter = new PlaylistAdapter(playList, getActivity());

                playlistView.setLayoutManager(mLayoutManager);
                playlistView.setAdapter(playlistAdapter);

                playlistAdapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }
        }

        // Runs on the thread pool instead of queueing behind AsyncTasks on the serial executor.
        AsyncTaskCompat.executeParallel(new LoaderTask());

    }
}
