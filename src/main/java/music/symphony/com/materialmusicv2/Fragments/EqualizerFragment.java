/*
 * Shows a five-band equalizer driving the equalizer object held by MainActivity's musicService,
 * with a switch to turn it on and off and a spinner of presets. onCreateView labels each band with
 * its center frequency, maps each band level onto a seek bar that starts at zero, attaches the
 * listeners, themes the views and finally restores the saved preset position. Each slider change
 * writes its level to the equalizer and to AppPreferences. Choosing a preset moves the sliders,
 * which runs those same slider listeners. Spinner position 0 stands for no preset, and a drag by
 * the user resets the spinner to it.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.CustomViews.CustomColorSwitchCompat;
import music.symphony.com.materialmusicv2.R;

import net.grandcentrix.tray.AppPreferences;

public class EqualizerFragment extends Fragment {
    @BindView(R.id.band1)
    public SeekBar band1;
    @BindView(R.id.band2)
    public SeekBar band2;
    @BindView(R.id.band3)
    public SeekBar band3;
    @BindView(R.id.band4)
    public SeekBar band4;
    @BindView(R.id.band5)
    public SeekBar band5;
    @BindView(R.id.freq1)
    TextView freq1;
    @BindView(R.id.freq2)
    TextView freq2;
    @BindView(R.id.freq3)
    TextView freq3;
    @BindView(R.id.freq4)
    TextView freq4;
    @BindView(R.id.freq5)
    TextView freq5;
    @BindView(R.id.presets)
    public Spinner spinner;
    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.switchWidget)
    CustomColorSwitchCompat switchCompat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.equalizer_layout, container, false);

        ButterKnife.bind(this, rootView);

        // The value is divided by 1000 first, and if the result is at least 1000 the label is in
        // kHz, otherwise in Hz. For 3600000 the first division gives 3600, so the label is 3600000
        // / 1000000 = "3kHz", with integer division dropping the .6. For 60000 it gives "60Hz".
        if (MainActivity.freqParam1 / 1000 >= 1000) {
            freq1.setText(Integer.toString(MainActivity.freqParam1 / 1000000) + "kHz");
        } else {
            freq1.setText(Integer.toString(MainActivity.freqParam1 / 1000) + "Hz");
        }

        if (MainActivity.freqParam2 / 1000 >= 1000) {
            freq2.setText(Integer.toString(MainActivity.freqParam2 / 1000000) + "kHz");
        } else {
            freq2.setText(Integer.toString(MainActivity.freqParam2 / 1000) + "Hz");
        }

        if (MainActivity.freqParam3 / 1000 >= 1000) {
            freq3.setText(Integer.toString(MainActivity.freqParam3 / 1000000) + "kHz");
        } else {
            freq3.setText(Integer.toString(MainActivity.freqParam3 / 1000) + "Hz");
        }

        if (MainActivity.freqParam4 / 1000 >= 1000) {
            freq4.setText(Integer.toString(MainActivity.freqParam4 / 1000000) + "kHz");
        } else {
            freq4.setText(Integer.toString(MainActivity.freqParam4 / 1000) + "Hz");
        }

        if (MainActivity.freqParam5 / 1000 >= 1000) {
            freq5.setText(Integer.toString(MainActivity.freqParam5 / 1000000) + "kHz");
        } else {
            freq5.setText(Integer.toString(MainActivity.freqParam5 / 1000) + "Hz");
        }

        // bandParams[0] serves as the lowest level and bandParams[1] as the highest. Each seek bar
        // runs from 0 to their difference, and progress p stands for level bandParams[0] + p. With
        // {-1500, 1500} a bar's max is 3000, and level 0 sits at progress 1500.
        final short[] bandParams = MainActivity.bandParams;

        // These first setProgress calls happen before any listener is attached, so they neither
        // touch the equalizer nor write preferences.
        band1.setMax(bandParams[1] - bandParams[0]);
        band1.setProgress(MainActivity.bandLevels[0] - bandParams[0]);
        band2.setMax(bandParams[1] - bandParams[0]);
        band2.setProgress(MainActivity.bandLevels[1] - bandParams[0]);
        band3.setMax(bandParams[1] - bandParams[0]);
        band3.setProgress(MainActivity.bandLevels[2] - bandParams[0]);
        band4.setMax(bandParams[1] - bandParams[0]);
        band4.setProgress(MainActivity.bandLevels[3] - bandParams[0]);
        band5.setMax(bandParams[1] - bandParams[0]);
        band5.setProgress(MainActivity.bandLevels[4] - bandParams[0]);

        // The sliders start disabled while the equalizer is off; the switch listener below turns
        // them back on.
        if (!MainActivity.isEqualizerEnabled) {
            band1.setEnabled(false);
            band2.setEnabled(false);
            band3.setEnabled(false);
            band4.setEnabled(false);
            band5.setEnabled(false);
        }

        // Band indices are zero-based: band1 drives equalizer band 0 and is saved under "band0",
        // and so on up to band5, which uses band 4 and "band4".
        band1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((MainActivity) getActivity()).musicService.equalizer.setBandLevel((short) 0, (short) (bandParams[0] + i));
                // Runs on every progress change, including those made by setProgress from the
                // preset listener, so each preset level is also saved per band.
                AppPreferences preferences = new AppPreferences(getActivity());
                preferences.put("band0", bandParams[0] + i);

                // Only a drag by the user switches the spinner to position 0; changes made in code
                // by a preset leave the chosen preset shown. Selecting 0 runs onItemSelected,
                // which for 0 only saves the position.
                if (fromUser) {
                    spinner.setSelection(0, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        band2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((MainActivity) getActivity()).musicService.equalizer.setBandLevel((short) 1, (short) (bandParams[0] + i));
                AppPreferences preferences = new AppPreferences(getActivity());
                preferences.put("band1", bandParams[0] + i);

                if (fromUser) {
                    spinner.setSelection(0, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        band3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((MainActivity) getActivity()).musicService.equalizer.setBandLevel((short) 2, (short) (bandParams[0] + i));
                AppPreferences preferences = new AppPreferences(getActivity());
                preferences.put("band2", bandParams[0] + i);

                if (fromUser) {
                    spinner.setSelection(0, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        band4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((MainActivity) getActivity()).musicService.equalizer.setBandLevel((short) 3, (short) (bandParams[0] + i));
                AppPreferences preferences = new AppPreferences(getActivity());
                preferences.put("band3", bandParams[0] + i);

                if (fromUser) {
                    spinner.setSelection(0, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        band5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((MainActivity) getActivity()).musicService.equalizer.setBandLevel((short) 4, (short) (bandParams[0] + i));
                AppPreferences preferences = new AppPreferences(getActivity());
                preferences.put("band4", bandParams[0] + i);

                if (fromUser) {
                    spinner.setSelection(0, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs before the accent colors are set on the switch, so those switch colors are applied
        // after the walk over the layout.
        themeAllViews(relativeLayout);
        switchCompat.setTextColor(MainActivity.colorAccent);
        switchCompat.setToggleOnColor(MainActivity.colorAccent);
        switchCompat.setBgOnColor(MainActivity.colorAccent);

        // Set before the listener is attached in the next step, so restoring the checked state
        // neither calls the equalizer nor rewrites "wasEqualizerOpen".
        if (MainActivity.isEqualizerEnabled) {
            switchCompat.setChecked(true);
        }

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The equalizer and all five sliders are switched on or off together, and the new
                // state is stored afterwards for either choice.
                if (isChecked) {
                    ((MainActivity) getActivity()).musicService.equalizer.setEnabled(true);
                    band1.setEnabled(true);
                    band2.setEnabled(true);
                    band3.setEnabled(true);
                    band4.setEnabled(true);
                    band5.setEnabled(true);
                } else {
                    ((MainActivity) getActivity()).musicService.equalizer.setEnabled(false);
                    band1.setEnabled(false);
                    band2.setEnabled(false);
                    band3.setEnabled(false);
                    band4.setEnabled(false);
                    band5.setEnabled(false);
                }

                AppPreferences appPreferences = new AppPreferences(getActivity());
                appPreferences.put("wasEqualizerOpen", isChecked);
            }
        });

        // Both branches list MainActivity.presetNames; the dark branch also tints the spinner
        // background white and swaps the popup background.
        ArrayAdapter<String> presetsAdapter;

        if (MainActivity.isDarkThemeEnabled) {
            presetsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item_dark, MainActivity.presetNames);
            presetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            spinner.setPopupBackgroundResource(R.drawable.spinner_dark_background);
        } else {
            presetsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MainActivity.presetNames);
            presetsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        spinner.setAdapter(presetsAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not a preset, so spinner position i applies equalizer preset i -
                // 1; for example, position 3 applies preset 2.
                if (i > 0) {
                    ((MainActivity) getActivity()).musicService.equalizer.usePreset((short) (i - 1));

                    // The levels are read back from the equalizer after usePreset so the sliders
                    // show the levels the preset left in place.
                    short[] bandLevels = new short[5];

                    // The sliders moved next belong to the equalizerFragment reached through
                    // MainActivity's equalizerSoundEffectsFragment; their onProgressChanged
                    // callbacks then reapply and save each level.
                    for (int z = 0; z < 5; z++) {
                        bandLevels[z] = ((MainActivity) getActivity()).musicService.equalizer.getBandLevel((short) z);
                    }

                    ((MainActivity) getActivity()).equalizerSoundEffectsFragment.equalizerFragment.band1.setProgress(bandLevels[0] - bandParams[0]);
                    ((MainActivity) getActivity()).equalizerSoundEffectsFragment.equalizerFragment.band2.setProgress(bandLevels[1] - bandParams[0]);
                    ((MainActivity) getActivity()).equalizerSoundEffectsFragment.equalizerFragment.band3.setProgress(bandLevels[2] - bandParams[0]);
                    ((MainActivity) getActivity()).equalizerSoundEffectsFragment.equalizerFragment.band4.setProgress(bandLevels[3] - bandParams[0]);
                    ((MainActivity) getActivity()).equalizerSoundEffectsFragment.equalizerFragment.band5.setProgress(bandLevels[4] - bandParams[0]);
                }

                // Saved for every position, 0 included, and mirrored in the static
                // MainActivity.currentPreset that the spinner is restored from when the view is
                // created again.
                AppPreferences appPreferences = new AppPreferences(getContext());
                appPreferences.put("currentPreset", i);

                MainActivity.currentPreset = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Restores the last chosen position after the selection listener is already in place.
        spinner.setSelection(MainActivity.currentPreset);

        return rootView;
    }

    /**
     * Walks the layout tree. In dark theme each TextView turns white, and every SeekBar's track
     * and thumb are tinted with the accent color. Only RelativeLayout children are descended into,
     * so views nested in other kinds of ViewGroup are left as they are.
     */
    private void themeAllViews(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);

            if (MainActivity.isDarkThemeEnabled) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.WHITE);
                }
            }

            // The recursion goes as deep as the RelativeLayouts are nested.
            if (view instanceof RelativeLayout) {
                themeAllViews((RelativeLayout) view);
            }

            if (view instanceof SeekBar) {
                ((SeekBar) view).getProgressDrawable().setColorFilter(MainActivity.colorAccent, PorterDuff.Mode.SRC_IN);
                ((SeekBar) view).getThumb().setColorFilter(MainActivity.colorAccent, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
