/*
 * Lists every audio track in the device's external MediaStore, newest added first, in a
 * fast-scrolling list tinted with the activity's accent colour. onCreateView checks the
 * storage-read permission and, if it is granted, starts Load. Load's background step builds a
 * fresh songList through getSongList while holding the fragment's lock. Back on the main thread
 * the finished list goes into a new adapter and the progress bar is hidden. songList, songAdt,
 * songView and loading are public or package fields shared by the view setup, the loader and any
 * outside caller.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.Manifest;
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
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.LastAddedSongAdapter;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class LibraryLastAdded extends Fragment {
    /**
     * A new adapter is made on each finished load; this stays null until the first load completes.
     */
    public LastAddedSongAdapter songAdt;
    /**
     * Load replaces this with a new list before each fill; getSongList appends to whatever list it
     * holds, so it must be non-null first.
     */
    public ArrayList<Song> songList;
    @BindView(R.id.song_list)
    public FastScrollRecyclerView songView;
    @BindView(R.id.loading)
    ProgressBar loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.song_library, container, false);
        ButterKnife.bind(this, rootView);
        songView = rootView.findViewById(R.id.song_list);
        // Thumb and popup use the accent colour, and the popup text uses the colour
        // Utils.ContrastColor picks for that accent.
        songView.setThumbColor(MainActivity.colorAccent);
        songView.setPopupBgColor(MainActivity.colorAccent);
        songView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));
        loading = rootView.findViewById(R.id.loading);
        // Without read permission nothing is loaded and the progress bar goes.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load(getActivity());
        } else {
            loading.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Reads every row of the audio MediaStore table, with no selection and no sort order, into
     * songList, then orders the list by date added, newest first. A null cursor or one with no
     * rows adds nothing, but the sort still runs on what the list already holds.
     */
    public void getSongList(Context context) {
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int artColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);
            int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            // DATE_ADDED and DURATION are read as int below, and the date is the value the sort
            // compares.
            int dateColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int durationColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisArt = musicCursor.getString(artColumn);
                String thisData = musicCursor.getString(dataColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                int thisDate = musicCursor.getInt(dateColumn);
                int duration = musicCursor.getInt(durationColumn);


                songList.add(new Song(thisId, thisTitle, thisArtist, thisArt, thisData, thisAlbum, thisDate, duration));
            } while (musicCursor.moveToNext());
        }
        // The cursor is closed even when it had no rows; only a null cursor is skipped.
        if (musicCursor != null)
            musicCursor.close();
        try {
            Collections.sort(songList, new Comparator<Song>() {
                public int compare(Song a, Song b) {
                    // Sorts by date, descending: with a dated 100 and b dated 200 the result is
                    // 100, which is positive, so a goes after b and the track added later comes
                    // first.
                    return b.getDate() - a.getDate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the load off the main thread. context is the activity from onCreateView and is used for
     * the query, the layout manager and the adapter.
     */
    private void Load(final Context context) {
        class LoaderTask extends AsyncTask<Void, Void, ArrayList<Song>> {
            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                // One load at a time fills songList, so loads that overlap do not share a list.
                synchronized (LibraryLastAdded.this) {
                    songList = new ArrayList<>();
                    getSongList(context);
                    return songList;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Song> result) {
                // This runs on the main thread, so the views can be touched here; a new layout
                // manager and adapter replace any from an earlier load.
                final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                songAdt = new LastAddedSongAdapter(result, context);

                songView.setLayoutManager(mLayoutManager);
                songView.setAdapter(songAdt);

                songAdt.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }
        }

        // The parallel executor lets this load start without waiting behind other AsyncTasks
        // queued on the default serial executor.
        AsyncTaskCompat.executeParallel(new LoaderTask());

    }
}
