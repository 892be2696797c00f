/*
 * Displays the songs of one playlist in a RecyclerView and lets the list be reordered through
 * MediaStore. Rows are bound like the other song lists: a themed layout, an ImageLoaderTask for
 * the cover kept in the view's tag so recycling can cancel it, and an optional slide-in animation.
 * move first updates the play order in the playlist's members table through the ContentResolver,
 * and changes the in-memory list only if that update succeeds. Taps play the list through
 * Controller; the overflow button or a long press opens MainActivity's playlist-song menu with
 * PlaylistSongsFragment.ID.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Asynctasks.ImageLoaderTask;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.Fragments.PlaylistSongsFragment;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;

public class PlaylistSongAdapter extends RecyclerView.Adapter<PlaylistSongAdapter.ViewHolder> {

    /**
     * Public and static, so other classes can read or change this list directly; each constructor
     * call replaces it with a copy of the given list.
     */
    public static ArrayList<Song> songs;
    /**
     * Position of the last animated row; starting at -1 makes the first bound row slide up from
     * the bottom.
     */
    private int lastPosition = -1;
    private Context context;
    private int pixels;

    public PlaylistSongAdapter(ArrayList<Song> songs, Context context) {
        PlaylistSongAdapter.songs = new ArrayList<>(songs);
        this.context = context;

        // 50 scaled pixels in device pixels; for example, a density of 2.0 gives 100, which is
        // passed to each ImageLoaderTask.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        pixels = (int) (50 * scale);
    }

    @Override
    public void onViewDetachedFromWindow(PlaylistSongAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any slide-in that is still running when the row leaves the window.
        holder.itemView.clearAnimation();
    }

    @NonNull
    @Override
    public PlaylistSongAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate((MainActivity.isDarkThemeEnabled) ? R.layout.playlist_songs_item_dark : R.layout.playlist_songs_item_light, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            Song s = songs.get(position);

            ImageLoaderTask imageLoaderTask = new ImageLoaderTask(holder.coverArt, s.getArt(), s.getData(), context, Long.toString(s.getID()), pixels);
            imageLoaderTask.execute();
            // Kept so onViewRecycled can reach this task and cancel it.
            holder.coverArt.setTag(imageLoaderTask);

            holder.songView.setText(s.getTitle());
            holder.artistView.setText(s.getArtist());

            //slide in from the scrolling direction
            if (!MainActivity.disableScrollingAnimations) {
                // The direction follows the position change. For example, 8 after 7 plays
                // up_from_bottom, and 2 after 7 plays down_from_top; the same position again does
                // not animate.
                if (holder.getAdapterPosition() != lastPosition) {
                    Animation animation = AnimationUtils.loadAnimation(context, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
                    lastPosition = holder.getAdapterPosition();
                    holder.itemView.startAnimation(animation);
                }
            }

        } catch (Exception e) {
            // A failure while binding is printed, and the rest of this row's setup is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Updates the provider first and changes songs only if at least one row was updated. For
     * example, move(0, 2) on [A, B, C, D] removes A, giving [B, C, D], then inserts it at 2,
     * giving [B, C, A, D]. On failure a toast is shown and songs is left unchanged.
     */
    public void move(int sourcePosition, int destinationPosition) {
        ContentResolver resolver = context.getContentResolver();
        // PlaylistSongsFragment.ID names the playlist being edited; the same static field is also
        // passed to the bottom menu.
        if (moveItem(resolver, PlaylistSongsFragment.ID, sourcePosition, destinationPosition)) {
            songs.add(destinationPosition, songs.remove(sourcePosition));
        } else
            Toast.makeText(context, "Error Re-ordering Playlist!!!", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the members URI for playlistId on the external volume, with the current position from
     * added as a path segment, and sets PLAY_ORDER to to. The move counts as successful when the
     * update reports any nonzero number of changed rows.
     */
    private boolean moveItem(ContentResolver resolver, long playlistId, int from, int to) {
        // MediaStore moves a playlist member when "move=true" is passed with the new play order
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId).buildUpon()
                .appendEncodedPath(String.valueOf(from))
                .appendQueryParameter("move", "true")
                .build();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
        return resolver.update(uri, values, null, null) != 0;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // If no task is in the tag, the cancel call throws; the exception is printed and the super
        // call still runs.
        try {
            ((ImageLoaderTask) holder.coverArt.getTag()).cancel(true);
            holder.coverArt.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover_art)
        ImageView coverArt;

        @BindView(R.id.song_title)
        TextView songView;

        @BindView(R.id.song_artist)
        TextView artistView;

        @BindView(R.id.menu_overflow)
        ImageButton menu;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @OnClick({R.id.relativeLayout, R.id.menu_overflow})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.relativeLayout:
                    // context must be an Activity; the holder's current adapter position picks the
                    // first song to play.
                    Controller.playSongList((Activity) context, songs, getAdapterPosition());
                    break;
                // The cast requires context to be a MainActivity; the menu receives the shared
                // list, the tapped position and the playlist id.
                case R.id.menu_overflow:
                    ((MainActivity) context).showBottomMenuForPlaylistSongs(songs, getAdapterPosition(), PlaylistSongsFragment.ID);
                    break;
            }
        }

        @OnLongClick(R.id.relativeLayout)
        public boolean onLongClick() {
            // Runs the overflow button's listener so a long press opens the same menu. Returning
            // true consumes the press.
            menu.callOnClick();
            return true;
        }
    }
}
