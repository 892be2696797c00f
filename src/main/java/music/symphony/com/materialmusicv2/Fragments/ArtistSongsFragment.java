/*
 * Builds a list of the device's external audio tracks whose artist equals
 * ArtistSongs.getArtistName(), sorts it by title ignoring case, and shows it in a fast-scroll list
 * tinted with MainActivity.colorAccent. onCreateView creates songList, fills it through
 * getSongList, sorts it, and then hands that same list instance to ArtistSongAdapter, so the
 * adapter sees the filtered, sorted contents. Everything runs synchronously inside onCreateView,
 * and the loading indicator is hidden only once the list has been built.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.ArtistSongAdapter;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class ArtistSongsFragment extends Fragment {
    @BindView(R.id.song_list)
    public FastScrollRecyclerView songView;
    @BindView(R.id.loading)
    ProgressBar loading;
    /**
     * Filled in place by getSongList and then given to the adapter as this same instance, so
     * changing it later changes what the adapter holds.
     */
    public ArrayList<Song> songList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.song_library, container, false);
        setHasOptionsMenu(true);

        ButterKnife.bind(this, rootView);

        // Must exist before getSongList runs, because that method clears this list and appends to
        // it.
        songList = new ArrayList<>();

        //get main audio
        getSongList();

        // A song with a null title makes toLowerCase throw; the exception is caught and printed so
        // the view is still set up, though the list may then not be fully sorted.
        try {
            //sort
            Collections.sort(songList, new Comparator<Song>() {
                @Override
                public int compare(Song a, Song b) {
                    String songA = a.getTitle();
                    String songB = b.getTitle();

                    // Compares lowercased titles, so "apple" sorts before "Banana", while plain
                    // String order would put "Banana" first because 'B' precedes 'a'.
                    return songA.toLowerCase().compareTo(songB.toLowerCase());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        //setup view
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ArtistSongAdapter songAdt = new ArtistSongAdapter(songList, getActivity());
        songView.setLayoutManager(mLayoutManager);
        songView.setAdapter(songAdt);
        songView.setThumbColor(MainActivity.colorAccent);
        songView.setPopupBgColor(MainActivity.colorAccent);
        songView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));

        loading.setVisibility(View.GONE);
        return rootView;
    }

    //get list of songs
    public void getSongList() {
        // Clearing first means a repeated call rebuilds the list from scratch instead of appending
        // duplicate songs.
        songList.clear();
        songList.trimToSize();

        // getActivity() must be non-null here, so this may only run while the fragment is
        // attached, as it is when called from onCreateView.
        ContentResolver musicResolver = getActivity().getContentResolver();

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Null projection, selection and sort order ask for every column of every row, so the
        // artist filtering happens in the loop below and the title ordering happens in
        // onCreateView.
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);

        // An empty result or a null cursor leaves the list empty.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);

            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media._ID);

            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);

            int artColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);

            int dataColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);

            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);

            int dateColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATE_ADDED);

            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);

            //add songs to list
            do {
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisArt = musicCursor.getString(artColumn);
                String thisData = musicCursor.getString(dataColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                // DATE_ADDED and DURATION are read as int and passed to Song unchanged.
                int thisDate = musicCursor.getInt(dateColumn);
                int duration = musicCursor.getInt(durationColumn);

                // This is a case-sensitive exact match; a row with no ARTIST value matches none.
                if (ArtistSongs.getArtistName().equals(thisArtist)) {
                    songList.add(new Song(thisId, thisTitle, thisArtist, thisArt, thisData, thisAlbum, thisDate, duration));
                }
            }
            while (musicCursor.moveToNext());
        }
        // Runs whether or not any row matched, so a cursor with no rows is closed too.
        if (musicCursor != null)
            musicCursor.close();
    }
}
