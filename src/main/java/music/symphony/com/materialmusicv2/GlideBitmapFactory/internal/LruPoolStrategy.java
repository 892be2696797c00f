package music.symphony.com.materialmusicv2.GlideBitmapFactory.internal;

import android.graphics.Bitmap;

/**
 * Defines how the pool stores, retrieves and evicts {@link android.graphics.Bitmap}s.
 */
interface LruPoolStrategy {
  /**
   * Adds the given {@link android.graphics.Bitmap} to the pool.
   */
  void put(Bitmap bitmap);

  /**
   * Retrieves a {@link android.graphics.Bitmap} of the given size that can be used for the given
   * {@link android.graphics.Bitmap.Config}.
   */
  Bitmap get(int width, int height, Bitmap.Config config);

  /**
   * Returns the size of the given {@link android.graphics.Bitmap} as counted by the pool.
   */
  int getSize(Bitmap bitmap);

  /**
   * Describes the given {@link android.graphics.Bitmap} in a human readable format.
   */
  String logBitmap(Bitmap bitmap);

  /**
   * Describes a {@link android.graphics.Bitmap} with the given attributes in a human readable format.
   */
  String logBitmap(int width, int height, Bitmap.Config config);

  /**
   * Removes the last added {@link android.graphics.Bitmap}.
   */
  Bitmap removeLast();
}
