/*
 * Shows recently played songs in a RecyclerView, each row with cover art, title and artist. The
 * constructor copies the given list into a static field shared by every instance and by getSongs,
 * so the newest adapter's list is the one all of them read. onBindViewHolder fills a row and
 * starts an ImageLoaderTask, storing it as the cover view's tag; onViewRecycled reads that tag
 * back to cancel the load and blank the image. A row tap plays the whole list from that position,
 * while the overflow button or a long press opens MainActivity's bottom song menu.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Asynctasks.ImageLoaderTask;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;

public class RecentlyPlayedSongAdapter
        extends RecyclerView.Adapter<RecentlyPlayedSongAdapter.ViewHolder> {
    private static ArrayList<Song> songs;
    private Context context;
    /**
     * 50 scaled pixels converted to device pixels and passed to every ImageLoaderTask; e.g.
     * scaledDensity 3.0 gives 150.
     */
    private int pixels;
    /**
     * Adapter position of the last row that was animated; -1 means none yet, so the first bound
     * row slides up from the bottom.
     */
    private int lastPosition = -1;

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

        @OnClick({R.id.relativeLayout, R.id.menu_overflow})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.relativeLayout:
                    // Casting requires the adapter to be built with an Activity; the whole static
                    // list and the tapped index are passed.
                    Controller.playSongList((Activity) context, songs, getAdapterPosition());
                    break;
                case R.id.menu_overflow:
                    ((MainActivity) context).showBottomMenuForSongs(songs, getAdapterPosition(), 4);
            }
        }

        @OnLongClick(R.id.relativeLayout)
        public boolean onLongClick() {
            // A long press taps the overflow button, so it opens the same menu; returning true
            // consumes the press.
            menu.callOnClick();
            return true;
        }
    }

    public RecentlyPlayedSongAdapter(ArrayList<Song> thesongs, Context context) {
        // Copying keeps later changes to the caller's list out of this adapter.
        songs = new ArrayList<>(thesongs);
        this.context = context;
        this.pixels = (int) (50.0F * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static ArrayList<Song> getSongs() {
        return songs;
    }

    @Override
    public RecentlyPlayedSongAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(MainActivity.isDarkThemeEnabled ? R.layout.song_library_item_dark : R.layout.song_library_item_light, parent, false);
        RecentlyPlayedSongAdapter.ViewHolder viewHolder = new RecentlyPlayedSongAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecentlyPlayedSongAdapter.ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row is left partly filled instead of
        // crashing the list.
        try {
            Song currSong = songs.get(position);
            ImageLoaderTask imageLoaderTask = new ImageLoaderTask(holder.coverArt, currSong.getArt(),
                    currSong.getData(), context, Long.toString(currSong.getID()), pixels);
            imageLoaderTask.execute();
            // The tag lets onViewRecycled find and cancel this exact load when the row is reused.
            holder.coverArt.setTag(imageLoaderTask);
            holder.songView.setText(currSong.getTitle());
            holder.artistView.setText(currSong.getArtist());
            // A row animates only when its position differs from the last animated one; a higher
            // position slides up from the bottom, a lower one slides down from the top. For
            // example, with lastPosition 5, binding row 6 uses up_from_bottom and then row 4 uses
            // down_from_top.
            if(!MainActivity.disableScrollingAnimations && holder.getAdapterPosition() != lastPosition){
                Animation animation = AnimationUtils.loadAnimation(context, holder.getAdapterPosition() > lastPosition
                        ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
                lastPosition = holder.getAdapterPosition();
                holder.itemView.startAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            // Cancels the loader started for this row before the view is reused and clears the old
            // cover. A missing tag throws inside the try, is only printed, and recycling still
            // proceeds.
            ImageLoaderTask worker = (ImageLoaderTask) holder.coverArt.getTag();
            worker.cancel(true);
            holder.coverArt.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecentlyPlayedSongAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any slide-in still running once the row leaves the window.
        holder.itemView.clearAnimation();
    }
}
