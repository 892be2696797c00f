/*
 * Loads album art for the now-playing screen, decoded to the device's display width and height. It
 * is then faded into an ImageView. Lookup order is the disk cache, the picture embedded in the
 * file at data, the MediaStore art for the art id, and finally the bundled artwork drawable.
 * doInBackground records in isThere whether the bitmap is new real art. onPostExecute uses that
 * flag to store it in the cache on a background thread. Cache keys end in "nowplaying", so these
 * screen-sized bitmaps stay separate from the smaller list art for the same song.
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

import javax.annotation.Nullable;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapFactory;
import music.symphony.com.materialmusicv2.R;

/**
 * This class performs the tasks of looking for album art of song
 * Whenever we are looking for albumart of song, we first check whether the image
 * for that song id is already present in the disk cache or not. if so, use that else
 * proceed with other methods
 *
 * The art is decoded at the size of the screen
 */

public class NowPlayingImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * The art id from the constructor is appended to this URI as a numeric segment.
     */
    private final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    /**
     * Weak, so a finished task cannot hold a destroyed view; onPostExecute skips the view update
     * when it has been collected.
     */
    private final WeakReference<ImageView> imageViewReference;
    private String art;
    private String data;
    private String songID;
    private int width;
    private int height;
    private Context context;
    /**
     * Set to false for cache hits and for the placeholder, so only art read from the file or
     * MediaStore gets cached.
     */
    private boolean isThere = true;

    public NowPlayingImageLoaderTask(ImageView imageView,
                                     @Nullable String art, @Nullable String data, Context context, String songID) {
        imageViewReference = new WeakReference<>(imageView);

        this.art = art;
        this.data = data;
        // The size is read once, at construction, in the orientation current at that moment. It is
        // then used as the decode target for every source.
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
        this.context = context;
        this.songID = songID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap albumArt = null;

        // Cancellation is only checked before any work starts.
        if (isCancelled()) {
            return albumArt;
        }

        byte[] bytes = null;

        if(songID != null)
            albumArt = ((MainActivity)context).mDiskLruCache.getBitmap(Integer.toString(songID.hashCode()) + "nowplaying");

        if (albumArt == null) {

            if (data != null) {
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        // If the path cannot be opened, an exception is thrown. The finally block
                        // still releases the retriever, and bytes stays null.
                        mmr.setDataSource(data);
                        bytes = mmr.getEmbeddedPicture();
                    } finally {
                        mmr.release();
                    }
                } catch (Exception e) {
                    bytes = null;
                    e.printStackTrace();
                }
            }

            // Embedded picture bytes take priority; the MediaStore art id is only consulted when
            // there are no bytes or they do not decode.
            if (bytes != null) {
                try {
                    albumArt = GlideBitmapFactory.decodeByteArray(bytes, 0,
                            bytes.length, width, height);

                } catch (Exception e) {
                    albumArt = null;
                    e.printStackTrace();
                }
            }
            if (albumArt == null) {
                if (art != null) {
                    try {
                        // If art is not a number, parseLong throws. The catch then sends control
                        // to the placeholder drawable.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                Long.parseLong(art));

                        ParcelFileDescriptor pfd = context.getContentResolver()
                                .openFileDescriptor(uri, "r");

                        if (pfd != null) {
                            FileDescriptor fd = pfd.getFileDescriptor();
                            albumArt = GlideBitmapFactory.decodeFileDescriptor(
                                    fd, null, width, height);
                            // Closing after the decode keeps the descriptor valid for the whole
                            // read.
                            pfd.close();
                        }
                    } catch (Exception e) {
                        albumArt = null;
                        e.printStackTrace();
                    }
                }

                if (albumArt == null) {
                    // Decoding the drawable as a last resort means a missing file and missing
                    // MediaStore art still produce an image.
                    albumArt = GlideBitmapFactory.decodeResource(context.getResources(), R.drawable.artwork, width,
                            height);
                    isThere = false;
                }
            }
        }else {
            // The bitmap came from the cache, so rewriting it is skipped.
            isThere = false;
        }

        return albumArt;
    }

    @Override
    protected void onPostExecute(Bitmap albumArt) {
        if (albumArt != null) {
            final ImageView imageView = imageViewReference.get();
            Animation image_fade_in = AnimationUtils.loadAnimation(context, R.anim.fadein);
            if (imageView != null) {
                imageView.setImageBitmap(albumArt);
                imageView.startAnimation(image_fade_in);
            }

            // The write is posted to AsyncTask's shared executor rather than run here, which
            // avoids disk I/O on the main thread.
            if (isThere) {
                AsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ((MainActivity)context).mDiskLruCache.put(Integer.toString(songID.hashCode()) + "nowplaying", albumArt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

}
