package music.symphony.com.materialmusicv2.GlideBitmapFactory.internal;

/**
 * Lets a class act when it is returned to its pool.
 */
interface Poolable {
  /**
   * Called when the object is handed back to its pool.
   */
  void offer();
}
