package music.symphony.com.materialmusicv2;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * The system's media session service as the host lacks it: Robolectric's sessions drop their
 * metadata and reach no callback. This one keeps the metadata the app sets, as the lock screen would
 * show it, and the callback that media buttons and the lock screen's controls reach.
 */
@Implements(MediaSession.class)
public class DeviceMediaSession extends ShadowMediaSession {

    private MediaMetadata metadata;
    private MediaSession.Callback callback;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        this.callback = callback;
    }

    public MediaSession.Callback getCallback() {
        return callback;
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
