/*
 * Feeds a list of songs to a RecyclerView, where each row shows cover art loaded by an
 * ImageLoaderTask, the title and the artist, and may slide in depending on scroll direction. The
 * list lives in a static field, so getSongs and the click handlers read the list last given to a
 * constructor, as changed since by animateTo. animateTo turns the current list into a new one by
 * removing, then adding, then moving items, and notifies the view of each single change. Each
 * row's running art task is stored in its cover view's tag so onViewRecycled can cancel it.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.app.Activity;
import android.content.Context;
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

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private static ArrayList<Song> songs;
    /**
     * Adapter position of the last row that was animated; -1 means none yet, so the first bound
     * row counts as moving downward.
     */
    private int lastPosition = -1;
    private Context context;
    private int pixels;

    public SongAdapter(ArrayList<Song> thesongs, Context context) {
        songs = new ArrayList<>(thesongs);
        this.context = context;
        final float densityMultiplier = context.getResources().getDisplayMetrics().scaledDensity;
        // Target edge for decoded cover art is 50 scaled-density units, for example 150 px at a
        // scaledDensity of 3.
        pixels = (int) (50 * densityMultiplier);
    }

    public static ArrayList<Song> getSongs() {
        return songs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the theme flag read at inflation time; rows already created keep
        // their layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(MainActivity.isDarkThemeEnabled ? R.layout.song_library_item_dark : R.layout.song_library_item_light, parent, false);
        return new ViewHolder(itemView);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Song currSong = songs.get(position);
        // The first character of the title becomes the fast-scroll bubble label.
        return String.valueOf(currSong.getTitle().substring(0, 1));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Get the data model based on position
            Song currSong = songs.get(position);
            ImageLoaderTask imageLoaderTask = new ImageLoaderTask(holder.coverArt, currSong.getArt(), currSong.getData(), context, Long.toString(currSong.getID()), pixels);
            imageLoaderTask.execute();
            // The tag lets onViewRecycled find and cancel this task once the row is reused.
            holder.coverArt.setTag(imageLoaderTask);
            holder.songView.setText(currSong.getTitle());
            holder.artistView.setText(currSong.getArtist());

            if (!MainActivity.disableScrollingAnimations) {
                // Rebinding the row that was animated last does not replay the animation. A higher
                // position slides up from the bottom and a lower one slides down from the top, so
                // after row 4, row 5 uses up_from_bottom and row 3 uses down_from_top.
                if (holder.getAdapterPosition() != lastPosition) {
                    Animation animation = AnimationUtils.loadAnimation(context, (holder.getAdapterPosition() > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
                    lastPosition = holder.getAdapterPosition();
                    holder.itemView.startAnimation(animation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * The order matters: removals leave only entries also in models, additions insert the missing
     * ones, and moves fix the order. Example: turning [A,B,C] into [C,A,D] removes B to give
     * [A,C], adds D at 2 to give [A,C,D], then moves A from 0 to 1 to give [C,A,D]. Membership
     * uses contains and indexOf, so it depends on Song equality.
     */
    public void animateTo(ArrayList<Song> models) {
        try {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyAndAnimateRemovals(ArrayList<Song> newModels) {
        try {
            // Walking backward keeps the indices of entries not yet visited valid while items are
            // removed.
            for (int i = songs.size() - 1; i >= 0; i--) {
                final Song model = songs.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyAndAnimateAdditions(ArrayList<Song> newModels) {
        try {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Song model = newModels.get(i);
                if (!songs.contains(model)) {
                    // By iteration i every earlier model is already in songs, so the list holds at
                    // least i entries and inserting at i is in range; order is left to the move
                    // pass.
                    addItem(i, model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<Song> newModels) {
        try {
            // Working from the last index down, positions above toPosition are already settled, so
            // each model is found at or below its target.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Song model = newModels.get(toPosition);
                final int fromPosition = songs.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Song removeItem(int position) {
        Song song = null;
        try {
            song = songs.remove(position);
            // The list is changed before each notify call so getItemCount already reflects the
            // change when RecyclerView reacts.
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return song;
    }

    private void addItem(int position, Song model) {
        try {
            songs.add(position, model);
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        try {
            final Song model = songs.remove(fromPosition);
            songs.add(toPosition, model);
            // Removing and then inserting at toPosition gives the same order as RecyclerView's
            // single-item move, so one notifyItemMoved describes it.
            notifyItemMoved(fromPosition, toPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            // cancel(true) keeps AsyncTask from delivering the result to onPostExecute, so an old
            // cover cannot land on the reused row. If the tag is missing, the exception is caught
            // and the image is not cleared.
            ImageLoaderTask task = (ImageLoaderTask) holder.coverArt.getTag();
            task.cancel(true);
            holder.coverArt.setImageBitmap(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a slide-in that is still running so a detached row is not left mid-animation when
        // it is reattached.
        holder.itemView.clearAnimation();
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
                    // Plays the whole list starting at the tapped row's current adapter position.
                    Controller.playSongList((Activity) context, songs, getAdapterPosition());
                    break;
                // Opens the song menu for this row; the context must be a MainActivity for this
                // cast to work.
                case R.id.menu_overflow:
                    ((MainActivity) context).showBottomMenuForSongs(songs, getAdapterPosition(), 5);
                    break;
            }
        }

        @OnLongClick(R.id.relativeLayout)
        public boolean onLongClick() {
            // A long press on the row acts like a tap on the overflow button; returning true
            // consumes the press so no click on the row follows.
            menu.callOnClick();
            return true;
        }
    }
}
