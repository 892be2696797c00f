package music.symphony.com.materialmusicv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import mediastore.MediaStoreProvider;
import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.Services.MusicService;

/**
 * The host's part of the app's start, as Android does it: the device's MediaStore over a folder of
 * audio files, players that know those files, the storage grant, then MusicService and
 * MainActivity bound together.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    public final MediaStoreProvider mediaStore;
    public MusicService service;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    static {
        // jaudiotagger reports every chunk it reads.
        Logger.getLogger("org.jaudiotagger").setLevel(Level.WARNING);
    }

    public Host(File musicDir, boolean grantStorage) {
        // AsyncTasks run where they are started, so a load has finished when its caller returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        mediaStore.addFolder(musicDir);
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA))),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION)), 0));
        }
        c.close();
        if (grantStorage)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public MainActivity start(Intent intent) {
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets half a second of frames pass, drawing the window at each, as the screen would: slides and
     * scrolls that advance while the window draws (the sliding panels) come to rest.
     */
    public void frames() {
        frames(activity);
    }

    private static void frames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** Opens the drawer and taps its item; the item's action runs once the drawer has closed. */
    public static void drawerItem(Activity activity, int id) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        frames(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        frames(activity);
    }

    /**
     * A tap on the view. The main looper then runs, which also lets ButterKnife take the next
     * click: it ignores clicks until a message it posts has run.
     */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // A tap on the song at position in the songs tab.
    public void tapSong(int position) {
        click(row(activity.libraryFragment.librarySong.songView, position).findViewById(R.id.relativeLayout));
    }

    // The file name of the queued song the player was last given, or null.
    public String playing() {
        for (Song song : service.songs)
            if (DataSource.toDataSource(song.getData()).equals(shadowOf(service.player).getDataSource()))
                return new File(song.getData()).getName();
        return null;
    }

    public static ArrayList<String> titles(ArrayList<Song> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.getTitle());
        return titles;
    }

    public interface Check {
        boolean done();
    }

    // Runs the main looper until the check holds, for work handed to a background thread.
    public static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 300 && !check.done(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(check.done());
    }

    // Picks the item at position in the menu of the bottom sheet that is showing.
    public static void chooseInBottomSheet(int position) {
        AdapterView<?> items = findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getItemIdAtPosition(position));
        idle();
    }

    // Picks the item at position in the popup menu that is showing.
    public void chooseInPopup(int position) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        AbsListView items = findView(windows.get(windows.size() - 1), AbsListView.class);
        items.performItemClick(null, position, items.getItemIdAtPosition(position));
        idle();
    }

    // Picks the item at position in the list of the dialog that is showing.
    public static void chooseInDialogList(int position) {
        RecyclerView items = findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        click(row(items, position));
    }

    // Types the text into the input dialog that is showing and confirms it.
    public static void answerInputDialog(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        click(dialog.getActionButton(DialogAction.POSITIVE));
    }

    /**
     * Drags the row at from by its handle and drops it on the row at to, as a finger would.
     */
    public static void drag(RecyclerView list, int handleId, int from, int to) {
        View handle = list.findViewHolderForAdapterPosition(from).itemView.findViewById(handleId);
        Rect bounds = new Rect();
        handle.getDrawingRect(bounds);
        list.offsetDescendantRectToMyCoords(handle, bounds);
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        // The handle's far side: the fast scroller claims touches near its idle thumb, at the left.
        float x = bounds.right - 1, y = bounds.centerY(), toY = (target.getTop() + target.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    // Puts an 8 by 8 picture of one colour into the audio file's tag, as its album's art.
    public static void art(File audio, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        File png = File.createTempFile("art", ".png");
        ImageIO.write(image, "png", png);
        AudioFile file = AudioFileIO.read(audio);
        file.getTag().setField(ArtworkFactory.createArtworkFromFile(png));
        file.commit();
        png.delete();
    }

    // Waits until the work queued by AsyncTask.execute before this call has run.
    public static void finishQueuedWork() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        idle();
    }

    // How many files the process holds open among the albums' art that the MediaStore keeps.
    public static int openAlbumArt() {
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).getFileName().toString().startsWith("albumart")) open++;
            } catch (IOException e) {
                // closed while the list was read
            }
        }
        return open;
    }

    /**
     * A mono 8-bit WAV file of the given length, tagged with title, artist, album and track where
     * they are not null.
     */
    public static File wav(File dir, String name, String title, String artist, String album, int track, int millis) throws Exception {
        int rate = 1000;
        int samples = rate * millis / 1000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        out.write(new byte[samples]);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream fileOut = new FileOutputStream(file);
        fileOut.write(bytes.toByteArray());
        fileOut.close();
        if (title != null) {
            AudioFile audioFile = AudioFileIO.read(file);
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ARTIST, artist);
            tag.setField(FieldKey.ALBUM, album);
            tag.setField(FieldKey.TRACK, Integer.toString(track));
            // One tag chunk only: jaudiotagger 2.2.5 cannot rewrite a WAV file that has both.
            WavSaveOptions saveOptions = TagOptionSingleton.getInstance().getWavSaveOptions();
            TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_ACTIVE);
            audioFile.commit();
            TagOptionSingleton.getInstance().setWavSaveOptions(saveOptions);
        }
        return file;
    }
}
