package music.symphony.com.materialmusicv2.Files;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File checks for the folder browser.
 */
public class FileUtil {

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "wav", "flac", "ogg", "oga", "opus", "m4a", "aac", "wma", "amr", "mid", "midi", "3gp", "mka"));

    // Whether the file's extension is one of an audio format.
    public static boolean isAudioFile(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return false;
        return AUDIO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase());
    }
}
