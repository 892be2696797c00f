package music.symphony.com.materialmusicv2;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The device's audio effects as the host lacks them: Robolectric keeps what is set on an effect,
 * but knows few of the values a device starts with. Here the equalizer has five bands from 60 Hz to
 * 14 kHz with levels of -15 to 15 dB, and the bass boost and virtualizer support a strength, which
 * starts at 0.
 */
public class DeviceAudioEffects {

    private static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    private static ByteBuffer bytes(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer asked = parameter.duplicate().order(ByteOrder.nativeOrder());
            switch (asked.getInt(0)) {
                case 1: // the band level range, in millibels
                    return Optional.of(bytes(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
                case 2: // a band's level
                    return Optional.of(bytes(2));
                case 3: // a band's centre frequency
                    return Optional.of(bytes(4).putInt(0, CENTER_FREQUENCIES_MILLIHERTZ[asked.getInt(4)]));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    // Parameter 0 asks whether a strength is supported (an int), parameter 1 the strength (a short).
    static Optional<ByteBuffer> strength(ByteBuffer parameter) {
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == 0)
            return Optional.of(bytes(4).putInt(0, 1));
        return Optional.of(bytes(2));
    }

    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return strength(parameter);
        }
    }

    @Implements(Virtualizer.class)
    public static class DeviceVirtualizer extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return strength(parameter);
        }
    }
}
