package music.symphony.com.materialmusicv2;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The device's audio effects as the host lacks them: Robolectric keeps what is set on an effect,
 * but knows few of the values a device starts with. Here the equalizer has five bands from 60 Hz to
 * 14 kHz with levels of -15 to 15 dB and four presets, each of which sets the five bands when it is
 * used; the bass boost and virtualizer support a strength, which starts at 0.
 */
public class DeviceAudioEffects {

    private static final int[] CENTER_FREQUENCIES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat"};
    private static final short[][] PRESET_LEVELS_MILLIBELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0}};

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
                case 7: // the number of presets
                    return Optional.of(bytes(2).putShort(0, (short) PRESET_NAMES.length));
                case 8: // a preset's name, ended by a zero byte
                    return Optional.of(ByteBuffer.wrap((PRESET_NAMES[asked.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }

        // Using a preset (parameter 6) sets each band's level (parameter 2) to the preset's.
        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int status = super.native_setParameter(psize, param, vsize, value);
            if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == 6) {
                short[] levels = PRESET_LEVELS_MILLIBELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
                for (int band = 0; band < levels.length; band++)
                    super.native_setParameter(8, bytes(8).putInt(0, 2).putInt(4, band).array(), 2, bytes(2).putShort(0, levels[band]).array());
            }
            return status;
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
