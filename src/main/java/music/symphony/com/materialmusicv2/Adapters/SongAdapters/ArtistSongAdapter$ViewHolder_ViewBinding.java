/*
 * Binds an artist song row's cover image, title, artist and overflow button to the fields of
 * ArtistSongAdapter.ViewHolder. Taps on the overflow button and on the row container both go to
 * the holder's onClick with the tapped view; a long press on the container goes to onLongClick.
 * The two listened-to views are held in fields so unbind can detach their listeners after nulling
 * the holder's fields.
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

public class ArtistSongAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ArtistSongAdapter.ViewHolder target;

  private View view2131755205;

  private View view2131755194;

  @UiThread
  public ArtistSongAdapter$ViewHolder_ViewBinding(final ArtistSongAdapter.ViewHolder target,
                                                  View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent from the row layout or names another view type,
    // so the layout must provide all four.
    target.coverArt = Utils
        .findRequiredViewAsType(source, R.id.cover_art, "field 'coverArt'", ImageView.class);
    target.songView = Utils
        .findRequiredViewAsType(source, R.id.song_title, "field 'songView'", TextView.class);
    target.artistView = Utils
        .findRequiredViewAsType(source, R.id.song_artist, "field 'artistView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.menu_overflow, "field 'menu' and method 'onClick'");
    target.menu = Utils.castView(view, R.id.menu_overflow, "field 'menu'", ImageButton.class);
    view2131755205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // The container is looked up only for its listeners and is not stored on the holder.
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
        // The returned flag marks the long press as consumed, so lifting the finger does not also
        // fire a click.
        return target.onLongClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistSongAdapter.ViewHolder target = this.target;
    // Unbinding a second time throws here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.coverArt = null;
    target.songView = null;
    target.artistView = null;
    target.menu = null;

    view2131755205.setOnClickListener(null);
    view2131755205 = null;
    // Both of the container's listeners are cleared before its reference is dropped.
    view2131755194.setOnClickListener(null);
    view2131755194.setOnLongClickListener(null);
    view2131755194 = null;
  }
}
