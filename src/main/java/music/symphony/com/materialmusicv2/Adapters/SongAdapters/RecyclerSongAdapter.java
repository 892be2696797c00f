/*
 * Shows the play queue in a RecyclerView with a title and an artist per row. Each row's overflow
 * popup can play the song, remove it, share it, open the tag editor or add it to a MediaStore
 * playlist. The song list is a public static field that the constructor replaces with a copy, so
 * every instance and any other reader of RecyclerSongAdapter.songs sees the newest queue. Removal
 * calls Controller and then removes the same index locally. Playlist rows are read again from
 * MediaStore each time the add-to-playlist dialog opens, and new playlists are inserted into
 * MediaStore directly.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.EditMetaDataActivity;
import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.Objects.Playlist;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;

public class RecyclerSongAdapter
        extends RecyclerView.Adapter<RecyclerSongAdapter.ViewHolder> {
    public static ArrayList<Song> songs;
    private ArrayList<Playlist> playList = new ArrayList<>();
    private Context context;
    /**
     * Appends songId to the playlist: a count(*) query on the playlist's members gives the current
     * size, then one member row is inserted. If the cursor is null, the assert fails only when
     * assertions are enabled; otherwise moveToFirst throws NullPointerException.
     */
    private static void addToPlaylist(ContentResolver resolver, int songId,
                                      Long playlistId) {
        String[] cols = new String[]{
                "count(*)"
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        Cursor cur = resolver.query(uri, cols, null, null, null);
        assert cur != null;
        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();
        ContentValues values = new ContentValues();
        // play_order is the current count plus one, so the song goes last; e.g. 5 members give 6.
        values.put("play_order", base + 1);
        values.put("audio_id", songId);
        resolver.insert(uri, values);
    }
    /**
     * One queue row; binding fills the fields, and clicks are routed to onClick by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cover_art)
        ImageView coverArt;
        @BindView(R.id.song_title)
        TextView songView;
        @BindView(R.id.song_artist)
        TextView artistView;
        @BindView(R.id.menu_overflow)
        ImageButton menu;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnLongClick(R.id.relativeLayout)
        public boolean onLongClick() {
            // A long press opens the same popup that the overflow button opens.
            menu.callOnClick();
            return true;
        }

        @OnClick({R.id.relativeLayout, R.id.menu_overflow})
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.relativeLayout:
                    // Only the index is passed, not the list, so this position must mean the same
                    // song to Controller.
                    Controller.playSongFromList((Activity) context, getAdapterPosition());
                    break;
                case R.id.menu_overflow:
                    // The popup is built on every tap, and its listener reads getAdapterPosition
                    // when an item is chosen, not when the popup opened.
                    final PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.inflate(R.menu.menu_queuelist);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Items are compared by identity with the popup's own menu items; the
                            // checks are independent ifs, but a click matches only one item.
                            if (item == popup.getMenu().findItem(R.id.action_play)) {
                                Controller.setSongAndPlay((Activity) context, getAdapterPosition());
                            }
                            if (item == popup.getMenu().findItem(R.id.action_remove)) {
                                // The song whose path equals MainActivity.currSongPath cannot be
                                // removed. Any other song is removed only while the queue holds
                                // more than one song; otherwise the tap does nothing.
                                if (songs.get(getAdapterPosition()).getData().equals(MainActivity.currSongPath))
                                    Toast.makeText(context, "Can't remove the song which is playing right now from queue!",
                                            Toast.LENGTH_LONG).show();
                                else if (songs.size() > 1 && !songs.get(getAdapterPosition()).getData().equals(MainActivity.currSongPath)) {
                                    // The same index is removed from Controller first and then
                                    // from songs; notifyDataSetChanged redraws every row.
                                    Controller.removeSongFromList((Activity) context, getAdapterPosition());
                                    songs.remove(getAdapterPosition());
                                    notifyDataSetChanged();
                                }
                            }
                            if (item == popup.getMenu().findItem(R.id.action_share)) {
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                // The shared stream is the song's MediaStore content URI, with its
                                // ID appended to the external audio URI; e.g. ID 42 ends in
                                // /audio/media/42.
                                Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.get(getAdapterPosition()).getID());
                                // setPackage limits the send to the one named package.
                                sharingIntent.setPackage("com.whatsapp");
                                sharingIntent.setType("*/*");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, songUri);
                                v.getContext().startActivity(Intent.createChooser(sharingIntent, "Share song using"));
                            }
                            if(item == popup.getMenu().findItem(R.id.action_edit)){
                                Intent intent =new Intent(v.getContext(), EditMetaDataActivity.class);
                                // The editor receives the file path, song ID and art value under
                                // the keys PATH, ID and AlBUM_ID, spelled exactly as here.
                                intent.putExtra("PATH",songs.get(getAdapterPosition()).getData());
                                intent.putExtra("ID",songs.get(getAdapterPosition()).getID());
                                intent.putExtra("AlBUM_ID",songs.get(getAdapterPosition()).getArt());
                                v.getContext().startActivity(intent);
                            }
                            if (item == popup.getMenu().findItem(R.id.action_add_to_playlist)) {
                                // playList is refreshed first, so dialog entry i + 1 is
                                // playList.get(i) and entry 0 is the create option.
                                getPlayList();
                                MaterialDialog.Builder builderSingle = new MaterialDialog.Builder(v.getRootView().getContext());
                                // The dark dialog theme is used only when defaultTheme is exactly
                                // "Dark".
                                if (((MainActivity) context).defaultTheme.equals("Dark")) {
                                    builderSingle.theme(Theme.DARK);
                                }
                                builderSingle.negativeColor(MainActivity.colorAccent);
                                builderSingle.title("Add to playlist...");
                                ArrayList<String> arrayList = new ArrayList<>();
                                arrayList.add("Create New Playlist");
                                for (int i = 0; i < playList.size(); i++) {
                                    arrayList.add(playList.get(i).getPlaylist());
                                }
                                builderSingle.items(arrayList);
                                builderSingle.negativeText("Cancel");
                                builderSingle.onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                                builderSingle.itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // which 0 is Create New Playlist, and any other value is
                                        // shifted down by one; e.g. which 2 adds to
                                        // playList.get(1). The library's playlist view is then
                                        // reloaded.
                                        if (which > 0) {
                                            addToPlaylist(context.getContentResolver(), (int) songs.get(getAdapterPosition()).getID(),
                                                    playList.get(which - 1).getID());
                                            ((MainActivity) context).libraryFragment.libraryPlaylist.Load();
                                        } else {
                                            // Accepts a name of 1 to 20 characters and only
                                            // creates the empty playlist; the song is not added to
                                            // it here.
                                            new MaterialDialog.Builder(v.getRootView().getContext())
                                                    .title("Create Playlist")
                                                    .titleColor(MainActivity.colorAccent)
                                                    .content("Enter Playlist Name :")
                                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                                    .widgetColor(MainActivity.colorAccent)
                                                    .positiveColor(MainActivity.colorAccent)
                                                    .theme(((MainActivity) context).defaultTheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                                                    .inputRangeRes(1, 20, R.color.red_500)
                                                    .input(null, null, new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                            addPlaylist(input.toString());
                                                            ((MainActivity) context).libraryFragment.libraryPlaylist.Load();
                                                        }
                                                    }).show();
                                        }
                                    }
                                });
                                builderSingle.show();
                            }
                            return true;
                        }
                    });
                    popup.show();
                    break;
            }

        }

    }

    public RecyclerSongAdapter(ArrayList<Song> thesongs, Context context) {
        // The static list is replaced, so holders of earlier adapters now read this list too.
        songs = new ArrayList<>(thesongs);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerSongAdapter.ViewHolder holder, int position) {
        try {
            Song currSong = songs.get(position);
            holder.songView.setText(currSong.getTitle());
            holder.artistView.setText(currSong.getArtist());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Removes and then inserts, so second is an index into the shortened list; e.g. [A,B,C,D] with
     * move(0,2) gives [B,C,A,D]. Only the local list changes here.
     */
    public void move(int first, int second) {
        songs.add(second, songs.remove(first));
        notifyDataSetChanged();
    }

    /**
     * Replaces playList with one Playlist per MediaStore playlist row, in cursor order, holding
     * its ID and name.
     */
    private void getPlayList() {
        ContentResolver musicResolver = context.getContentResolver();
        Uri musicUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        playList = new ArrayList<>();
        Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
        // An empty or null cursor leaves playList empty.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            int playlistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.NAME);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists._ID);
            do {
                String thisPlaylist = musicCursor.getString(playlistColumn);
                long thisId = musicCursor.getLong(idColumn);
                playList.add(new Playlist(thisId, thisPlaylist));
            } while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
    }

    /**
     * Creates a MediaStore playlist named pname unless one whose name matches ignoring case
     * already exists, in which case it shows a toast. playlistId stays 0 when no row matches, and
     * 0 is the signal to insert.
     */
    private void addPlaylist(String pname) {
        ContentResolver resolver = context.getContentResolver();
        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        long playlistId = 0;
        Cursor c = resolver.query(playlists, new String[]{"*"}, null, null, null);
        assert c != null;
        c.moveToFirst();
        // The loop reads the current row before advancing. On an empty table getString throws
        // CursorIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which is
        // caught; moveToNext then ends the loop and the playlist is inserted.
        do {
            try {
                String plname = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));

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
            // DATE_MODIFIED is in seconds, so milliseconds are divided by 1000; e.g. 12,345 ms
            // gives 12.
            v1.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            resolver.insert(playlists, v1);
        } else {
            Toast.makeText(context, "Playlist Already exists!", Toast.LENGTH_LONG).show();
        }
    }
}
