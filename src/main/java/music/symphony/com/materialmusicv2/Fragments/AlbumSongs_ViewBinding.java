/*
 * Connects AlbumSongs to its layout: the constructor looks up each view by id, stores it in the
 * fragment's fields and routes clicks on the fab and the play-all button to AlbumSongs.onClick.
 * unbind reverses this by clearing the fields and listeners, and it may be called only once.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import music.symphony.com.materialmusicv2.R;

public class AlbumSongs_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here means the bindings are already gone.
   */
  private AlbumSongs target;

  /**
   * Keeps the fab so unbind can remove its click listener.
   */
  private View view2131755178;

  /**
   * Keeps the play-all button, which has a click binding but no field in AlbumSongs.
   */
  private View view2131755272;

  @UiThread
  public AlbumSongs_ViewBinding(final AlbumSongs target, View source) {
    this.target = target;

    View view;
    target.clt = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'clt'", CollapsingToolbarLayout.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.al_art, "field 'albumArt'", ImageView.class);
    target.albumsongView = Utils.findRequiredViewAsType(source, R.id.a_songs, "field 'albumsongView'", RecyclerView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.background_fade_image, "field 'backgroundImageView'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_album_songs, "field 'toolbar'", Toolbar.class);
    // The fab is found once and used both as a field and as a click source; the description string
    // labels the view if the lookup or cast fails.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131755178 = view;
    // The debouncing listener drops a click that arrives too soon after another, so a fast double
    // tap does not start playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.albumName = Utils.findRequiredViewAsType(source, R.id.albumName, "field 'albumName'", TextView.class);
    target.artistName = Utils.findRequiredViewAsType(source, R.id.artistName, "field 'artistName'", TextView.class);
    target.noOfSongs = Utils.findRequiredViewAsType(source, R.id.noOfSongs, "field 'noOfSongs'", TextView.class);
    target.durOfSongs = Utils.findRequiredViewAsType(source, R.id.durOfSongs, "field 'durOfSongs'", TextView.class);
    // The play-all button is found only to attach the click handler.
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
    AlbumSongs target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clt = null;
    target.albumArt = null;
    target.albumsongView = null;
    target.backgroundImageView = null;
    target.toolbar = null;
    target.fab = null;
    target.albumName = null;
    target.artistName = null;
    target.noOfSongs = null;
    target.durOfSongs = null;

    // Detaches the listeners so the views no longer reach the fragment through them.
    view2131755178.setOnClickListener(null);
    view2131755178 = null;
    view2131755272.setOnClickListener(null);
    view2131755272 = null;
  }
}
