package music.symphony.com.materialmusicv2;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's audio visualizer as the host lacks it: Robolectric's visualizer without the capture
 * size range, which only the device reports. This one reports the range Android guarantees.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }
}
