/*
 * Wires the now-playing screen's views into a FragmentNowPlaying. The constructor looks up each
 * view by resource id in the inflated source view and stores it, cast to its expected type, in a
 * matching field of the target. unbind clears those same fields again. The target reference is the
 * only state: the constructor sets it once and the first unbind nulls it, so the calls must come
 * in that order and a binding can be unbound only once. Because the fields are assigned from this
 * separate class, they cannot be private in FragmentNowPlaying.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.github.ivbaranov.mfb.MaterialFavoriteButton;

import music.symphony.com.materialmusicv2.R;

/**
 * Implements ButterKnife's Unbinder, so a caller can keep this object and release every bound view
 * with one unbind call.
 */
public class FragmentNowPlaying_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is non-null from construction until the first unbind,
   * which is how unbind detects a repeated call.
   */
  private FragmentNowPlaying target;

  /**
   * Must run on the UI thread with a source view that already contains every id listed below. Each
   * lookup is required, so one missing or wrongly typed view stops binding with an exception,
   * leaving only the earlier fields assigned.
   */
  @UiThread
  public FragmentNowPlaying_ViewBinding(FragmentNowPlaying target, View source) {
    this.target = target;

    // The quoted text only labels the field in the error raised when a lookup fails. The cast type
    // is the last argument, so changing a field's type means changing that argument too.
    target.backgroundContainer = Utils.findRequiredViewAsType(source, R.id.backgroundContainer, "field 'backgroundContainer'", ViewPager.class);
    target.controlsContainer = Utils.findRequiredViewAsType(source, R.id.controlsContainer, "field 'controlsContainer'", CardView.class);
    target.controlsContainer2 = Utils.findRequiredViewAsType(source, R.id.controlsContainer2, "field 'controlsContainer2'", CardView.class);
    target.collapseNowPlaying = Utils.findRequiredViewAsType(source, R.id.collapseNowPlaying, "field 'collapseNowPlaying'", ImageButton.class);
    target.openEqualizer = Utils.findRequiredViewAsType(source, R.id.openEqualizer, "field 'openEqualizer'", ImageButton.class);
    target.favoriteButton = Utils.findRequiredViewAsType(source, R.id.favoriteButton, "field 'favoriteButton'", MaterialFavoriteButton.class);
    target.openVisualizer = Utils.findRequiredViewAsType(source, R.id.openVisualizer, "field 'openVisualizer'", ImageButton.class);
    target.editSongInfo = Utils.findRequiredViewAsType(source, R.id.editSongInfo, "field 'editSongInfo'", ImageButton.class);
    target.openLyrics = Utils.findRequiredViewAsType(source, R.id.openLyrics, "field 'openLyrics'", ImageButton.class);
    target.lyricsText = Utils.findRequiredViewAsType(source, R.id.lyricsText, "field 'lyricsText'", TextView.class);
    target.lyricsLoadingPBarLayout = Utils.findRequiredViewAsType(source, R.id.lyricsLoadingPBarLayout, "field 'lyricsLoadingPBarLayout'", RelativeLayout.class);
    target.buttonsContainerLyrics = Utils.findRequiredViewAsType(source, R.id.buttonsContainerLyrics, "field 'buttonsContainerLyrics'", RelativeLayout.class);
    target.searchLyrics = Utils.findRequiredViewAsType(source, R.id.searchLyrics, "field 'searchLyrics'", Button.class);
    target.addLyrics = Utils.findRequiredViewAsType(source, R.id.addLyrics, "field 'addLyrics'", Button.class);
    target.trackName = Utils.findRequiredViewAsType(source, R.id.trackName, "field 'trackName'", TextView.class);
    target.trackArtist = Utils.findRequiredViewAsType(source, R.id.trackArtist, "field 'trackArtist'", TextView.class);
    // Layout ids here use underscores while the field names are camel case, so renaming either
    // side means updating this line by hand.
    target.playPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPause'", ImageButton.class);
    target.shuffle = Utils.findRequiredViewAsType(source, R.id.shuffle, "field 'shuffle'", ImageButton.class);
    target.playPrev = Utils.findRequiredViewAsType(source, R.id.play_prev, "field 'playPrev'", ImageButton.class);
    target.playNext = Utils.findRequiredViewAsType(source, R.id.play_next, "field 'playNext'", ImageButton.class);
    target.repeat = Utils.findRequiredViewAsType(source, R.id.repeat, "field 'repeat'", ImageButton.class);
    target.repeatCurrentSwitcher = Utils.findRequiredViewAsType(source, R.id.repeat_current_switcher, "field 'repeatCurrentSwitcher'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    target.revealColorView = Utils.findRequiredViewAsType(source, R.id.revealColorView, "field 'revealColorView'", RelativeLayout.class);
    target.lapsedTime = Utils.findRequiredViewAsType(source, R.id.lapsedTime, "field 'lapsedTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.totalTime, "field 'totalTime'", TextView.class);
    target.lapsedTracks = Utils.findRequiredViewAsType(source, R.id.lapsedTracks, "field 'lapsedTracks'", TextView.class);
    target.openQueue = Utils.findRequiredViewAsType(source, R.id.openQueue, "field 'openQueue'", TextView.class);
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.visualizerView, "field 'visualizerView'", GLAudioVisualizationView.class);
    target.trackShowerPrevNext = Utils.findRequiredViewAsType(source, R.id.trackShowerPrevNext, "field 'trackShowerPrevNext'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentNowPlaying target = this.target;
    // A second unbind finds the reference already null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment stops holding the old
    // view hierarchy. A field added to the constructor needs a matching line in this list.
    target.backgroundContainer = null;
    target.controlsContainer = null;
    target.controlsContainer2 = null;
    target.collapseNowPlaying = null;
    target.openEqualizer = null;
    target.favoriteButton = null;
    target.openVisualizer = null;
    target.editSongInfo = null;
    target.openLyrics = null;
    target.lyricsText = null;
    target.lyricsLoadingPBarLayout = null;
    target.buttonsContainerLyrics = null;
    target.searchLyrics = null;
    target.addLyrics = null;
    target.trackName = null;
    target.trackArtist = null;
    target.playPause = null;
    target.shuffle = null;
    target.playPrev = null;
    target.playNext = null;
    target.repeat = null;
    target.repeatCurrentSwitcher = null;
    target.seekBar = null;
    target.revealColorView = null;
    target.lapsedTime = null;
    target.totalTime = null;
    target.lapsedTracks = null;
    target.openQueue = null;
    target.visualizerView = null;
    target.trackShowerPrevNext = null;
  }
}
