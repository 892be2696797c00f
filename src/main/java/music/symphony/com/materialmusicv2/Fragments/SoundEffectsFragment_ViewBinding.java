/*
 * Connects each @BindView field of SoundEffectsFragment to its view in the inflated layout, and
 * clears those fields again on unbind.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.symphony.com.materialmusicv2.CustomViews.CustomColorSwitchCompat;
import music.symphony.com.materialmusicv2.R;

public class SoundEffectsFragment_ViewBinding implements Unbinder {
  private SoundEffectsFragment target;

  @UiThread
  public SoundEffectsFragment_ViewBinding(SoundEffectsFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from source or the view has another
    // type, so a layout without one of these ids cannot be bound.
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.volume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'volume'", SeekBar.class);
    target.bass = Utils.findRequiredViewAsType(source, R.id.bass, "field 'bass'", SeekBar.class);
    target.virtualizer = Utils.findRequiredViewAsType(source, R.id.virtualizer, "field 'virtualizer'", SeekBar.class);
    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switchWidget1, "field 'switchCompat'", CustomColorSwitchCompat.class);
    target.switchCompat2 = Utils.findRequiredViewAsType(source, R.id.switchWidget2, "field 'switchCompat2'", CustomColorSwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SoundEffectsFragment target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind call throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.volume = null;
    target.bass = null;
    target.virtualizer = null;
    target.switchCompat = null;
    target.switchCompat2 = null;
  }
}
