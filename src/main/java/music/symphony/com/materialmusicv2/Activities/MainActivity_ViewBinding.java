/*
 * Connects MainActivity's layout views to its fields, wires the play/pause button's click to the
 * activity's no-argument onClick, and undoes both on unbind. The one-argument constructor passes
 * the window's decor view as the search root, and the two-argument constructor does the lookups.
 * Each required lookup throws if its id is missing or holds another view type. The clicked view is
 * kept in its own field so unbind can still detach the listener after the target has been
 * released.
 */
package music.symphony.com.materialmusicv2.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import music.symphony.com.materialmusicv2.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131755190;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searching from the decor view only finds these ids once the activity's content view has been
    // set, so binding must come after that.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.playControllerInMainScreenContainer = Utils.findRequiredViewAsType(source, R.id.nowplay, "field 'playControllerInMainScreenContainer'", RelativeLayout.class);
    target.playControllerInMainScreenBackground = Utils.findRequiredViewAsType(source, R.id.yocontainer, "field 'playControllerInMainScreenBackground'", RelativeLayout.class);
    target.nowPlayingPanel = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'nowPlayingPanel'", SlidingUpPanelLayout.class);
    target.queuePanel = Utils.findRequiredViewAsType(source, R.id.sliding_layout2, "field 'queuePanel'", SlidingUpPanelLayout.class);
    target.currentTrack = Utils.findRequiredViewAsType(source, R.id.songname, "field 'currentTrack'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progresBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.playpause, "field 'playPause' and method 'onClick'");
    target.playPause = Utils.castView(view, R.id.playpause, "field 'playPause'", ImageButton.class);
    // Kept so unbind can remove this listener later; the debouncing listener filters out rapid
    // repeated taps before calling onClick.
    view2131755190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here instead of quietly clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playControllerInMainScreenContainer = null;
    target.playControllerInMainScreenBackground = null;
    target.nowPlayingPanel = null;
    target.queuePanel = null;
    target.currentTrack = null;
    target.progressBar = null;
    target.playPause = null;

    // Removing the listener stops a late tap from calling onClick on an activity whose view fields
    // are already null.
    view2131755190.setOnClickListener(null);
    view2131755190 = null;
  }
}
