/*
 * Shows the songs of one album in a collapsing-header screen whose colours and blurred background
 * come from the album's cover art. onCreateView binds the views, applies the theme colours, loads
 * the album's tracks synchronously from MediaStore into two parallel lists, fills the song-count
 * and total-duration labels, and then starts a worker thread. That worker decodes the cover, picks
 * palette colours, blurs the large copy and posts the results back to the views. onStart runs the
 * entry slide animations and then a circular reveal of the blurred background. onDestroy hands
 * both bitmaps to GlideBitmapPool.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.support.v7.widget.RecyclerView;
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

import io.github.hendraanggrian.circularrevealanimator.CircularRevealAnimator;

import java.io.FileDescriptor;
import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.AlbumSongAdapter;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapFactory;
import music.symphony.com.materialmusicv2.GlideBitmapFactory.GlideBitmapPool;
import music.symphony.com.materialmusicv2.Objects.AlbumSong;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.BlurBuilder;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class AlbumSongs extends Fragment {
    /**
     * Base artwork URI; onCreateView appends the album id to it to address that album's cover.
     */
    Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");
    /**
     * Filled by getSongList with one Song per cursor row, at the same index as the matching entry
     * in albumsongs; this list is what playback and the adapter receive.
     */
    public ArrayList<Song> songs;
    @BindView(R.id.a_songs)public RecyclerView albumsongView;
    /**
     * Display rows for the adapter, built from the same cursor rows as songs and in the same
     * order.
     */
    ArrayList<AlbumSong> albumsongs;
    @BindView(R.id.al_art)public ImageView albumArt;
    @BindView(R.id.background_fade_image)public ImageView backgroundImageView;
    @BindView(R.id.noOfSongs)TextView noOfSongs;
    @BindView(R.id.albumName)TextView albumName;
    @BindView(R.id.durOfSongs)TextView durOfSongs;
    @BindView(R.id.artistName)TextView artistName;
    @BindView(R.id.toolbar_album_songs)public Toolbar toolbar;
    @BindView(R.id.toolbar_layout)public CollapsingToolbarLayout clt;
    @BindView(R.id.fab)public FloatingActionButton fab;
    /**
     * Written by the worker thread and read by the posted runnables and by onDestroy; null until
     * the worker has assigned them.
     */
    Bitmap blurBmp;
    Bitmap imageBmp;
    /**
     * Set by the worker before it posts setcolors, so the posted runnable sees the values picked
     * from the artwork.
     */
    int primaryColorFromAlbumArt;
    int accentColorFromAlbumArt;

    /**
     * The fab shuffles the album and the play-all button plays it from the first track; both do
     * nothing when the album has no songs.
     */
    @OnClick({R.id.fab,R.id.playAllButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                //shuffle
                if(!songs.isEmpty())Controller.shuffleAndPlay(getActivity(), songs);
                break;
            case R.id.playAllButton:
                if(!songs.isEmpty())Controller.playSongList(getActivity(),songs,0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_album_songs, container, false);
        ButterKnife.bind(this,rootView);
        // The list background follows the app-wide dark-theme flag, not the album colours.
        if (MainActivity.isDarkThemeEnabled) {
            albumsongView.setBackgroundColor(Color.BLACK);
        } else {
            albumsongView.setBackgroundColor(Color.WHITE);
        }
        // Applies the app theme colours at once; the worker calls setcolors again with album
        // colours once the art is decoded.
        setcolors(MainActivity.colorPrimary,MainActivity.colorAccent);
        albumsongs = new ArrayList<AlbumSong>();
        songs = new ArrayList<>();
        // The album id arrives as a string argument, and a missing or non-numeric value throws a
        // NumberFormatException here.
        final Long id = Long.parseLong(getArguments().getString("ALBUM_ID"));
        // Must run after both lists are created, because getSongList clears and fills them.
        getSongList(id);
        try {
            noOfSongs.setText(Integer.toString(songs.size()) + " Song(s)");
        } catch (Exception e) {
            noOfSongs.setText("0 Song(s)");
            e.printStackTrace();
        }
        // Sums each song's duration, divides by 1000 and splits the result into minutes and
        // seconds; for example, a total of 245000 becomes 245, shown as "Duration 4:05".
        int dur= 0;
        try {
            for (int i = 0; i < songs.size(); i ++) {
                dur += songs.get(i).getDuration().intValue();
            }
            dur = dur / 1000;
            String sec;
            // Pads single-digit seconds, so 5 becomes "05" and 10 stays "10".
            if (dur % 60 > 9) {
                sec = Integer.toString(dur % 60);
            } else {
                sec = "0" + Integer.toString(dur % 60);
            }
            durOfSongs.setText("Duration " + Integer.toString(dur / 60) + ":" + sec);
        } catch (Exception e) {
            durOfSongs.setText("Duration 0:00");
            e.printStackTrace();
        }
        final Uri uri = ContentUris.withAppendedId(sArtworkUri, id);
        // Decoding and blurring happen off the main thread; view changes are handed back through
        // post() because views may only be touched on the main thread.
        // The worker keeps the activity, so it can finish after the screen has been left.
        final Activity activity = getActivity();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                blurBmp = null;
                imageBmp = null;
                try {
                    // Opens the cover read-only; a missing cover usually throws and drops into the
                    // catch, which loads the bundled artwork instead.
                    ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
                    if (pfd != null) {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        // Both sizes scale with scaledDensity: at 3.0 the blur source is decoded
                        // at about 750×750 and the shown cover at about 300×300, and both are read
                        // from the same descriptor before it is closed.
                        blurBmp = GlideBitmapFactory.decodeFileDescriptorHQ(fd, (int) (250 * activity.getResources().getDisplayMetrics().scaledDensity), (int) (250 * activity.getResources().getDisplayMetrics().scaledDensity));
                        imageBmp = GlideBitmapFactory.decodeFileDescriptor(fd, (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity), (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity));
                        pfd.close();
                    }
                } catch (Exception e) {
                    // Falls back to R.drawable.artwork at the same two sizes when opening or
                    // decoding the cover fails.
                    blurBmp = GlideBitmapFactory.decodeResourceHQ(activity.getResources(), R.drawable.artwork, (int) (250 * activity.getResources().getDisplayMetrics().scaledDensity), (int) (250 * activity.getResources().getDisplayMetrics().scaledDensity));
                    imageBmp = GlideBitmapFactory.decodeResource(activity.getResources(), R.drawable.artwork, (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity), (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity));
                    e.printStackTrace();
                }
                // Covers the case where the descriptor was null or decoding returned no bitmap;
                // both images are then replaced together, so they always come from the same
                // source.
                if (blurBmp == null) {
                    blurBmp = GlideBitmapFactory.decodeResourceHQ(activity.getResources(), R.drawable.artwork, (int) (250 * activity.getResources().getDisplayMetrics().scaledDensity), (int) (250 * activity.getResources().getDisplayMetrics().scaledDensity));
                    imageBmp = GlideBitmapFactory.decodeResource(activity.getResources(), R.drawable.artwork, (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity), (int) (100 * activity.getResources().getDisplayMetrics().scaledDensity));
                }
                // Get the palette colors
                Palette palette = Palette.from(blurBmp).clearFilters().generate();
                // Takes the first swatch that exists, in this order: muted, vibrant, dark muted,
                // light muted, dark vibrant, light vibrant.
                Palette.Swatch swatch = null;
                if (palette.getMutedSwatch() != null) {
                    swatch = palette.getMutedSwatch();
                } else if (palette.getVibrantSwatch() != null) {
                    swatch = palette.getVibrantSwatch();
                } else if (palette.getDarkMutedSwatch() != null) {
                    swatch = palette.getDarkMutedSwatch();
                } else if (palette.getLightMutedSwatch() != null) {
                    swatch = palette.getLightMutedSwatch();
                } else if (palette.getDarkVibrantSwatch() != null) {
                    swatch = palette.getDarkVibrantSwatch();
                } else if (palette.getLightVibrantSwatch() != null) {
                    swatch = palette.getLightVibrantSwatch();
                } else if (palette.getLightMutedSwatch() != null) {
                    swatch = palette.getLightMutedSwatch();
                }
                if (swatch != null) {
                    // The chosen swatch's colour is only the default: primary takes the vibrant
                    // colour if the palette has one, and accent takes the dark muted colour if
                    // present.
                    primaryColorFromAlbumArt = palette.getVibrantColor(swatch.getRgb());
                    accentColorFromAlbumArt = palette.getDarkMutedColor(swatch.getRgb());
                } else {
                    primaryColorFromAlbumArt = Color.BLACK;
                    accentColorFromAlbumArt = Color.BLACK;
                }
                // Blurring happens after the palette is built, so the colours are taken from the
                // sharp 250dp image, not the blurred one.
                if(blurBmp!=null){
                    blurBmp = BlurBuilder.blur(activity, blurBmp);
                }
                // Both updates are queued on the main thread; setcolors runs in the second one
                // because it touches the toolbar, fab and window.
                albumArt.post(new Runnable() {
                    @Override
                    public void run() {
                        albumArt.setImageBitmap(imageBmp);
                    }
                });
                backgroundImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        //Desired changes in the UI after Bitmap has been set
                        setcolors(primaryColorFromAlbumArt,accentColorFromAlbumArt);
                        backgroundImageView.setImageBitmap(blurBmp);
                    }
                });
            }
        };
        // onCreateView returns without waiting, so the header first shows the theme colours and
        // the decoded images appear later.
        Thread t = new Thread(r);
        t.start();
        toolbar.setNavigationIcon(ContextCompat.getDrawable(getActivity(),R.drawable.ic_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        albumName.setText(getArguments().getString("ALBUM_NAME"));
        artistName.setText(getArguments().getString("ARTIST_NAME"));
        // The adapter receives both parallel lists, so a row index refers to the same track in
        // each.
        AlbumSongAdapter albumAdt = new AlbumSongAdapter(albumsongs,songs,getActivity());
        RecyclerView.LayoutManager mLayoutManager=new LinearLayoutManager(getActivity());
        albumsongView.setLayoutManager(mLayoutManager);
        albumsongView.setAdapter(albumAdt);
        return rootView;
    }

    /**
     * Rebuilds albumsongs and songs from MediaStore, keeping only entries flagged as music; any
     * exception is printed and leaves whatever rows were already added.
     */
    public void getSongList(long AlbumID) {
        albumsongs.clear();
        albumsongs.trimToSize();
        songs.clear();
        songs.trimToSize();
        String selection=MediaStore.Audio.Media.IS_MUSIC+" != 0";
        // An id of zero or less applies no album filter, so every music track on the device is
        // listed.
        if(AlbumID > 0){
            selection += " and " + MediaStore.Audio.Media.ALBUM_ID + " = " + AlbumID;
        }
        // The cursor is read by position below, so this order fixes the column indexes; DURATION
        // appears twice, read as text at index 2 and as an int at index 9.
        String[] projection = new String[] {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DURATION};
        Context context = getActivity();
        ContentResolver musicResolver = context.getContentResolver();
        Cursor musicCursor = null;
        try {
            // Rows are ordered by track number using localized collation.
            musicCursor = musicResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Audio.Media.TRACK +" COLLATE LOCALIZED ASC");
            if(musicCursor!=null && musicCursor.moveToFirst()){
                //get columns
                int titleColumn = 0;
                int trackColumn = 1;
                int durationTextColumn = 2;
                int pathColumn  = 3;
                int songUriColumn = 4;
                int artistColumn = 5;
                int albumArtUriColumn = 6;
                int albumNameColumn = 7;
                int dateAddedColumn = 8;
                int durationColumn = 9;
                //add songs
                while (musicCursor.isAfterLast() == false) {
                    String thisName= musicCursor.getString(titleColumn);
                    String thisTrack=musicCursor.getString(trackColumn);
                    String thisDuration= musicCursor.getString(durationTextColumn);
                    String thisPath = musicCursor.getString(pathColumn);
                    long thisSongUri = musicCursor.getLong(songUriColumn);
                    String thisArtistName = musicCursor.getString(artistColumn);
                    String thisAlbumArt = musicCursor.getString(albumArtUriColumn);
                    String thisAlbum = musicCursor.getString(albumNameColumn);
                    int thisDateAdded = musicCursor.getInt(dateAddedColumn);
                    int thisLength = musicCursor.getInt(durationColumn);
                    albumsongs.add(new AlbumSong(thisTrack, thisName,thisDuration, thisPath));
                    songs.add(new Song(thisSongUri,thisName,thisArtistName
                            ,thisAlbumArt,thisPath,thisAlbum,thisDateAdded,thisLength));
                    musicCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the loop finished or threw.
            if (musicCursor != null) {
                musicCursor.close();
            }
        }
    }

    /**
     * Colours the fab, the collapsing header and its scrims, and the toolbar, using contrast
     * colours for icons; on Lollipop and above it also animates the status bar and navigation bar.
     */
    public void setcolors(int bgColor, int contrastColor) {
        fab.setColorFilter(Utils.ContrastColor(contrastColor));
        clt.setBackgroundColor(bgColor);
        clt.setStatusBarScrimColor(bgColor);
        clt.setContentScrimColor(bgColor);
        fab.setBackgroundColor(contrastColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(contrastColor));
        Utils.colorizeToolbar(toolbar, Utils.ContrastColor(bgColor),getActivity());
        // Darkens the background by scaling HSV value by 0.9; for example, a value of 1.0 becomes
        // 0.9, giving a slightly darker bar colour.
        float[] hsv = new float[3];
        Color.colorToHSV(bgColor, hsv);
        hsv[2] *= 0.9f;
        int statNavColor=Color.HSVToColor(hsv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator anim = new ValueAnimator();
            // Always starts from the app's primary colour and blends through ARGB over 500 ms to
            // the darkened colour, even on the second call.
            anim.setIntValues(MainActivity.colorPrimary, statNavColor);
            anim.setEvaluator(new ArgbEvaluator());
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ((MainActivity)getActivity()).window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            ((MainActivity)getActivity()).window.setStatusBarColor((Integer) valueAnimator.getAnimatedValue());
                            // The navigation bar follows the animated colour only when the
                            // app-wide flag is set; otherwise it is held black.
                            if(MainActivity.isNavigationBarColored){
                                ((MainActivity)getActivity()).window.setNavigationBarColor((Integer) valueAnimator.getAnimatedValue());
                            }else {
                                ((MainActivity)getActivity()).window.setNavigationBarColor(Color.BLACK);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // When the animation ends, MainActivity is told to read back the current bar colours;
            // errors are printed, for example when the fragment is no longer attached.
            anim.addListener(new AnimatorListenerAdapter(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        ((MainActivity) getActivity()).getCurrentStatusBarNavigationBarColor();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * Returns the same list the fragment fills, not a copy.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }

    /**
     * Hands both bitmaps to GlideBitmapPool for reuse; any exception from the pool is printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            GlideBitmapPool.putBitmap(blurBmp);
            GlideBitmapPool.putBitmap(imageBmp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Slides the header down and the list up; once the header's animation finishes, the blurred
     * background is revealed in a circle.
     */
    @Override
    public void onStart() {
        super.onStart();

        //Load entry animations
        Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
        Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
        animation1.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        animation2.setInterpolator(getActivity(), android.R.anim.accelerate_decelerate_interpolator);
        clt.startAnimation(animation1);
        albumsongView.startAnimation(animation2);
        animation1.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation arg0) {
                // The reveal is centred on the album-art view; for example, left 40 and right 340
                // give an x centre of 190, and the background becomes visible when the reveal
                // starts.
                CircularRevealAnimator.of(getActivity())
                        .duration(500)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                backgroundImageView.setVisibility(View.VISIBLE);
                            }
                        })
                        .reveal(R.id.background_fade_image, (albumArt.getLeft() + albumArt.getRight()) / 2, (albumArt.getTop() + albumArt.getBottom()) / 2);
                //cX,cY = center of the album art view
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {}
            @Override
            public void onAnimationStart(Animation arg0) {}
        });
    }
}
