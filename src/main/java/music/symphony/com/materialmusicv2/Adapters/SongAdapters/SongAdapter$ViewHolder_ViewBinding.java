/*
 * Connects a SongAdapter.ViewHolder to its item layout through Butterknife. The constructor looks
 * up the cover, title, artist and overflow views by id and stores them in the holder's fields. It
 * also routes taps on the overflow button and on the row, and long presses on the row, to the
 * holder's handlers. The two views with listeners are kept here so unbind can detach them, and
 * unbind may run only once.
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

public class SongAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private SongAdapter.ViewHolder target;

  private View menuOverflowView;

  private View relativeLayoutView;

  @UiThread
  public SongAdapter$ViewHolder_ViewBinding(final SongAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.coverArt = Utils.findRequiredViewAsType(source, R.id.cover_art, "field 'coverArt'", ImageView.class);
    target.songView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songView'", TextView.class);
    target.artistView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artistView'", TextView.class);
    // The overflow view is both the menu field and a click source, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.menu_overflow, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu_overflow, "field 'menu'", ImageButton.class);
    menuOverflowView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeLayout, "method 'onClick' and method 'onLongClick'");
    relativeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The holder's result is returned as is; true marks the long press as consumed.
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
    SongAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverArt = null;
    target.songView = null;
    target.artistView = null;
    target.menu = null;

    // Listeners are removed before the references are dropped so the views stop calling into the
    // released holder.
    menuOverflowView.setOnClickListener(null);
    menuOverflowView = null;
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView.setOnLongClickListener(null);
    relativeLayoutView = null;
  }
}
