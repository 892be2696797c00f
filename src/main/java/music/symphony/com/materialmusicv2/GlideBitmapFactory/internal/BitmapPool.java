package music.symphony.com.materialmusicv2.GlideBitmapFactory.internal;

import android.graphics.Bitmap;

/**
 * A pool of reusable {@link android.graphics.Bitmap} objects.
 */
public interface BitmapPool {
  /**
   * Returns the maximum size of the pool.
   */
  int getMaxSize();

  /**
   * Multiplies the maximum size of the pool by the given multiplier.
   */
  void setSizeMultiplier(float sizeMultiplier);

  /**
   * Offers the given {@link android.graphics.Bitmap} to the pool.
   *
   * @param bitmap The bitmap to offer.
   */
  void put(Bitmap bitmap);

  /**
   * Returns a {@link android.graphics.Bitmap} of the given width, height, and config.
   */
  Bitmap get(int width, int height, Bitmap.Config config);

  /**
   * Returns a {@link android.graphics.Bitmap} of the given width, height, and config that may
   * still contain data from earlier uses.
   *
   * @see #get(int, int, android.graphics.Bitmap.Config)
   */
  Bitmap getDirty(int width, int height, Bitmap.Config config);

  /**
   * Removes all {@link android.graphics.Bitmap}s from the pool.
   */
  void clearMemory();

  /**
   * @see android.content.ComponentCallbacks
   */
  void trimMemory(int level);
}
