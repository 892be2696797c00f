/*
 * Routes playback commands from the main activity to its music service, and pushes the service's
 * state back into the mini player, the now-playing fragment and the queue list. Every method casts
 * the given Activity to MainActivity, so callers must pass that activity with its musicService and
 * fragmentNowPlaying already in place. Commands write service fields such as songPosn, shuffle,
 * stater and isShuffling, and only then call playSong, so those writes must come first. Refresh
 * methods read the title, duration and playing state back from the service. Most methods catch any
 * exception and only print it; removeSongFromList and changeNowPlayingUI let exceptions reach the
 * caller.
 */
package music.symphony.com.materialmusicv2.Controller;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.github.hendraanggrian.circularrevealanimator.CircularRevealAnimator;

import java.util.ArrayList;
import java.util.Random;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

import net.grandcentrix.tray.AppPreferences;

/**
 * Stateless holder of static helpers; everything it touches lives on MainActivity or its music
 * service, so calls from anywhere act on that one shared service.
 */
public class Controller {

    /**
     * Replaces the whole queue with songList and starts it at index pos, with shuffle turned off
     * both on the service and in the stored "wasShuffling" preference. The now-playing fragment's
     * lastposition is set before playback, so it already matches the new index. A null list throws
     * inside the try and is only printed.
     */
    public static void playSongList(Activity activity, ArrayList<Song> songList, int pos) {
        try {
            if (!songList.isEmpty()) {
                ((MainActivity) activity).musicService.shuffle = false;
                AppPreferences appPreferences = new AppPreferences(activity);
                // Persisting false here keeps the stored preference in step with the service field
                // cleared just above.
                appPreferences.put("wasShuffling", false);
                ((MainActivity) activity).fragmentNowPlaying.lastposition = pos;
                ((MainActivity) activity).musicService.setList(songList);
                ((MainActivity) activity).musicService.songPosn = pos;
                ((MainActivity) activity).musicService.playSong();
            } else {
                // An empty list leaves the current queue and playback untouched; the user only
                // sees this toast.
                Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps the current list and only jumps to index pos; the index is not range-checked here, so
     * a bad value fails in the service and is printed.
     */
    public static void playSongFromList(Activity activity, int pos) {
        try {
            ((MainActivity) activity).musicService.songPosn = pos;
            ((MainActivity) activity).musicService.playSong();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops the service only when the player is idle or paused; a playing track is left running.
     */
    public static void stopMusicServiceIfPlaying(Activity activity) {
        try {
            if (!((MainActivity) activity).musicService.player.isPlaying()) {
                ((MainActivity) activity).musicService.stopService();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves the queue entry at index from to index to, delegating the reorder to the service.
     */
    public static void changeOrderRecyclerList(Activity activity, int from, int to) {
        try {
            ((MainActivity) activity).musicService.setRecyclerList(from, to);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback, but does nothing while stater is true (shuffleAndPlay sets it on a random
     * start). When playing it pauses. When not playing, serviceDestroyed chooses between stopping
     * the service and resuming.
     */
    public static void pauseOrResumePlayBack(Activity activity, boolean serviceDestroyed) {
        try {
            if (!((MainActivity) activity).musicService.stater) {
                if (((MainActivity) activity).musicService.isPng()) {
                    ((MainActivity) activity).musicService.pausePlayer();
                } else {
                    if(serviceDestroyed) {
                        ((MainActivity) activity).musicService.stopService();
                    }
                    else {
                        ((MainActivity) activity).musicService.resumePlayer();
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * One-way resume: it acts only when stater is false and nothing is playing, so calling it
     * during playback has no effect.
     */
    public static void ResumePlayBack(Activity activity) {
        try {
            if (!((MainActivity) activity).musicService.stater) {
                if (!((MainActivity) activity).musicService.isPng()) {
                    ((MainActivity) activity).musicService.resumePlayer();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Thin pass-through; what counts as next, including shuffle and repeat handling, is decided in
     * the service.
     */
    public static void playNext(Activity activity) {
        try {
            ((MainActivity) activity).musicService.playNext();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Thin pass-through to the service's previous-track logic.
     */
    public static void playPrevious(Activity activity) {
        try {
            ((MainActivity) activity).musicService.playPrev();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Flips the service's shuffle mode; the UI alpha is updated separately through
     * updateUIForShuffle.
     */
    public static void changeShuffle(Activity activity){
        try {
            ((MainActivity) activity).musicService.changeshuffle();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps the service's repeat mode; updateUIForRepeat maps the resulting values 0, 1 and 2 onto
     * the controls.
     */
    public static void changeRepeat(Activity activity){
        try {
            ((MainActivity) activity).musicService.changerepeat();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Seeks first, then starts the service's broadcast, so the broadcast starts only after the
     * position has moved.
     */
    public static void seekToPos(Activity activity, int position){
        try {
            ((MainActivity) activity).musicService.seek(position);
            ((MainActivity) activity).musicService.startBroadcast();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends song at the end of a copy of the queue and hands that copy to setList, so the
     * service's existing list object is not changed in place.
     */
    public static void addToQueue(Activity activity, Song song){
        try {
            ArrayList<Song> temp = new ArrayList<>(((MainActivity) activity).musicService.songs);
            temp.add(song);
            ((MainActivity) activity).musicService.setList(temp);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void playThisSongNext(Activity activity, Song song){
        try {
            ArrayList<Song> temp = new ArrayList<>(((MainActivity) activity).musicService.songs);
            // Inserts right after the current song, so the current index stays valid: with
            // songPosn 2 the new song lands at index 3. When songPosn is the last index, the
            // insert index equals the size and the song is appended; a larger index throws and is
            // printed.
            temp.add(((MainActivity) activity).musicService.songPosn + 1, song);
            ((MainActivity) activity).musicService.setList(temp);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts songList at a random index (index 0 for a single song), then turns shuffle on. The
     * start index is set before setList and playSong, and shuffle is forced to false right before
     * changeshuffle, so the toggle always starts from the off state.
     */
    public static void shuffleAndPlay(Activity activity, ArrayList<Song> songList){
        try {
            if (!songList.isEmpty()) {
                if (songList.size() > 1) {
                    Random r = new Random();
                    // nextInt(n) returns 0..n-1. With 5 songs, n is 5, so the start index is 0..4.
                    // The random branch also sets stater, which blocks pause/resume and
                    // page-driven playback elsewhere in this class.
                    int randomPos = r.nextInt(songList.size());
                    ((MainActivity) activity).musicService.setSong(randomPos);
                    ((MainActivity) activity).musicService.stater = true;
                } else {
                    ((MainActivity) activity).musicService.setSong(0);
                }
                ((MainActivity) activity).musicService.setList(songList);
                ((MainActivity) activity).musicService.playSong();
                ((MainActivity) activity).musicService.shuffle = false;
                ((MainActivity) activity).musicService.changeshuffle();
            } else {

                // Empty input leaves the current queue as it is and only shows a toast.
                Toast.makeText(activity, "No songs to shuffle and play!!!", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays a one-item (or any) list from index 0 with shuffle off; unlike playSongList, it does
     * not touch the stored "wasShuffling" preference or lastposition.
     */
    public static void playSingle(Activity activity, ArrayList<Song> single) {
        try {
            ((MainActivity) activity).musicService.setList(single);
            ((MainActivity) activity).musicService.shuffle = false;
            ((MainActivity) activity).musicService.setSong(0);
            ((MainActivity) activity).musicService.playSong();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Jumps to index to in the current list and plays it; no range check here.
     */
    public static void setSongAndPlay(Activity activity, int to){
        try {
            ((MainActivity)activity).musicService.setSong(to);
            ((MainActivity) activity).musicService.playSong();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a page change in the now-playing pager. While isShuffling is set, the event is
     * swallowed and the flag cleared, so exactly one page event is ignored. Otherwise, when stater
     * is false and the service's index differs from position, the service plays currPos, not
     * position, and the fragment remembers position as lastposition.
     */
    public static void pageSelected(Activity activity, int position, int currPos) {
        try {
            if (!((MainActivity) activity).musicService.isShuffling) {
                if (!((MainActivity) activity).musicService.stater) {
                    if (((MainActivity) activity).musicService.getsongPosn() != position) {
                        ((MainActivity) activity).musicService.songPosn = currPos;
                        ((MainActivity) activity).fragmentNowPlaying.lastposition = position;
                        ((MainActivity) activity).musicService.playSong();
                    }
                }
            } else {
                ((MainActivity) activity).musicService.isShuffling = false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the queue entry at pos from songs, and the same object from ssongs, then fixes
     * songPosn. There is no outer try, so an out-of-range pos throws to the caller before any
     * state is changed.
     */
    public static void removeSongFromList(Activity activity, int pos) {

        Song tempSong = ((MainActivity) activity).musicService.songs.remove(pos);
        // Matches by reference (==), not equals, and removes only the first hit, so an equal but
        // distinct Song object in ssongs stays.
        for(int i = 0;i < ((MainActivity) activity).musicService.ssongs.size();i ++){
            Song curSong = ((MainActivity) activity).musicService.ssongs.get(i);
            if(curSong == tempSong){
                ((MainActivity) activity).musicService.ssongs.remove(i);
                break;
            }
        }
        // An entry before the current song shifts the current song down by one, so the index
        // follows it: songPosn 5 and pos 2 give 4, and the same song keeps playing without a
        // restart.
        if(pos < ((MainActivity) activity).musicService.songPosn){
            ((MainActivity) activity).musicService.songPosn --;
            ((MainActivity) activity).fragmentNowPlaying.setSongs(new ArrayList<>(((MainActivity) activity).musicService.songs), ((MainActivity) activity).musicService.songPosn);
        }
        else if(pos == ((MainActivity) activity).musicService.songs.size() ){
            // Reached only when the removed entry was the last one, because the list has already
            // shrunk and its size now equals pos. If it was the current one, play goes to the first.
            if(pos == ((MainActivity) activity).musicService.songPosn) {
                ((MainActivity) activity).musicService.songPosn = 0;
                ((MainActivity) activity).musicService.playSong();
            }
            else {
                ((MainActivity) activity).fragmentNowPlaying.setSongs(new ArrayList<>(((MainActivity) activity).musicService.songs), ((MainActivity) activity).musicService.songPosn);
            }
        }
        else {
            ((MainActivity) activity).fragmentNowPlaying.setSongs(new ArrayList<>(((MainActivity) activity).musicService.songs), ((MainActivity) activity).musicService.songPosn);
        }

        // Rewrites both saved queues off the main thread: each helper is cleared first and then
        // given the whole current list, so the stored tables hold only this queue, not an
        // accumulation. Failures are printed inside the task.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity) activity).musicService.lastQueueWShuffleHelper.deleteAll();
                    ((MainActivity) activity).musicService.lastQueueWShuffleHelper.insertSongList(((MainActivity) activity).musicService.songs);

                    ((MainActivity) activity).musicService.lastQueueWOShuffleHelper.deleteAll();
                    ((MainActivity) activity).musicService.lastQueueWOShuffleHelper.insertSongList(((MainActivity) activity).musicService.ssongs);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gives the fragment a fresh copy of the queue together with the current index.
     */
    public static void setNowPlayingBackgroundAdapter(Activity activity) {
        try {
            ((MainActivity) activity).fragmentNowPlaying.setSongs(new ArrayList<Song>(((MainActivity) activity).musicService.songs), ((MainActivity) activity).musicService.songPosn);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the current song to the playlist named "Favorites" unless its data path is already in
     * it, so repeated calls do not add duplicates. The song ID is narrowed to int before it is
     * passed on.
     */
    public static void addToFavorites(Activity activity) {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            if (!Utils.isInPlaylist(Utils.getPlaylistId(activity.getContentResolver(), "Favorites"), ((MainActivity) activity).musicService.songs.get(((MainActivity) activity).musicService.songPosn).getData(),activity))
                ((MainActivity) activity).musicService.addToPlaylist(contentResolver, (int) ((MainActivity) activity).musicService.songs.get(((MainActivity) activity).musicService.songPosn).getID());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the current song's ID from the playlist without first checking that it is present.
     */
    public static void removeFromFavorites(Activity activity) {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            ((MainActivity) activity).musicService.removeFromPlaylist(contentResolver, (int) ((MainActivity) activity).musicService.songs.get(((MainActivity) activity).musicService.songPosn).getID());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the queue list so that the current index is in view.
     */
    public static void scrollRecyclerViewNowPlaying(Activity activity) {
        try {
            ((MainActivity) activity).nowPlayingQueue.scrollRecView(((MainActivity) activity).musicService.songPosn);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike setNowPlayingBackgroundAdapter, it passes the service's own list object, not a copy,
     * to both the fragment and the queue view.
     */
    public static void renewNowPlayingBackgroundAndRecyclerViewAdapter(Activity activity) {
        try {
            ((MainActivity) activity).fragmentNowPlaying.setSongs(((MainActivity) activity).musicService.songs, ((MainActivity) activity).musicService.songPosn);
            ((MainActivity) activity).nowPlayingQueue.setQueueList(((MainActivity) activity).musicService.songs);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full refresh after the service reports a change: titles, art, duration, play/pause icons,
     * panel height and queue scroll. If the visualizer is showing, and only when audio recording
     * is permitted, it is resumed and closed with a 500 ms reverse circular reveal. A visible
     * lyrics pane is closed by clicking its toggle.
     */
    public static void changeUIFromService(Activity activity){
    try {
        ((MainActivity) activity).ChangeNowPlaying(((MainActivity) activity).musicService.getTitle(), ((MainActivity) activity).musicService.getPath());
        if (((MainActivity) activity).fragmentNowPlaying.visualizerView.getVisibility() == View.VISIBLE) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) activity).fragmentNowPlaying.audioVisualization.onResume();
                // Integer midpoint of the view's bounds: left 100 and right 501 give 300; this is
                // the point the reverse reveal shrinks toward.
                int posX = (((MainActivity) activity).fragmentNowPlaying.visualizerView.getLeft() + ((MainActivity) activity).fragmentNowPlaying.visualizerView.getRight()) / 2;
                int posY = (((MainActivity) activity).fragmentNowPlaying.visualizerView.getTop() + ((MainActivity) activity).fragmentNowPlaying.visualizerView.getBottom()) / 2;

                CircularRevealAnimator.of(activity).duration(500).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ((MainActivity) activity).fragmentNowPlaying.visualizerView.setVisibility(View.INVISIBLE);
                    }
                }).reverse(R.id.visualizerView, posX, posY);
            }
        }
        // Closes lyrics by simulating the button tap, so whatever that button's handler does runs
        // here too.
        if (((MainActivity) activity).fragmentNowPlaying.lyricsText.getVisibility() == View.VISIBLE)
            ((MainActivity) activity).fragmentNowPlaying.openLyrics.callOnClick();

        ((MainActivity) activity).fragmentNowPlaying.changeNowPlaying(((MainActivity) activity).musicService.getTitle(), ((MainActivity) activity).musicService.getArtist(), ((MainActivity) activity).musicService.getPath(), ((MainActivity) activity).musicService.getSongs().get(((MainActivity) activity).musicService.getsongPosn()).getArt());
        ((MainActivity) activity).equalizer.stopBars();
        // Pins the mini-player panel at 56 scaled units; with scaledDensity 2.0 that is 112 px.
        // The comparison is done in float, and the setter truncates to int.
        if (((MainActivity) activity).nowPlayingPanel.getPanelHeight() != 56 * activity.getResources().getDisplayMetrics().scaledDensity)
            ((MainActivity) activity).nowPlayingPanel.setPanelHeight((int) (56 * activity.getResources().getDisplayMetrics().scaledDensity));
        // One duration value sets the maximum of both progress bars and the total-time label, so
        // all three stay in the same units.
        int ttime = ((MainActivity) activity).musicService.getDur();
        ((MainActivity) activity).fragmentNowPlaying.lastposition = ((MainActivity) activity).musicService.songPosn;
        ((MainActivity) activity).progressBar.setMax(ttime);
        ((MainActivity) activity).fragmentNowPlaying.seekBar.setMax(ttime);
        ((MainActivity) activity).fragmentNowPlaying.setTotalTime(ttime);
        // The equalizer was stopped above, so it only animates again when the service reports it
        // is playing.
        if (((MainActivity) activity).musicService.isPng()) {
            ((MainActivity) activity).equalizer.animateBars();
            ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_pause);
            ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_pause);
        } else {
            ((MainActivity) activity).equalizer.stopBars();
            ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_play);
            ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_play);
        }
        ((MainActivity) activity).fragmentNowPlaying.playPause.setVisibility(View.VISIBLE);
        if (((MainActivity) activity).queuePanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
            scrollRecyclerViewNowPlaying(activity);
    }
        catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Refresh for the moment before playback begins: both progress bars go to 0 and both buttons
     * show the play icon, whatever state the service was in. Duration and the pause icon are left
     * to changeUIAfterStartingPlayBack.
     */
    public static void changeUIBeforeStartingPlayBack(Activity activity){
    try {
        ((MainActivity) activity).ChangeNowPlaying(((MainActivity) activity).musicService.getTitle(), ((MainActivity) activity).musicService.getPath());
        ((MainActivity) activity).progressBar.setProgress(0);
        ((MainActivity) activity).fragmentNowPlaying.seekBar.setProgress(0);
        if (((MainActivity) activity).fragmentNowPlaying.visualizerView.getVisibility() == View.VISIBLE) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) activity).fragmentNowPlaying.audioVisualization.onResume();
                int posX = (((MainActivity) activity).fragmentNowPlaying.visualizerView.getLeft() + ((MainActivity) activity).fragmentNowPlaying.visualizerView.getRight()) / 2;
                int posY = (((MainActivity) activity).fragmentNowPlaying.visualizerView.getTop() + ((MainActivity) activity).fragmentNowPlaying.visualizerView.getBottom()) / 2;

                CircularRevealAnimator.of(activity).duration(500).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ((MainActivity) activity).fragmentNowPlaying.visualizerView.setVisibility(View.INVISIBLE);
                    }
                }).reverse(R.id.visualizerView, posX, posY);
            }
        }
        if (((MainActivity) activity).fragmentNowPlaying.lyricsText.getVisibility() == View.VISIBLE)
            ((MainActivity) activity).fragmentNowPlaying.openLyrics.callOnClick();
        ((MainActivity) activity).fragmentNowPlaying.changeNowPlaying(((MainActivity) activity).musicService.getTitle(), ((MainActivity) activity).musicService.getArtist(), ((MainActivity) activity).musicService.getPath(), ((MainActivity) activity).musicService.getSongs().get(((MainActivity) activity).musicService.getsongPosn()).getArt());
        ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_play);
        ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_play);
        // Same 56-unit panel height rule as in changeUIFromService.
        if (((MainActivity) activity).nowPlayingPanel.getPanelHeight() != 56 * activity.getResources().getDisplayMetrics().scaledDensity)
            ((MainActivity) activity).nowPlayingPanel.setPanelHeight((int) (56 * activity.getResources().getDisplayMetrics().scaledDensity));
        // Nested try, so an equalizer failure is printed here rather than by the outer handler.
        try {
            ((MainActivity) activity).equalizer.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
        catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Second half of a track start: reads the duration and playing state from the service, sets
     * both bars' maximum, the total time and the icons, and syncs the equalizer in its own try.
     */
    public static void changeUIAfterStartingPlayBack(Activity activity){
    try {
        int ttime = ((MainActivity) activity).musicService.getDur();
        ((MainActivity) activity).fragmentNowPlaying.lastposition = ((MainActivity) activity).musicService.songPosn;
        ((MainActivity) activity).progressBar.setMax(ttime);
        ((MainActivity) activity).fragmentNowPlaying.seekBar.setMax(ttime);
        ((MainActivity) activity).fragmentNowPlaying.setTotalTime(ttime);
        if (((MainActivity) activity).musicService.isPng()) {
            ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_pause);
            ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_pause);
        } else {
            ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_play);
            ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_play);
        }
        ((MainActivity) activity).fragmentNowPlaying.playPause.setVisibility(View.VISIBLE);
        // Auto-scrolls the queue only while its panel is collapsed, so an open queue is not
        // scrolled under the user.
        if (((MainActivity) activity).queuePanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED)
            scrollRecyclerViewNowPlaying(activity);
        try {
            if (((MainActivity) activity).musicService.isPng())
                ((MainActivity) activity).equalizer.animateBars();
            else
                ((MainActivity) activity).equalizer.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Progress tick: updates both bars, the previous/next hint, the sleep timer and the pager
     * position. A pending external selection is played from index 0 on the next tick, and its flag
     * cleared. There is no try, so exceptions reach the caller.
     */
    public static void changeNowPlayingUI(Activity activity, int curPos, int songPosn, int size, int totaltime, String previousSong, String nextSong) {
        if(((MainActivity) activity).isSongSelectedFromExternalSource){
            playSongList(activity, ((MainActivity) activity).songsSelectedFromExternalSource, 0);
            ((MainActivity) activity).isSongSelectedFromExternalSource = false;
        }

        ((MainActivity) activity).fragmentNowPlaying.seekBar.setProgress(curPos);
        // The hint shows only when the activity enables it; otherwise it is blanked on every tick.
        if (((MainActivity) activity).isPreviousNextOnNowPlayingNeeded) {
            // Past the first 10000 units, the next-song hint shows within the last 20000. With
            // totaltime 180000, 170000 is at least 160000, so the next song shows; 100000 shows
            // nothing.
            if (!(curPos <= 10000)) {
                if (curPos >= totaltime - 20000) {
                    // The next hint needs songPosn below the size argument; otherwise the label is
                    // cleared.
                    if (songPosn < size)
                        ((MainActivity) activity).fragmentNowPlaying.trackShowerPrevNext.setText("Next Song -> " + nextSong);
                    else
                        ((MainActivity) activity).fragmentNowPlaying.trackShowerPrevNext.setText("");
                } else {
                    ((MainActivity) activity).fragmentNowPlaying.trackShowerPrevNext.setText("");
                }
            } else {
                // Within the first 10000 units the previous song is named, except at index 0.
                if (songPosn > 0)
                    ((MainActivity) activity).fragmentNowPlaying.trackShowerPrevNext.setText("Prev Song -> " + previousSong);
                else
                    ((MainActivity) activity).fragmentNowPlaying.trackShowerPrevNext.setText("");
            }
        } else {
            ((MainActivity) activity).fragmentNowPlaying.trackShowerPrevNext.setText("");
        }
        // Each tick takes 500 from the static sleepTime: starting at 1000, the second tick reaches
        // 0, which stops the service and switches the timer off.
        if (MainActivity.isTimerOn) {
            MainActivity.sleepTime -= 500;
            if (MainActivity.sleepTime <= 0) {
                ((MainActivity) activity).musicService.stopService();
                MainActivity.isTimerOn = false;
            }
        }
        ((MainActivity) activity).progressBar.setSecondaryProgress(totaltime);
        ((MainActivity) activity).progressBar.setProgress(curPos);

        // When the pager shows a page other than songPosn and no change is flagged, it is scrolled
        // back to lastposition. Otherwise isSongChanging is cleared, so the flag suppresses this
        // correction at most once.
        if (!(songPosn == ((MainActivity) activity).fragmentNowPlaying.backgroundContainer.getCurrentItem()) && !((MainActivity) activity).fragmentNowPlaying.isSongChanging) {
            ((MainActivity) activity).fragmentNowPlaying.scrollTo(((MainActivity) activity).fragmentNowPlaying.lastposition);
        } else {
            ((MainActivity) activity).fragmentNowPlaying.isSongChanging = false;
        }
    }

    /**
     * The level is narrowed to short, so values above 32767 wrap: 70000 becomes 4464. Android's
     * BassBoost takes strengths from 0 to 1000.
     */
    public static void changeBass(Activity activity, int bassLevel){
        try {
            ((MainActivity) activity).musicService.bassBoost.setStrength((short) bassLevel);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same short narrowing as changeBass, applied to the virtualizer's strength.
     */
    public static void changeVirtualizer(Activity activity, int virtualLevel){
        try {
            ((MainActivity) activity).musicService.virtualizer.setStrength((short) virtualLevel);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repeat mode 0 dims the repeat button, 1 shows it fully with the repeat-current marker
     * hidden, and 2 also shows the marker. Any other value leaves the repeat controls unchanged;
     * shuffle is dimmed to 0.5 when off.
     */
    public static void updateUIForRepeatAndShuffle(Activity activity, boolean isShuffling, int repeatMode){
        try {
            if(repeatMode == 0){
                ((MainActivity) activity).fragmentNowPlaying.repeatCurrentSwitcher.setVisibility(View.GONE);
                ((MainActivity) activity).fragmentNowPlaying.repeat.setAlpha(0.5f);
            }
            else if(repeatMode == 1){
                ((MainActivity) activity).fragmentNowPlaying.repeatCurrentSwitcher.setVisibility(View.GONE);
                ((MainActivity) activity).fragmentNowPlaying.repeat.setAlpha(1f);
            }
            else if(repeatMode == 2){
                ((MainActivity) activity).fragmentNowPlaying.repeatCurrentSwitcher.setVisibility(View.VISIBLE);
                ((MainActivity) activity).fragmentNowPlaying.repeat.setAlpha(1f);
            }

            if(isShuffling){
                ((MainActivity) activity).fragmentNowPlaying.shuffle.setAlpha(1f);
            }
            else {
                ((MainActivity) activity).fragmentNowPlaying.shuffle.setAlpha(0.5f);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as updateUIForRepeatAndShuffle, with separate ifs; the values exclude each
     * other, so at most one branch runs.
     */
    public static void updateUIForRepeat(Activity activity, int repeatMode){
        try {
            if(repeatMode == 0){
                ((MainActivity) activity).fragmentNowPlaying.repeatCurrentSwitcher.setVisibility(View.GONE);
                ((MainActivity) activity).fragmentNowPlaying.repeat.setAlpha(0.5f);
            }
            if(repeatMode == 1){
                ((MainActivity) activity).fragmentNowPlaying.repeatCurrentSwitcher.setVisibility(View.GONE);
                ((MainActivity) activity).fragmentNowPlaying.repeat.setAlpha(1f);
            }
            if(repeatMode == 2){
                ((MainActivity) activity).fragmentNowPlaying.repeatCurrentSwitcher.setVisibility(View.VISIBLE);
                ((MainActivity) activity).fragmentNowPlaying.repeat.setAlpha(1f);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full alpha marks shuffle as on; 0.5 marks it off.
     */
    public static void updateUIForShuffle(Activity activity, boolean isShuffling){
        try {
            if(isShuffling){
                ((MainActivity) activity).fragmentNowPlaying.shuffle.setAlpha(1f);
            }
            else {
                ((MainActivity) activity).fragmentNowPlaying.shuffle.setAlpha(0.5f);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Paused state shows the play icon, the action now available, on both buttons and stops the
     * equalizer bars.
     */
    public static void updateUIToPause(Activity activity){
        try {
            ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_play);
            ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_play);
            ((MainActivity) activity).equalizer.stopBars();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Playing state shows the pause icon on both buttons and restarts the equalizer animation.
     */
    public static void updateUIToResume(Activity activity){
        try{
            ((MainActivity) activity).playPause.setImageResource(R.drawable.ic_pause);
            ((MainActivity) activity).fragmentNowPlaying.playPause.setImageResource(R.drawable.ic_pause);
            ((MainActivity) activity).equalizer.animateBars();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
