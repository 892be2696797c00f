/*
 * Binds an album song row's views to the fields of AlbumSongAdapter.ViewHolder and routes the
 * row's touches. The overflow button and the row container both call the holder's onClick with the
 * tapped view, and a long press on the container calls onLongClick, whose result is returned. Both
 * views are kept in fields so unbind can remove their listeners after the holder's fields are
 * cleared.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.symphony.com.materialmusicv2.R;

public class AlbumSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlbumSongAdapter.ViewHolder target;

  private View view2131755205;

  private View view2131755194;

  @UiThread
  public AlbumSongAdapter$ViewHolder_ViewBinding(final AlbumSongAdapter.ViewHolder target,
                                                 View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the row layout lacks the id or holds another view type, so
    // the layout and these fields must stay in step.
    target.songnum = Utils
        .findRequiredViewAsType(source, R.id.track_num, "field 'songnum'", TextView.class);
    target.songname = Utils
        .findRequiredViewAsType(source, R.id.track_name, "field 'songname'", TextView.class);
    target.songdur = Utils
        .findRequiredViewAsType(source, R.id.track_duration, "field 'songdur'", TextView.class);
    target.songdata = Utils
        .findRequiredViewAsType(source, R.id.track_data, "field 'songdata'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_overflow, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu_overflow, "field 'menu'", ImageButton.class);
    view2131755205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The row container has no field; it is looked up only to attach its click and long-click
    // listeners.
    view = Utils.findRequiredView(source, R.id.relativeLayout, "method 'onClick' and method 'onLongClick'");
    view2131755194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // Returning the holder's result tells the view whether the long press was consumed; when
        // it is, release does not also fire a click.
        return target.onLongClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumSongAdapter.ViewHolder target = this.target;
    // Unbinding twice throws here rather than touching cleared fields.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.songnum = null;
    target.songname = null;
    target.songdur = null;
    target.songdata = null;
    target.menu = null;

    view2131755205.setOnClickListener(null);
    view2131755205 = null;
    // The container carries two listeners, so both are removed before its reference is dropped.
    view2131755194.setOnClickListener(null);
    view2131755194.setOnLongClickListener(null);
    view2131755194 = null;
  }
}
