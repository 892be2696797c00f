/*
 * Shows the songs from the last-played database in the order the helper returns them. onCreateView
 * binds the views, makes an empty songList and the database helper, and with storage-read
 * permission starts Load. Load's background step replaces songList with a copy of the helper's
 * list. The main thread then puts that list into a new adapter and hides the progress bar. Without
 * permission only the progress bar is hidden and no adapter is set.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.RecentlyPlayedSongAdapter;
import music.symphony.com.materialmusicv2.Databases.LastPlayedHelper;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class LibraryRecentlyPlayed extends Fragment {

    public RecentlyPlayedSongAdapter songAdt;
    public ArrayList<Song> songList;
    public @BindView(R.id.song_list) FastScrollRecyclerView songView;
    public LastPlayedHelper dbHelper;
    @BindView(R.id.loading)
    ProgressBar loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.song_library, container, false);
        ButterKnife.bind(this, rootView);
        // Created before Load is called so getSongList has a list to clear; Load also sets a new
        // one before the fill.
        songList = new ArrayList<>();
        // Must exist before Load runs, since getSongList reads from it.
        dbHelper = new LastPlayedHelper(getActivity());
        songView = rootView.findViewById(R.id.song_list);
        songView.setThumbColor(MainActivity.colorAccent);
        songView.setPopupBgColor(MainActivity.colorAccent);
        songView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));
        loading = rootView.findViewById(R.id.loading);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load(getActivity());
        } else {
            loading.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Empties the current list and points songList at a new copy of the helper's last-played
     * songs; no sorting is done here.
     */
    public void getSongList(){
        songList.clear();
        songList.trimToSize();
        songList = new ArrayList<>(dbHelper.getLastPlayed());
    }


    /**
     * context is the activity passed in from onCreateView and is used for the layout manager and
     * the adapter.
     */
    private void Load(final Context context){
        class LoaderTask extends AsyncTask<Void, Void, ArrayList<Song>>{
            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                songList = new ArrayList<>();
                getSongList();
                return songList;
            }

            @Override
            protected void onPostExecute(ArrayList<Song> result) {
                // This runs on the main thread; a new layout manager and adapter replace any from
                // an earlier load.
                final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                songAdt = new RecentlyPlayedSongAdapter(result, context);

                songView.setLayoutManager(mLayoutManager);
                songView.setAdapter(songAdt);

                songAdt.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }
        }

        // Runs on the thread pool instead of queueing behind AsyncTasks on the serial executor.
        AsyncTaskCompat.executeParallel(new LoaderTask());

    }
}
