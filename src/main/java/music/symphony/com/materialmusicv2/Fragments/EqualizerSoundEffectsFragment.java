package music.symphony.com.materialmusicv2.Fragments;

/**
 * The in-app audio effects screen: the equalizer and the sound effects.
 */
public class EqualizerSoundEffectsFragment extends TabsFragment {

    public EqualizerFragment equalizerFragment = new EqualizerFragment();

    public EqualizerSoundEffectsFragment() {
        addPage(equalizerFragment, "EQUALIZER");
        addPage(new SoundEffectsFragment(), "SOUND EFFECTS");
    }

    @Override
    protected String getTitle() {
        return "Equalizer";
    }
}
