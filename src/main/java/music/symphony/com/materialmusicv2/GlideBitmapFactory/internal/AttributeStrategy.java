package music.symphony.com.materialmusicv2.GlideBitmapFactory.internal;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps bitmaps in the order they were last put or matched, and hands back one of exactly the
 * asked width, height and config; the least recently used one is removed first.
 */
class AttributeStrategy implements LruPoolStrategy {

    // Least recently used first.
    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();

    @Override
    public void put(Bitmap bitmap) {
        bitmaps.addLast(bitmap);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        Iterator<Bitmap> it = bitmaps.descendingIterator();
        while (it.hasNext()) {
            Bitmap bitmap = it.next();
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
                it.remove();
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public int getSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    @Override
    public String logBitmap(Bitmap bitmap) {
        return logBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @Override
    public String logBitmap(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    @Override
    public Bitmap removeLast() {
        return bitmaps.pollFirst();
    }
}
