/*
 * Loads a song's album art off the main thread at a square size of pixels and fades it into an
 * ImageView. doInBackground tries four sources in turn: the disk cache under a key built from the
 * song id, then the picture embedded in the audio file at data, then the MediaStore album art for
 * the art id, and last the bundled artwork drawable. onPostExecute shows the result and, only when
 * it came from the file or MediaStore, writes it back to the cache on another thread. The context
 * has to be a MainActivity, since the cache is reached through a cast to it.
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
 */

public class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {


    /**
     * Base URI of MediaStore album art; the numeric art id is appended as the last path segment,
     * so art "7" gives .../albumart/7.
     */
    private final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    /**
     * Held weakly so a pending task does not keep a view alive after its screen is gone;
     * onPostExecute checks for null.
     */
    private final WeakReference<ImageView> imageViewReference;
    private String art, data, songID;
    private int pixels;
    private Context context;
    /**
     * True only when the result was newly decoded from the file or MediaStore. Cache hits and the
     * placeholder clear it, so neither is written back to the cache.
     */
    private boolean isThere = true;

    /**
     * pixels is passed as both target width and height to every decode, so the list art is sized
     * as a square.
     */
    public ImageLoaderTask(ImageView imageView,
                           @Nullable String art, @Nullable String data, Context context, String songID, int pixels) {

        imageViewReference = new WeakReference<>(imageView);
        this.art = art;
        this.data = data;
        this.pixels = pixels;
        this.songID = songID;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        Bitmap albumArt = null;

        // A task cancelled before it starts returns null, and onPostExecute then does nothing.
        if (isCancelled()) {
            return null;
        }

        byte[] bytes = null;

        if(songID != null)
            try {
                // The cache key is the id's hash code plus "songlist"; songID "42" hashes to 1662
                // and gives "1662songlist". Any exception is printed and treated as a miss.
                albumArt = ((MainActivity)context).mDiskLruCache.getBitmap(Integer.toString(songID.hashCode()) + "songlist");
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (albumArt == null) {

            if (data != null) {
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        // A missing or unreadable file throws here. The finally block still
                        // releases the retriever, and the outer catch leaves bytes null so the
                        // MediaStore lookup runs.
                        mmr.setDataSource(data);
                        bytes = mmr.getEmbeddedPicture();
                    } finally {
                        mmr.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bytes = null;
                }
            }

            // Embedded picture bytes win over the MediaStore album art; the art id is only tried
            // when the file has no embedded picture, could not be read or its picture not decoded.
            if (bytes != null) {
                try {
                    albumArt = GlideBitmapFactory.decodeByteArray(
                            bytes, 0, bytes.length, pixels,
                            pixels);

                } catch (Exception e) {
                    albumArt = null;
                    e.printStackTrace();
                }
            }
            if (albumArt == null) {
                if (art != null) {
                    try {
                        // A non-numeric art id makes parseLong throw. The catch below then leaves
                        // albumArt null, and the placeholder is used.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                Long.parseLong(art));

                        ParcelFileDescriptor pfd = context.getContentResolver()
                                .openFileDescriptor(uri, "r");

                        if (pfd != null) {
                            FileDescriptor fd = pfd.getFileDescriptor();
                            albumArt = GlideBitmapFactory.decodeFileDescriptor(
                                    fd, null, pixels,
                                    pixels);
                            // The descriptor is closed only after decoding has finished with it.
                            pfd.close();
                        }


                    } catch (Exception e) {
                        albumArt = null;
                        e.printStackTrace();
                    }
                }
                if (albumArt == null) {
                    // This is the fallback when every source failed, so the task returns a bitmap
                    // whenever the drawable decodes.
                    albumArt = GlideBitmapFactory.decodeResource(context.getResources(), R.drawable.artwork, pixels,
                            pixels);
                    isThere = false;
                }
            }
        }else {
            // A cache hit is already stored, so it is not written again.
            isThere = false;
        }

        return albumArt;
    }

    @Override
    protected void onPostExecute(Bitmap albumArt) {
        if (albumArt != null) {
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                Animation image_fade_in = AnimationUtils.loadAnimation(context, R.anim.fadein);
                imageView.setImageBitmap(albumArt);
                imageView.startAnimation(image_fade_in);
            }
            if (isThere) {
                // The cache write runs on AsyncTask's shared executor, keeping disk I/O off the
                // main thread. It happens even if the view was already collected.
                AsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            ((MainActivity)context).mDiskLruCache.put(Integer.toString(songID.hashCode()) + "songlist", albumArt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

}
