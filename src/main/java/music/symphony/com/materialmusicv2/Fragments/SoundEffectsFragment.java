/*
 * Builds a sound settings screen with a music-volume seek bar, plus a seek bar and an on/off
 * switch for each of bass boost and virtualizer. Each control starts from static state in
 * MainActivity or from the current stream volume. The bass and virtualizer bars run from 0 to 100
 * and are scaled by ten before being passed to Controller and stored in preferences. The switches
 * turn the effects on or off on the activity's music service and enable the matching bar. A
 * settings observer is registered while the view exists and removed in onDestroyView, and it pulls
 * volume changes made elsewhere back into the volume bar.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.CustomViews.CustomColorSwitchCompat;
import music.symphony.com.materialmusicv2.R;

import net.grandcentrix.tray.AppPreferences;

public class SoundEffectsFragment extends Fragment {

    @BindView(R.id.bass) SeekBar bass;
    @BindView(R.id.virtualizer) SeekBar virtualizer;
    @BindView(R.id.switchWidget1) CustomColorSwitchCompat switchCompat;
    @BindView(R.id.switchWidget2) CustomColorSwitchCompat switchCompat2;
    @BindView(R.id.relativeLayout) RelativeLayout relativeLayout;
    @BindView(R.id.volume) SeekBar volume;

    /**
     * Set in onCreateView and read by the volume listener and the observer; it stays null if the
     * lookup below throws.
     */
    AudioManager audioManager;
    SettingsContentObserver mSettingsContentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.sound_effects_layout, container, false);
        // Must run before any bound field is touched, since it fills every @BindView field from
        // rootView.
        ButterKnife.bind(this, rootView);

        // The Handler is bound to the thread running onCreateView, which is the main thread, so
        // onChange may update the seek bar directly.
        mSettingsContentObserver = new SettingsContentObserver( new Handler() );
        try{
            // notifyForDescendants is true, so any change under system settings fires the
            // observer, not only volume changes.
            getActivity().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver );
        } catch (Exception e) {
            e.printStackTrace();
        }

            // A bar starts enabled only when its effect is on; the switch listeners keep bar and
            // effect in step afterwards.
            if(MainActivity.isBassBoostEnabled){
                bass.setEnabled(true);
            } else{
                bass.setEnabled(false);
            }
            if (MainActivity.isVirtualizerEnabled){
                virtualizer.setEnabled(true);
            } else{
                virtualizer.setEnabled(false);
            }

        bass.setMax(100);
        virtualizer.setMax(100);

        // Stored strengths are ten times the bar position, so integer division maps them back; for
        // example, bassSt 555 gives progress 55. Progress is set before the listeners are
        // attached, so restoring it neither changes the effect nor rewrites the preference.
        bass.setProgress(MainActivity.bassSt/10);
        virtualizer.setProgress(MainActivity.virSt/10);

        try {
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // The bar's range is the device's number of steps for the music stream, so each
                // progress value is a volume index.
                volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
               int  backStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volume.setProgress(backStreamVolume);

                volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Flags 0 sets the level without showing the system volume panel. The
                        // listener does not check whether the user made the change, so progress
                        // set by the observer is also written back to the stream.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
        } catch (Exception e){
            e.printStackTrace();
        }

        bass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A bar position of 37 is sent and stored as 370. The preference write runs on
                // AsyncTask's serial background executor because this callback fires repeatedly
                // while dragging.
                Controller.changeBass(getActivity(), i * 10);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppPreferences appPreferences = new AppPreferences(getActivity());
                        appPreferences.put("bassPos", i * 10);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        virtualizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same scaling as the bass bar: position times ten, saved under virPos.
                Controller.changeVirtualizer(getActivity(), i * 10);
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppPreferences appPreferences = new AppPreferences(getActivity());
                        appPreferences.put("virPos", i * 10);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Tints the bars and, in dark theme, whitens text before the switches get their own accent
        // colours below.
        themeAllViews(relativeLayout);

        switchCompat.setTextColor(MainActivity.colorAccent);
        switchCompat.setToggleOnColor(MainActivity.colorAccent);
        switchCompat.setBgOnColor(MainActivity.colorAccent);

        // Setting the checked state before attaching the listener keeps the restore from toggling
        // the service effect or rewriting the preference.
        if(MainActivity.isBassBoostEnabled){
            switchCompat.setChecked(true);
        }
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    ((MainActivity)getActivity()).musicService.bassBoost.setEnabled(true);
                    bass.setEnabled(true);
                } else{
                    ((MainActivity)getActivity()).musicService.bassBoost.setEnabled(false);
                    bass.setEnabled(false);
                }
                // Unlike the seek bar positions, this flag is written synchronously on the main
                // thread.
                new AppPreferences(getActivity()).put("wasBassBoostOpen", b);
            }
        });

        switchCompat2.setTextColor(MainActivity.colorAccent);
        switchCompat2.setToggleOnColor(MainActivity.colorAccent);
        switchCompat2.setBgOnColor(MainActivity.colorAccent);

        if(MainActivity.isVirtualizerEnabled){
            switchCompat2.setChecked(true);
        }
        switchCompat2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    ((MainActivity)getActivity()).musicService.virtualizer.setEnabled(true);
                    virtualizer.setEnabled(true);
                } else{
                    ((MainActivity)getActivity()).musicService.virtualizer.setEnabled(false);
                    virtualizer.setEnabled(false);
                }
                new AppPreferences(getActivity()).put("wasVirtualizerOpen", b);
            }
        });

        return rootView;
    }

    /**
     * Unregisters the observer registered in onCreateView, as its view goes; any failure is only
     * logged.
     */
    @Override
    public void onDestroyView() {
        try {
            getActivity().getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Visits only the direct children of v, not nested groups. In dark theme it turns TextViews
     * white, and it tints every SeekBar's track and thumb with the accent colour using SRC_IN,
     * which keeps each drawable's shape and replaces its colour.
     */
    private void themeAllViews(ViewGroup v) {
        int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = v.getChildAt(i);
            if (MainActivity.isDarkThemeEnabled) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.WHITE);
                }
            }
            if (view instanceof SeekBar) {
                ((SeekBar) view).getProgressDrawable().setColorFilter(MainActivity.colorAccent, PorterDuff.Mode.SRC_IN);
                ((SeekBar) view).getThumb().setColorFilter(MainActivity.colorAccent, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * An inner class, so that onChange can reach the fragment's volume bar and audioManager.
     */
    public class SettingsContentObserver extends ContentObserver {
        SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Re-reads the music stream level on any settings change, whatever caused it.
            volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
