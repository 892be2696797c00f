/*
 * Loads an album cover on a background thread and, for larger grid sizes, picks footer colors from
 * it. doInBackground first tries the MainActivity disk cache, using a key built from the art
 * string's hash and a size suffix. It then decodes the MediaStore album art for the art string
 * read as an album id and caches that result, and finally falls back to the bundled artwork
 * drawable. When colors are needed, a Palette swatch supplies a background color and a contrast
 * color. onPostExecute runs on the UI thread, fades in the bitmap and colors the footer views that
 * are still reachable.
 */
package music.symphony.com.materialmusicv2.Asynctasks;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

import javax.annotation.Nullable;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapFactory;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

/**
 * AsyncTask meant to load Bitmaps and Colors
 */
public class AlbumImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Base content URI for album art; the album id is appended per request.
     */
    private final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Views are held weakly so a pending task does not keep recycled or destroyed views alive; any
     * of them may be gone by onPostExecute.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<TextView> textViewWeakReference;
    private final WeakReference<TextView> textViewWeakReference2;
    private final WeakReference<CardView> cardViewWeakReference;
    private final WeakReference<ImageButton> imageButtonWeakReference;
    private String art;
    private int pixels;
    private Context context;
    /**
     * Grid size: 1 and 2 have their own cache key suffixes, and every other value shares the third
     * suffix.
     */
    private int size;
    /**
     * Written in doInBackground only when isColorNeeded is set, then read in onPostExecute.
     */
    private int backgroundColor;
    private int contrastColor;
    private boolean isColorNeeded = false;


    public AlbumImageLoaderTask(ImageView imageView, TextView textView, TextView textView2, CardView cardView, ImageButton moreButton, @Nullable String artString, Context context, int pixels, int size) {
        imageViewReference = new WeakReference<>(imageView);
        textViewWeakReference = new WeakReference<>(textView);
        textViewWeakReference2 = new WeakReference<>(textView2);
        cardViewWeakReference = new WeakReference<>(cardView);
        imageButtonWeakReference = new WeakReference<>(moreButton);
        this.art = artString;
        this.pixels = pixels;
        this.context = context;
        this.size = size;
        // Colors are computed only for sizes above 1, and only when the footer-coloring setting is
        // on at construction time.
        isColorNeeded = size > 1 && MainActivity.colorFooter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        if (!isCancelled()) {
            // First try to load it from Disk Cache
            // Grab Bitmap based on size
            if (art != null) {
                try {
                    // The context must be a MainActivity to reach mDiskLruCache; otherwise the
                    // cast fails, is caught, and loading continues from the MediaStore.
                    if (size == 1) {
                        bitmap = ((MainActivity) context).mDiskLruCache.getBitmap(Integer.toString(art.hashCode()) + "albumlistsizeone");
                    } else if (size == 2) {
                        bitmap = ((MainActivity) context).mDiskLruCache.getBitmap(Integer.toString(art.hashCode()) + "albumlistsizetwo");
                    } else {
                        bitmap = ((MainActivity) context).mDiskLruCache.getBitmap(Integer.toString(art.hashCode()) + "albumlistsizethree");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // We should try to generate the bitmap instead
            if (bitmap == null) {
                // Let's try to load it from MediaStore first
                if (art != null) {
                    try {
                        // art is read as an album id; a non-numeric value throws, is caught, and
                        // leads to the default artwork.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(art));
                        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                        if (pfd != null) {
                            FileDescriptor fd = pfd.getFileDescriptor();
                            bitmap = GlideBitmapFactory.decodeFileDescriptor(fd, null, pixels, pixels);
                            pfd.close();
                        }
                    } catch (Exception e) {
                        bitmap = null;
                        e.printStackTrace();
                    }
                }
                // Loading failed. Use default art
                if (bitmap == null) {
                    // The default drawable is not put into the cache, so a later request for the
                    // same art tries the MediaStore again.
                    bitmap = GlideBitmapFactory.decodeResource(context.getResources(),
                            R.drawable.artwork, pixels, pixels);
                } else {
                    // Store Bitmap in Disk Cache based on size
                    try {
                        // art is non-null here, because the MediaStore branch is the only way to
                        // have a bitmap after a cache miss.
                        if (size == 1) {
                            ((MainActivity) context).mDiskLruCache.put(Integer.toString(art.hashCode()) + "albumlistsizeone", bitmap);
                        } else if (size == 2) {
                            ((MainActivity) context).mDiskLruCache.put(Integer.toString(art.hashCode()) + "albumlistsizetwo", bitmap);
                        } else {
                            ((MainActivity) context).mDiskLruCache.put(Integer.toString(art.hashCode()) + "albumlistsizethree", bitmap);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

            // Swatches are tried in a fixed priority: muted, vibrant, dark muted, light muted,
            // dark vibrant, then light vibrant.
            if (isColorNeeded) {
                // Generate palettes based on the bitmap
                Palette generatedPalette = Palette.from(bitmap).clearFilters().generate();
                Palette.Swatch swatch = null;

                // Grab swatch
                if (generatedPalette.getMutedSwatch() != null) {
                    swatch = generatedPalette.getMutedSwatch();
                } else if (generatedPalette.getVibrantSwatch() != null) {
                    swatch = generatedPalette.getVibrantSwatch();
                } else if (generatedPalette.getDarkMutedSwatch() != null) {
                    swatch = generatedPalette.getDarkMutedSwatch();
                } else if (generatedPalette.getLightMutedSwatch() != null) {
                    swatch = generatedPalette.getLightMutedSwatch();
                } else if (generatedPalette.getDarkVibrantSwatch() != null) {
                    swatch = generatedPalette.getDarkVibrantSwatch();
                } else if (generatedPalette.getLightVibrantSwatch() != null) {
                    swatch = generatedPalette.getLightVibrantSwatch();
                } else if (generatedPalette.getLightMutedSwatch() != null) {
                    swatch = generatedPalette.getLightMutedSwatch();
                }

                // Assign color depending on swatch
                if (swatch != null) {
                    // getVibrantColor returns the palette's vibrant color when one exists and the
                    // chosen swatch's color otherwise, so a cover with both muted and vibrant
                    // swatches gets the vibrant one as background.
                    backgroundColor = generatedPalette.getVibrantColor(swatch.getRgb());
                    contrastColor = Utils.ContrastColor(backgroundColor);
                } else {
                    // If swatch is null, this is what we will use
                    backgroundColor = Color.BLACK;
                    contrastColor = Color.WHITE;
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
                if (!bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Bitmap is not valid, use default one
                    imageView.setImageResource(R.drawable.artwork);
                }
                imageView.startAnimation(animation);
            }
            // Footer coloring happens only inside the non-null bitmap branch, so a null result
            // leaves the footers' previous colors.
            if(isColorNeeded) {
                // Start coloring the footers
                final TextView albumNameView = textViewWeakReference.get();
                final TextView artistView = textViewWeakReference2.get();
                final CardView cardView = cardViewWeakReference.get();
                final ImageButton imageButton = imageButtonWeakReference.get();
                try {
                    // Colorize views even when views are recycled (This will prevent them from keeping colors)
                    albumNameView.setTextColor(contrastColor);
                    artistView.setTextColor(contrastColor);
                    imageButton.setColorFilter(contrastColor);
                    cardView.setCardBackgroundColor(backgroundColor);
                } catch (NullPointerException n) {
                    n.printStackTrace();
                }
            }
        }
    }
}
