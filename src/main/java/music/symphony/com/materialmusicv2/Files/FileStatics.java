package music.symphony.com.materialmusicv2.Files;

import android.content.Context;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.io.File;

import music.symphony.com.materialmusicv2.Activities.MainActivity;

/**
 * Access to files through the document tree that the user granted (MainActivity.treeUri), for
 * storage the app cannot write directly.
 */
public class FileStatics {

    /**
     * The document of the file under the granted tree, or null when there is no tree, the file is
     * not under it, or it cannot be written.
     */
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        if (MainActivity.treeUri == null) return null;
        // A tree document id is "<volume>:<path in the volume>"; "primary" is the built-in storage.
        String[] treeId = DocumentsContract.getTreeDocumentId(MainActivity.treeUri).split(":", 2);
        String volume = treeId[0].equals("primary")
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + treeId[0];
        String treeRoot = treeId.length > 1 && !treeId[1].isEmpty() ? volume + "/" + treeId[1] : volume;
        String path = file.getAbsolutePath();
        if (!path.startsWith(treeRoot + "/")) return null;
        DocumentFile document = DocumentFile.fromTreeUri(context, MainActivity.treeUri);
        for (String name : path.substring(treeRoot.length() + 1).split("/")) {
            if (document == null) return null;
            document = document.findFile(name);
        }
        return document != null && document.canWrite() ? document : null;
    }
}
