package music.symphony.com.materialmusicv2.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AnimationUtils;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.R;

/**
 * What the album, artist and playlist lists share with SongAdapter: the search filter (animateTo),
 * the row entrance animation, the fast-scroll letter and opening a detail screen over the library.
 */
public abstract class FilterableAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements FastScrollRecyclerView.SectionedAdapter {

    protected final ArrayList<T> items;
    protected final Context context;
    private int lastPosition = -1;

    FilterableAdapter(ArrayList<T> items, Context context) {
        // A copy, so that filtering reorders this list and not the caller's.
        this.items = new ArrayList<>(items);
        this.context = context;
    }

    // The text whose first letter the fast-scroll bubble shows.
    protected abstract String sectionText(T item);

    @NonNull
    @Override
    public String getSectionName(int position) {
        return sectionText(items.get(position)).substring(0, 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Rows moving down slide up from the bottom, rows moving back slide down from the top.
    protected void animateRow(VH holder) {
        if (MainActivity.disableScrollingAnimations || holder.getAdapterPosition() == lastPosition)
            return;
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(context,
                holder.getAdapterPosition() > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top));
        lastPosition = holder.getAdapterPosition();
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Removals run first, then additions, then moves, so each pass works on indices already
     * adjusted by the pass before it.
     */
    public void animateTo(ArrayList<T> models) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!models.contains(items.get(i))) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
        for (int i = 0; i < models.size(); i++) {
            if (!items.contains(models.get(i))) {
                items.add(i, models.get(i));
                notifyItemInserted(i);
            }
        }
        for (int to = models.size() - 1; to >= 0; to--) {
            int from = items.indexOf(models.get(to));
            if (from >= 0 && from != to) {
                items.add(to, items.remove(from));
                notifyItemMoved(from, to);
            }
        }
    }

    // Adds the screen over the library under the tag that MainActivity.getCurrentFragment looks for.
    protected void openScreen(Fragment screen, String tag) {
        FragmentTransaction tx = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        tx.add(R.id.main_container, screen, tag);
        tx.addToBackStack(tag);
        tx.commit();
    }
}
