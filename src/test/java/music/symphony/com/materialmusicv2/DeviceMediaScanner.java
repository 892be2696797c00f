package music.symphony.com.materialmusicv2;

import android.content.ContentProviderClient;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import mediastore.MediaStoreProvider;

/**
 * The device's media scanner as the host lacks it: Robolectric's scanner only records the paths.
 * This one also has the MediaStore stand-in read each file again and answers with its row's URI.
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("media");
        if (client == null) return;
        MediaStoreProvider mediaStore = (MediaStoreProvider) client.getLocalContentProvider();
        for (String path : paths) {
            Uri uri = mediaStore.scan(new File(path));
            if (callback != null) callback.onScanCompleted(path, uri);
        }
        client.close();
    }
}
