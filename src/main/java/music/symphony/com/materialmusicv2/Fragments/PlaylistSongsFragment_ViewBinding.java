/*
 * Connects PlaylistSongsFragment's bound fields to views in its inflated layout and sends fab and
 * play-all clicks to its onClick. The constructor looks up each required view by id and throws,
 * naming the field, if a view is missing or has the wrong type. unbind nulls those fields, removes
 * both click listeners, and throws if it is called a second time.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import music.symphony.com.materialmusicv2.R;

public class PlaylistSongsFragment_ViewBinding implements Unbinder {
  private PlaylistSongsFragment target;

  /**
   * Both clickable views are kept so unbind can remove their listeners; the first is the fab and
   * the second is the play-all button.
   */
  private View view2131755178;

  private View view2131755272;

  @UiThread
  public PlaylistSongsFragment_ViewBinding(final PlaylistSongsFragment target, View source) {
    this.target = target;

    View view;
    target.songView = Utils.findRequiredViewAsType(source, R.id.playlist_songs, "field 'songView'", FastScrollRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131755178 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap starts
    // playback only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.clt = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'clt'", CollapsingToolbarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_playlist_songs, "field 'toolbar'", Toolbar.class);
    target.playlistName = Utils.findRequiredViewAsType(source, R.id.playlistName, "field 'playlistName'", TextView.class);
    target.noOfSongs = Utils.findRequiredViewAsType(source, R.id.noOfSongs, "field 'noOfSongs'", TextView.class);
    target.durOfSongs = Utils.findRequiredViewAsType(source, R.id.durOfSongs, "field 'durOfSongs'", TextView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background_fade_image, "field 'backgroundImage'", ImageView.class);
    // Play-all has no field of its own; it is looked up only so its listener can be attached.
    view = Utils.findRequiredView(source, R.id.playAllButton, "method 'onClick'");
    view2131755272 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistSongsFragment target = this.target;
    // Clearing target before anything else makes a second unbind call throw instead of clearing
    // everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songView = null;
    target.fab = null;
    target.clt = null;
    target.toolbar = null;
    target.playlistName = null;
    target.noOfSongs = null;
    target.durOfSongs = null;
    target.backgroundImage = null;

    view2131755178.setOnClickListener(null);
    view2131755178 = null;
    view2131755272.setOnClickListener(null);
    view2131755272 = null;
  }
}
