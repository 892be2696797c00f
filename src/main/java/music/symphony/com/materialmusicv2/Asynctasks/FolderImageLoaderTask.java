/*
 * Loads cover art for a song file path on a background thread and shows it in an ImageView.
 * doInBackground tries three sources in order: the picture embedded in the file, the MediaStore
 * album art for the song found by that path, and the bundled artwork drawable. Each source is
 * decoded at pixels by pixels. onPostExecute fades the result into the view if the view is still
 * reachable.
 */
package music.symphony.com.materialmusicv2.Asynctasks;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapFactory;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

/**
 * AsyncTask meant to load Bitmaps
 */
public class FolderImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

    private final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Held weakly so the task does not keep a recycled row's view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private String data;
    private int pixels;
    private Context context;

    public FolderImageLoaderTask(ImageView imageView, String pathString, Context context, int pixels) {
        imageViewReference = new WeakReference<>(imageView);
        this.data = pathString;
        this.pixels = pixels;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        byte[] artworkBitmapData = null;

        if (!isCancelled()) {

            // First try to grab song to get data from
            Song song = Utils.getSongFromMediaStore(data, context);

            // First try to load it from embedded music art
            if (data != null) {
                try {
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    try {
                        metadataRetriever.setDataSource(data);
                        // Null when the file has no embedded picture, which moves loading on to
                        // the MediaStore.
                        artworkBitmapData = metadataRetriever.getEmbeddedPicture();
                    } finally {
                        // Runs in finally so the retriever's resources are freed even when
                        // setDataSource throws for an unreadable path.
                        metadataRetriever.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    artworkBitmapData = null;
                }
            }
            // When embedded bytes exist but cannot be decoded, the MediaStore and default
            // fallbacks are tried as for a file without them.
            if (artworkBitmapData != null) {
                try {
                    // Decode downsampled to the target size
                    bitmap = GlideBitmapFactory.decodeByteArray(artworkBitmapData, 0,
                            artworkBitmapData.length, pixels, pixels);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
            }
            if (bitmap == null) {
                // Let's try to load it from MediaStore
                String art = null;
                if (song != null) {
                    try {
                        // Any exception here only means the MediaStore step is skipped.
                        art = song.getArt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (art != null) {
                    try {
                        // A non-numeric art value throws, is caught, and falls through to the
                        // default artwork.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(art));
                        ParcelFileDescriptor parcelFileDescriptor =
                                context.getContentResolver().openFileDescriptor(uri, "r");
                        if (parcelFileDescriptor != null) {
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            bitmap = GlideBitmapFactory.decodeFileDescriptor(fileDescriptor, null, pixels, pixels);
                            parcelFileDescriptor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                }

                // All attempts have failed, use default bitmap
                if (bitmap == null) {
                    bitmap = GlideBitmapFactory.decodeResource(context.getResources(),
                            R.drawable.artwork, pixels, pixels);
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap leaves the view as it is.
        if (bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Bitmap is not valid, use the default one
                    imageView.setImageResource(R.drawable.artwork);
                }
                imageView.startAnimation(animation);
            }
        }
    }
}
