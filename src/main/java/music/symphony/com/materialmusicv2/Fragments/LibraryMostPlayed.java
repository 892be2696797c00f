/*
 * Shows the songs from the last-played database ordered by how often each was played, most played
 * first. onCreateView binds the views, creates the database helper and, with storage-read
 * permission, starts Load. Load's background step calls getSongList, which copies the helper's
 * list and reorders it by the play counts kept in AppPreferences under the song ID followed by
 * "times". The main thread then wraps the result in a new adapter and hides the progress bar.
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
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.MostPlayedSongAdapter;
import music.symphony.com.materialmusicv2.Databases.LastPlayedHelper;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

import net.grandcentrix.tray.AppPreferences;

public class LibraryMostPlayed extends Fragment {
    public MostPlayedSongAdapter songAdt;
    public ArrayList<Song> songList;
    @BindView(R.id.song_list)
    public FastScrollRecyclerView songView;
    @BindView(R.id.loading)
    ProgressBar loading;
    /**
     * Created in onCreateView before Load is called, so getSongList can use it.
     */
    public LastPlayedHelper dbHelper;

    /**
     * Sorts x into descending order and makes every swap in y at the same two indices, so y[i]
     * stays paired with x[i]; both lists must be the same length. With counts [1, 3, 2], pass i=0
     * swaps 1 and 3 to give [3, 1, 2], then pass i=1 swaps 1 and 2 to give [3, 2, 1], and the
     * songs move the same way.
     */
    public static void selectionSort(ArrayList<Integer> x, ArrayList<Song> y) {
        for (int i = 0; i < x.size() - 1; i++) {
            for (int j = i + 1; j < x.size(); j++) {
                if (x.get(i).compareTo(x.get(j)) < 0) {
                    int temp1 = x.get(i);
                    x.set(i, x.get(j));
                    x.set(j, temp1);
                    Song temp2 = y.get(i);
                    y.set(i, y.get(j));
                    y.set(j, temp2);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.song_library, container, false);
        ButterKnife.bind(this, rootView);
        songView.setThumbColor(MainActivity.colorAccent);
        songView.setPopupBgColor(MainActivity.colorAccent);
        songView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));
        dbHelper = new LastPlayedHelper(getActivity());

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load(getActivity());
        } else {
            loading.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * songList must be non-null on entry, which Load ensures. The old list is emptied and then
     * replaced by a copy of the helper's last-played songs.
     */
    public void getSongList() {
        songList.clear();
        songList.trimToSize();
        songList = new ArrayList<>(dbHelper.getLastPlayed());
        if (!songList.isEmpty() && songList.size() > 0) {
            final ArrayList<Integer> noOfTimesList = new ArrayList<>();
            AppPreferences appPreferences = new AppPreferences(getActivity());
            for (Song song : songList) {
                // A song with no stored count gets 0, so it moves toward the end of the list.
                noOfTimesList.add(appPreferences.getInt(Long.toString(song.getID()) + "times", 0));
            }
            // Counts and songs were built in the same loop, so their indices line up as
            // selectionSort needs.
            selectionSort(noOfTimesList, songList);
        }
    }


    private void Load(final Context context) {
        class LoaderTask extends AsyncTask<Void, Void, ArrayList<Song>> {
            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                // Gives getSongList a non-null list to clear before it swaps in the database copy.
                songList = new ArrayList<>();
                getSongList();
                return songList;
            }

            @Override
            protected void onPostExecute(ArrayList<Song> result) {
                final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                songAdt = new MostPlayedSongAdapter(result, context);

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
