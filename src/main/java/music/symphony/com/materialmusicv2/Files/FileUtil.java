package music.symphony.com.materialmusicv2.Files;

import android.webkit.MimeTypeMap;

/**
 * File checks for the folder browser.
 */
public class FileUtil {

    // Whether the file's extension names an audio type.
    public static boolean isAudioFile(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return false;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
