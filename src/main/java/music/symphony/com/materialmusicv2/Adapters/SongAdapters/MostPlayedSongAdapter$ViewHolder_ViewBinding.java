/*
 * Binds a MostPlayedSongAdapter.ViewHolder to its inflated row with ButterKnife. The constructor
 * fills the holder's cover, title, artist and menu fields from the row by id. Clicks on the
 * overflow button and on the row layout both go to the holder's onClick, and a long press on the
 * row goes to onLongClick. unbind clears the fields and listeners and throws if it is called
 * again.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.symphony.com.materialmusicv2.R;

public class MostPlayedSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value here means the bindings were already released.
   */
  private MostPlayedSongAdapter.ViewHolder target;

  /**
   * This view and relativeLayoutView are remembered only so unbind can detach the listeners set on
   * them.
   */
  private View menuOverflowView;

  private View relativeLayoutView;

  @UiThread
  public MostPlayedSongAdapter$ViewHolder_ViewBinding(final MostPlayedSongAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.coverArt = Utils.findRequiredViewAsType(source, R.id.cover_art, "field 'coverArt'", ImageView.class);
    target.songView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songView'", TextView.class);
    target.artistView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artistView'", TextView.class);
    // A single lookup of menu_overflow serves both the menu field and the onClick wiring.
    view = Utils.findRequiredView(source, R.id.menu_overflow, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu_overflow, "field 'menu'", ImageButton.class);
    menuOverflowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // No holder field refers to the row layout; it is found only to attach its click and
    // long-click handlers.
    view = Utils.findRequiredView(source, R.id.relativeLayout, "method 'onClick' and method 'onLongClick'");
    relativeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MostPlayedSongAdapter.ViewHolder target = this.target;
    // Guards against a second unbind, which would otherwise act on views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverArt = null;
    target.songView = null;
    target.artistView = null;
    target.menu = null;

    // Clearing the listeners stops these views from referring back to the holder.
    menuOverflowView.setOnClickListener(null);
    menuOverflowView = null;
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView.setOnLongClickListener(null);
    relativeLayoutView = null;
  }
}
