/*
 * Connects EqualizerFragment's view fields to the views of an inflated layout and disconnects them
 * again. The constructor looks up each id in source, casts the view to the field's type and stores
 * it in the fragment. unbind clears those fields and may run only once per binding.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import music.symphony.com.materialmusicv2.CustomViews.CustomColorSwitchCompat;
import music.symphony.com.materialmusicv2.R;

public class EqualizerFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the bindings as already cleared.
   */
  private EqualizerFragment target;

  @UiThread
  public EqualizerFragment_ViewBinding(EqualizerFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with the id or the view has another
    // type, and the quoted field name goes into that error. Assigning from this class directly
    // needs the fields to be visible within the package.
    target.band1 = Utils.findRequiredViewAsType(source, R.id.band1, "field 'band1'", SeekBar.class);
    target.band2 = Utils.findRequiredViewAsType(source, R.id.band2, "field 'band2'", SeekBar.class);
    target.band3 = Utils.findRequiredViewAsType(source, R.id.band3, "field 'band3'", SeekBar.class);
    target.band4 = Utils.findRequiredViewAsType(source, R.id.band4, "field 'band4'", SeekBar.class);
    target.band5 = Utils.findRequiredViewAsType(source, R.id.band5, "field 'band5'", SeekBar.class);
    target.freq1 = Utils.findRequiredViewAsType(source, R.id.freq1, "field 'freq1'", TextView.class);
    target.freq2 = Utils.findRequiredViewAsType(source, R.id.freq2, "field 'freq2'", TextView.class);
    target.freq3 = Utils.findRequiredViewAsType(source, R.id.freq3, "field 'freq3'", TextView.class);
    target.freq4 = Utils.findRequiredViewAsType(source, R.id.freq4, "field 'freq4'", TextView.class);
    target.freq5 = Utils.findRequiredViewAsType(source, R.id.freq5, "field 'freq5'", TextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.presets, "field 'spinner'", Spinner.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switchWidget, "field 'switchCompat'", CustomColorSwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EqualizerFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding stops holding the fragment even as it resets it.
    this.target = null;

    // Drops the fragment's references to the old views; any use of these fields after unbind sees
    // null until a new binding sets them.
    target.band1 = null;
    target.band2 = null;
    target.band3 = null;
    target.band4 = null;
    target.band5 = null;
    target.freq1 = null;
    target.freq2 = null;
    target.freq3 = null;
    target.freq4 = null;
    target.freq5 = null;
    target.spinner = null;
    target.relativeLayout = null;
    target.switchCompat = null;
  }
}
