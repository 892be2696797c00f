/*
 * Binds one RecyclerSongAdapter.ViewHolder to the views of its row layout: cover art, title,
 * artist and the overflow button go into the holder's fields. Taps on the overflow button and on
 * relativeLayout, and long presses on relativeLayout, are sent to the holder's onClick and
 * onLongClick. Both clickable views are kept in fields so unbind can remove their listeners.
 * unbind clears everything once; a second call throws IllegalStateException.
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

public class RecyclerSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecyclerSongAdapter.ViewHolder target;

  private View view2131755205;

  private View view2131755194;

  @UiThread
  public RecyclerSongAdapter$ViewHolder_ViewBinding(final RecyclerSongAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.coverArt = Utils.findRequiredViewAsType(source, R.id.cover_art, "field 'coverArt'", ImageView.class);
    target.songView = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songView'", TextView.class);
    target.artistView = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artistView'", TextView.class);
    // The same overflow view fills the menu field and gets a click listener, so the lookup is done
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.menu_overflow, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu_overflow, "field 'menu'", ImageButton.class);
    view2131755205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // relativeLayout has no field in the holder; it is only looked up to attach listeners, yet it
    // must still exist in the layout.
    view = Utils.findRequiredView(source, R.id.relativeLayout, "method 'onClick' and method 'onLongClick'");
    view2131755194 = view;
    // Repeated taps in quick succession are dropped before they reach onClick.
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
    RecyclerSongAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverArt = null;
    target.songView = null;
    target.artistView = null;
    target.menu = null;

    // The listener on each view is removed, then the reference is dropped, so the views no longer
    // call into the holder.
    view2131755205.setOnClickListener(null);
    view2131755205 = null;
    view2131755194.setOnClickListener(null);
    view2131755194.setOnLongClickListener(null);
    view2131755194 = null;
  }
}
