/*
 * Lists an artist's songs as rows of cover art, title and artist, inflating a dark or light row
 * layout according to MainActivity.isDarkThemeEnabled, and gives the fast scroller each title's
 * first character as its section name. Cover art loads per row through an ImageLoaderTask that is
 * stored in the image view's tag, so onViewRecycled can cancel it and blank the image before the
 * view shows another song. A row tap plays the list from that position through
 * Controller.playSongList; the overflow button and a long press open MainActivity's song menu. The
 * context must be a MainActivity.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Asynctasks.ImageLoaderTask;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;

public class ArtistSongAdapter extends RecyclerView.Adapter<ArtistSongAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter{

    /**
     * Each adapter keeps its own artist's songs, so an artist screen opened over another leaves
     * the first one's list alone.
     */
    private ArrayList<Song> songs;


    private Context context;

    private int pixels;
    private int lastPosition = -1;

    public ArtistSongAdapter(ArrayList<Song> thesongs, Context context) {
        songs = new ArrayList<>(thesongs);
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts 50 scaled-density units to pixels, truncating: a scaledDensity of 2.625 gives
        // 131.25, stored as 131 and passed to each ImageLoaderTask.
        float px = 50 * (metrics.scaledDensity);
        pixels = (int) px;
    }


    /**
     * Returns the adapter's own list, not a copy, so changes to it change the rows this adapter
     * holds.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }



    @Override
    public void onViewDetachedFromWindow(final ArtistSongAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate((MainActivity.isDarkThemeEnabled)
                        ? R.layout.song_library_item_dark
                        : R.layout.song_library_item_light, viewGroup, false);
        return new ViewHolder(view);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Song currSong = songs.get(position);
        // The first character of the title, so "Hello" falls under "H".
        return String.valueOf(currSong.getTitle().substring(0, 1));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        try {
            Song currSong = songs.get(i);

            // Every bind starts a new task; storing it in the tag is what lets onViewRecycled
            // cancel it.
            ImageLoaderTask imageLoaderTask = new ImageLoaderTask(viewHolder.coverArt, currSong.getArt(),
                    currSong.getData(), context, Long.toString(currSong.getID()), pixels);
            imageLoaderTask.execute();
            viewHolder.coverArt.setTag(imageLoaderTask);

            viewHolder.songView.setText(currSong.getTitle());
            viewHolder.artistView.setText(currSong.getArtist());

            // A row at a higher position than the last animated one slides with up_from_bottom, a
            // lower one with down_from_top, and rebinding the same position doesn't replay.
            if (!MainActivity.disableScrollingAnimations && viewHolder.getAdapterPosition() != lastPosition) {

                Animation animation = AnimationUtils.loadAnimation(context, (viewHolder.getAdapterPosition() > lastPosition)
                        ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
                lastPosition = viewHolder.getAdapterPosition();
                viewHolder.itemView.startAnimation(animation);

            }
        } catch (Exception e) {
            // A failure while binding is logged and the row keeps whatever it showed before.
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
            ((ImageLoaderTask) holder.coverArt.getTag()).cancel(true);
            holder.coverArt.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base call runs after the image is cleared, so the holder goes back to the pool
        // without an image.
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


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.relativeLayout, R.id.menu_overflow})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.relativeLayout:
                    Controller.playSongList((Activity) context, songs, getAdapterPosition());
                    break;
                case R.id.menu_overflow:
                    ((MainActivity) context).showBottomMenuForSongs(songs, getAdapterPosition(), 1);
                    break;

                default:
                    break;
            }
        }

        @OnLongClick(R.id.relativeLayout)
        public boolean onLongClick() {
            // A long press acts like a tap on the overflow button, and returning true consumes it.
            menu.callOnClick();
            return true;
        }

    }
}
