package music.symphony.com.materialmusicv2.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Objects.Song;

/**
 * Static helpers shared by the screens, the adapters and the service.
 */
public class Utils {

    /**
     * Black for a bright color and white for a dark one, by the weighted luminance (0.299, 0.587,
     * 0.114).
     */
    public static int ContrastColor(int color) {
        double a = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return a < 0.5 ? Color.BLACK : Color.WHITE;
    }

    // The color with its alpha scaled by factor.
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    // Title, navigation icon, overflow icon and menu icons of the toolbar take the given color.
    public static void colorizeToolbar(Toolbar toolbar, int color, Context context) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) tint(menu.getItem(i).getIcon(), color);
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The page transformer of the "vpanimations" setting (R.array.LibraryFragmentAnimations): 1
     * slides the pages, 2 zooms the leaving page out, 3 sinks it in depth.
     */
    public static void setTransitionViewPager(ViewPager viewPager) {
        switch (MainActivity.transition) {
            case 2:
                viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        float scale = Math.max(0.85f, 1 - Math.abs(position));
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                        page.setAlpha(Math.max(0.5f, 1 - Math.abs(position)));
                    }
                });
                break;
            case 3:
                viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        if (position > 0 && position < 1) {
                            page.setAlpha(1 - position);
                            page.setTranslationX(page.getWidth() * -position);
                            float scale = 0.75f + 0.25f * (1 - position);
                            page.setScaleX(scale);
                            page.setScaleY(scale);
                        } else {
                            page.setAlpha(1);
                            page.setTranslationX(0);
                            page.setScaleX(1);
                            page.setScaleY(1);
                        }
                    }
                });
                break;
            default:
                viewPager.setPageTransformer(false, null);
        }
    }

    /**
     * Creates the MediaStore playlist unless one with the same name, ignoring case, exists.
     * Returns whether it was created.
     */
    public static boolean addPlaylist(String pname, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor c = resolver.query(playlists, new String[]{"*"}, null, null, null);
        boolean exists = false;
        if (c != null) {
            while (!exists && c.moveToNext())
                exists = pname.equalsIgnoreCase(c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME)));
            c.close();
        }
        if (exists) return false;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, pname);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        resolver.insert(playlists, values);
        return true;
    }

    // The ID of the first playlist named exactly pname, or 0 when there is none.
    public static long getPlaylistId(ContentResolver resolver, String pname) {
        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
        long id = 0;
        if (c != null) {
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME)).equals(pname)) {
                    id = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    break;
                }
            }
            c.close();
        }
        return id;
    }

    // Whether a member of the playlist is the file at path.
    public static boolean isInPlaylist(long playlistId, String path, Context context) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor c = context.getContentResolver().query(members, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (c == null) return false;
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    /**
     * A title or artist cleaned for a web search query: bracketed parts and punctuation go, and the
     * rest is URL-encoded.
     */
    public static String getRealString(String text) {
        String clean = text.replaceAll("\\(.*?\\)|\\[.*?\\]", " ")
                .replaceAll("[^\\p{L}\\p{N}\\s]", " ")
                .replaceAll("\\s+", " ").trim();
        try {
            return URLEncoder.encode(clean, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return clean;
        }
    }

    // The song whose file is at path, or null when MediaStore has none.
    public static Song getSongFromMediaStore(String path, Context context) {
        ArrayList<Song> songs = querySongs(context, MediaStore.Audio.Media.DATA + " = ?", path);
        return songs.isEmpty() ? null : songs.get(0);
    }

    // Every song whose file lies under the folder, at any depth.
    public static ArrayList<Song> getAllSongsInAFolderIncludingSubFoldersFromMediaStore(String folder, Context context) {
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        return querySongs(context, MediaStore.Audio.Media.DATA + " LIKE ?", prefix + "%");
    }

    private static ArrayList<Song> querySongs(Context context, String selection, String arg) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                selection, new String[]{arg}, null);
        if (c == null) return songs;
        while (c.moveToNext()) {
            songs.add(new Song(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)),
                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                    c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID)),
                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                    c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)),
                    c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION))));
        }
        c.close();
        return songs;
    }
}
