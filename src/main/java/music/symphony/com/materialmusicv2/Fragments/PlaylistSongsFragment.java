/*
 * Shows the songs of one MediaStore playlist in a reorderable list under a collapsing header, and
 * tints the header, the button, the scrollbar and the system bars from album art. onCreateView
 * reads the playlist id into the static ID, loads the members through getSongList in play order,
 * connects the adapter to a DragSortRecycler, and fills the name, count and total-duration labels.
 * It then starts a background task that decodes up to four cover tiles and one larger blurred
 * backdrop. That task derives two colors with Palette and passes them to setcolors on the UI
 * thread. setcolors first runs with the app's theme colors, so the header is colored before any
 * art is ready, and onDestroy returns the decoded bitmaps to GlideBitmapPool.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.github.hendraanggrian.circularrevealanimator.CircularRevealAnimator;

import java.io.FileDescriptor;
import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.PlaylistSongAdapter;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapFactory;
import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapPool;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.BlurBuilder;
import music.symphony.com.materialmusicv2.Utils.DragSortRecycler;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class PlaylistSongsFragment extends Fragment {

    /**
     * Playlist id taken from the fragment arguments in onCreateView. Because it is static, every
     * instance shares it, and it holds the value set by the latest onCreateView; getSongList
     * builds its query URI from it.
     */
    public static Long ID;

    @BindView(R.id.playlist_songs)
    public FastScrollRecyclerView songView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout clt;

    @BindView(R.id.toolbar_playlist_songs)
    Toolbar toolbar;

    @BindView(R.id.playlistName) TextView playlistName;
    @BindView(R.id.noOfSongs) TextView noOfSongs;
    @BindView(R.id.durOfSongs) TextView durOfSongs;

    @BindView(R.id.background_fade_image) public ImageView backgroundImage;

    /**
     * Colors picked from the first cover by the background task in onCreateView. They are written
     * off the UI thread and read by the posted runnable that calls setcolors.
     */
    int primaryColorFromAlbumArt;
    int accentColorFromAlbumArt;

    private ArrayList<Song> songList;

    /**
     * Base URI for album covers; appending a song's album id (kept in Song's art field by
     * getSongList) gives that album's art.
     */
    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * The four header tiles, looked up in onCreateView inside the collapsing toolbar layout; tile
     * i displays imageBmp[i].
     */
    final ImageView[] imageViews = new ImageView[4];

    /**
     * Decoded bitmaps are held here so onDestroy can give them back to GlideBitmapPool; blurBmp
     * ends up holding the blurred backdrop.
     */
    Bitmap blurBmp = null;
    Bitmap[] imageBmp = new Bitmap[4];

    /**
     * Both buttons do nothing when the playlist is empty; the fab plays the list shuffled, while
     * play-all starts at index 0 in playlist order.
     */
    @OnClick({R.id.fab, R.id.playAllButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                if (!songList.isEmpty()) {
                    Controller.shuffleAndPlay(getActivity(), songList);
                }
                break;
            case R.id.playAllButton:
                if (!songList.isEmpty())
                    Controller.playSongList(getActivity(), songList, 0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_playlist_songs, container, false);
        // Binding has to come before the lookups below, because clt and the other bound fields
        // stay null until then.
        ButterKnife.bind(this, rootView);

        imageViews[0] = clt.findViewById(R.id.playlist_art_1);
        imageViews[1] = clt.findViewById(R.id.playlist_art_2);
        imageViews[2] = clt.findViewById(R.id.playlist_art_3);
        imageViews[3] = clt.findViewById(R.id.playlist_art_4);

        // Must be set before getSongList, which builds its members URI from ID; the fragment needs
        // arguments carrying PLAYLIST_ID and PLAYLIST_NAME.
        ID = getArguments().getLong("PLAYLIST_ID");

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        songList = new ArrayList<>();
        // The list is filled synchronously on the UI thread, so the adapter, the count and the
        // duration below all see the complete list.
        getSongList();

        final PlaylistSongAdapter songAdt = new PlaylistSongAdapter(songList, getActivity());

        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        dragSortRecycler.setViewHandleId(R.id.drag_handle);
        // A drag that ends at its starting position is ignored; otherwise the adapter's move is
        // applied and only that single move is notified.
        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                if (from != to) {
                    songAdt.move(from, to);
                    songAdt.notifyItemMoved(from, to);
                }
            }
        });

        songView.setAdapter(songAdt);
        songView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (MainActivity.isDarkThemeEnabled) {
            songView.setBackgroundColor(Color.BLACK);
        }
        else {
            songView.setBackgroundColor(Color.WHITE);
        }
        // With the item animator cleared, moves notified after a drag are applied without the
        // default move animation.
        songView.setItemAnimator(null);
        // The same DragSortRecycler object is registered as the item decoration, the touch
        // listener and the scroll listener.
        songView.addItemDecoration(dragSortRecycler);
        songView.addOnItemTouchListener(dragSortRecycler);
        songView.addOnScrollListener(dragSortRecycler.getScrollListener());


        playlistName.setText(getArguments().getString("PLAYLIST_NAME"));
        noOfSongs.setText(Integer.toString(songList.size()) + " Song(s)");

        // Sums the millisecond durations, cuts the total to whole seconds and prints
        // minutes:seconds with the seconds padded to two digits. For example, 185000 ms gives 185
        // s, which shows as 3:05. Minutes are not rolled into hours, so 3725 s shows as 62:05.
        try {
            int dur = 0;
            for (int i=0; i<songList.size(); i++) {
                dur+=songList.get(i).getDuration();
            }
            dur/=1000;
            String sec;
            if (dur%60 > 9) {
                sec = Integer.toString(dur%60);
            }
            else {
                sec = "0" + Integer.toString(dur%60);
            }
            durOfSongs.setText("Duration " + Integer.toString(dur/60) + ":" + sec);
        }
        catch (Exception e) {
            durOfSongs.setText("Duration 0:00");
            e.printStackTrace();
        }



        // Art decoding and palette extraction run off the UI thread. Views are touched only
        // through runOnUiThread or post.
        // The work keeps the activity, so it can finish after the screen has been left.
        final Activity activity = getActivity();
        // The runnable captures activity rather than calling getActivity, because it runs on
        // AsyncTask's executor outside the fragment's UI-thread callbacks.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Builds one art URI for each of the first four songs, using each song's album id.
                Uri[] uris = new Uri[4];
                int s = songList.size();
                if (s > 4) {
                    s = 4;
                }

                for (int i=0; i<s; i++) {
                    uris[i] = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(songList.get(i).getArt()));
                }

                // Shorter lists repeat their covers so that all four tiles get an image: one song
                // gives A, A, A, A; two give A, B, A, B; three give A, B, C, A.
                switch (s) {
                    case 1:
                        for (int i=1; i<4; i++) {
                            uris[i] = uris[0];
                        }
                        break;
                    case 2:
                        uris[2] = uris[0];
                        uris[3] = uris[1];
                        break;
                    case 3:
                        uris[3] = uris[0];
                        break;
                }

                // An empty playlist leaves uris[0] null, so no tile is set. Each tile is decoded
                // at 50 times scaledDensity pixels square (150 px at a scaledDensity of 3). If
                // opening or decoding throws or returns null, the bundled artwork drawable is used
                // instead.
                for (int i=0; i<4; i++) {
                    if (uris[0] != null) {
                        // The anonymous runnable needs an effectively final copy of the loop
                        // index.
                        final int finalI = i;
                        // Cleared first so the null check after the try reflects this attempt and
                        // not a bitmap left over from an earlier one.
                        imageBmp[i] = null;
                        try {
                            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uris[i], "r");
                            if (pfd != null) {
                                FileDescriptor fd = pfd.getFileDescriptor();
                                imageBmp[i] = GlideBitmapFactory.decodeFileDescriptor(fd,
                                        (int)(50 * activity.getResources().getDisplayMetrics().scaledDensity),
                                        (int)(50 * activity.getResources().getDisplayMetrics().scaledDensity));
                                // Closed only after decoding, since fd belongs to pfd and is only
                                // valid while pfd is open.
                                pfd.close();
                            }
                        } catch (Exception e) {
                            imageBmp[i] = GlideBitmapFactory.decodeResource(activity.getResources(), R.drawable.artwork,
                                    (int)(50 * activity.getResources().getDisplayMetrics().scaledDensity),
                                    (int)(50 * activity.getResources().getDisplayMetrics().scaledDensity));
                            e.printStackTrace();
                        }

                        if (imageBmp[i] == null) {
                            imageBmp[i] = GlideBitmapFactory.decodeResource(activity.getResources(), R.drawable.artwork,
                                    (int)(50 * activity.getResources().getDisplayMetrics().scaledDensity),
                                    (int)(50 * activity.getResources().getDisplayMetrics().scaledDensity));
                        }

                        // Each tile is handed to the UI thread as soon as it is decoded, so the
                        // tiles appear one at a time.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViews[finalI].setImageBitmap(imageBmp[finalI]);
                            }
                        });
                    }
                }

                // The backdrop comes from the first cover only, decoded with the higher-quality
                // decoders at 250 times scaledDensity pixels. It uses the same drawable fallback
                // when an exception is thrown (including when uris[0] is null) or when decoding
                // returns null.
                blurBmp = null;
                try {
                    ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uris[0], "r");
                    if (pfd != null) {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        blurBmp = GlideBitmapFactory.decodeFileDescriptorHQ(fd,
                                (int)(250 * activity.getResources().getDisplayMetrics().scaledDensity),
                                (int)(250 * activity.getResources().getDisplayMetrics().scaledDensity));
                        pfd.close();
                    }
                } catch (Exception e) {
                    blurBmp = GlideBitmapFactory.decodeResourceHQ(activity.getResources(), R.drawable.artwork,
                            (int)(250 * activity.getResources().getDisplayMetrics().scaledDensity),
                            (int)(250 * activity.getResources().getDisplayMetrics().scaledDensity));
                    e.printStackTrace();
                }

                if (blurBmp == null) {
                    blurBmp = GlideBitmapFactory.decodeResourceHQ(activity.getResources(), R.drawable.artwork,
                            (int)(250 * activity.getResources().getDisplayMetrics().scaledDensity),
                            (int)(250 * activity.getResources().getDisplayMetrics().scaledDensity));
                }

                // clearFilters lets Palette use every color, including the near-black and
                // near-white ones its default filter drops.
                Palette palette = Palette.from(blurBmp).clearFilters().generate();

                // The fallback color is the RGB of the first swatch that exists, checked in this
                // order: muted, vibrant, dark muted, light muted, dark vibrant, light vibrant.
                Palette.Swatch swatch = null;
                if (palette.getMutedSwatch() != null) {
                    swatch = palette.getMutedSwatch();
                }
                else if (palette.getVibrantSwatch() != null) {
                    swatch = palette.getVibrantSwatch();
                }
                else if (palette.getDarkMutedSwatch() != null) {
                    swatch = palette.getDarkMutedSwatch();
                }
                else if (palette.getLightMutedSwatch() != null) {
                    swatch = palette.getLightMutedSwatch();
                }
                else if (palette.getDarkVibrantSwatch() != null) {
                    swatch = palette.getDarkVibrantSwatch();
                }
                else if (palette.getLightVibrantSwatch() != null) {
                    swatch = palette.getLightVibrantSwatch();
                }
                else if (palette.getLightMutedSwatch() != null) {
                    swatch = palette.getLightMutedSwatch();
                }
                // Primary is the vibrant color and accent is the dark muted color, each defaulting
                // to the chosen swatch's RGB when that target is missing. With no swatch both are
                // black, and setcolors then swaps the black accent for grey.
                if (swatch != null) {
                    primaryColorFromAlbumArt = palette.getVibrantColor(swatch.getRgb());
                    accentColorFromAlbumArt = palette.getDarkMutedColor(swatch.getRgb());
                }
                else {
                    primaryColorFromAlbumArt = Color.BLACK;
                    accentColorFromAlbumArt = Color.BLACK;
                }

                if (blurBmp != null) {
                    // Blurring happens only after Palette has run, so the colors come from the
                    // sharp cover rather than the blurred one.
                    blurBmp = BlurBuilder.blur(activity, blurBmp);
                }
                // Posting through backgroundImage runs setcolors and setImageBitmap on the UI
                // thread, where view changes have to happen.
                backgroundImage.post(new Runnable() {
                    @Override
                    public void run() {
                        setcolors(primaryColorFromAlbumArt, accentColorFromAlbumArt);
                        backgroundImage.setImageBitmap(blurBmp);
                    }
                });
            }
        });

        // Theme colors are applied straight away; the background task later calls setcolors again
        // with the colors taken from the art.
        Utils.colorizeToolbar(toolbar, Utils.ContrastColor(MainActivity.colorPrimary), getActivity());
        setcolors(MainActivity.colorPrimary, MainActivity.colorAccent);

        return rootView;
    }

    /**
     * Rebuilds songList from the members of playlist ID, ordered by PLAY_ORDER. Column indexes are
     * looked up once by name, and then each row becomes a Song. A null cursor or an empty result
     * leaves the list empty, and the cursor is closed whenever one was returned.
     */
    public void getSongList(){
        songList.clear();
        songList.trimToSize();
        ContentResolver musicResolver = getActivity().getContentResolver();
        String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", ID);
        Cursor musicCursor = musicResolver.query(membersUri, null, null, null, sortOrder);
        if(musicCursor!=null && musicCursor.moveToFirst()){
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int idColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Playlists.Members.AUDIO_ID);
            int artistColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ARTIST);
            int artColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);
            int dataColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATA);
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM);
            int dateColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DATE_ADDED);
            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);

            do {
                // The song id comes from AUDIO_ID, which is the track's media id rather than the
                // playlist-member row id.
                long thisId = musicCursor.getLong(idColumn);
                String thisTitle = musicCursor.getString(titleColumn);
                String thisArtist = musicCursor.getString(artistColumn);
                String thisArt = musicCursor.getString(artColumn);
                String thisData = musicCursor.getString(dataColumn);
                String thisAlbum = musicCursor.getString(albumColumn);
                int thisDate = musicCursor.getInt(dateColumn);
                int duration = musicCursor.getInt(durationColumn);
                songList.add(new Song(thisId, thisTitle, thisArtist, thisArt, thisData, thisAlbum, thisDate, duration));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null)
            musicCursor.close();
    }

    /**
     * Applies primary to the collapsing header and its scrims, and accent to the fab and to the
     * fast-scroll thumb and popup. Icon and text colors on those come from Utils.ContrastColor. An
     * accent of pure black or pure white is replaced with grey_600 before anything is tinted.
     */
    public void setcolors(int primaryColor, int accentColor) {
        if (accentColor == Color.BLACK || accentColor == Color.WHITE) {
            accentColor = ContextCompat.getColor(getActivity(), R.color.grey_600);
        }

        clt.setBackgroundColor(primaryColor);
        clt.setStatusBarScrimColor(primaryColor);
        clt.setContentScrimColor(primaryColor);


        fab.setBackgroundColor(accentColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        fab.setColorFilter(Utils.ContrastColor(accentColor));

        songView.setThumbColor(accentColor);
        songView.setPopupBgColor(accentColor);
        songView.setPopupTextColor(Utils.ContrastColor(accentColor));

        Utils.colorizeToolbar(toolbar, Utils.ContrastColor(primaryColor), getActivity());

        // The status and navigation bars get primary darkened by 10% in HSV value; for example, a
        // value of 0.8 becomes 0.72.
        float[] hsv = new float[3];
        int statNavColor;
        Color.colorToHSV(primaryColor, hsv);
        hsv[2] *= 0.9f; // value component
        statNavColor = Color.HSVToColor(hsv);

        // On Lollipop and later, the bar color animates over 500 ms from MainActivity.colorPrimary
        // to the darkened color, interpolated in ARGB. On older versions the bars are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator anim = new ValueAnimator();
            anim.setIntValues(MainActivity.colorPrimary, statNavColor);
            anim.setEvaluator(new ArgbEvaluator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame casts getActivity to MainActivity. A ClassCastException, or a
                    // NullPointerException once the fragment is detached, is caught and logged for
                    // that frame only.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ((MainActivity)getActivity()).window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            ((MainActivity)getActivity()).window.setStatusBarColor((Integer) valueAnimator.getAnimatedValue());
                            // The navigation bar follows the animated color only when
                            // isNavigationBarColored is set; otherwise it is set to black on every
                            // frame.
                            if (MainActivity.isNavigationBarColored) {
                                ((MainActivity)getActivity()).window.setNavigationBarColor((Integer) valueAnimator.getAnimatedValue());
                            } else {
                                ((MainActivity)getActivity()).window.setNavigationBarColor(Color.BLACK);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // When the animation ends, MainActivity's getCurrentStatusBarNavigationBarColor is
            // called, and any exception from it is logged.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        ((MainActivity)getActivity()).getCurrentStatusBarNavigationBarColor();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * Passes the backdrop and all four tile bitmaps to GlideBitmapPool; entries that were never
     * decoded are passed as null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            GlideBitmapPool.putBitmap(blurBmp);
            for (int i=0; i<4; i++) {
                GlideBitmapPool.putBitmap(imageBmp[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the header down and the list up on every start. When the header slide ends,
     * backgroundImage becomes visible and is circularly revealed over 500 ms from the bottom-right
     * corner of the first tile.
     */
    @Override
    public void onStart() {
        super.onStart();

        Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
        Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
        anim1.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        anim2.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        clt.startAnimation(anim1);
        songView.startAnimation(anim2);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                CircularRevealAnimator.of(getActivity())
                        .duration(500)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                backgroundImage.setVisibility(View.VISIBLE);
                            }
                        })
                        .reveal(R.id.background_fade_image, imageViews[0].getRight(), imageViews[0].getBottom());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }
}
