package music.symphony.com.materialmusicv2;

import android.media.MediaMetadata;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * The system's media session service as the host lacks it: Robolectric's sessions drop their
 * metadata. This one keeps what the app sets, as the lock screen would show it.
 */
@Implements(MediaSession.class)
public class DeviceMediaSession extends ShadowMediaSession {

    private MediaMetadata metadata;

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
