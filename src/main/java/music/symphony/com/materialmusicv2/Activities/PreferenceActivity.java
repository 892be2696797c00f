/*
 * Runs the settings screen. It loads current values from an AppPreferences store into public
 * fields, themes itself through ATE from those fields, and shows a PreferenceFragment whose rows
 * read the same fields and open choice or color dialogs. Changes land in the default
 * SharedPreferences, and the activity's change listener copies each handled key into
 * AppPreferences and enables or disables dependent rows. For theme, navigation-bar or color
 * changes it also updates ATE and recreates, so onCreate reads the new values. Leaving by back
 * sends a broadcast and restarts MainActivity in a cleared task.
 */
package music.symphony.com.materialmusicv2.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.prefs.ATECheckBoxPreference;
import com.afollestad.appthemeengine.prefs.ATEColorPreference;
import com.afollestad.appthemeengine.prefs.ATEPreference;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import java.io.File;

import music.symphony.com.materialmusicv2.R;

import net.grandcentrix.tray.AppPreferences;

/**
 * Implements ColorCallback so the color dialogs opened by the fragment deliver their pick to
 * onColorSelection, and OnSharedPreferenceChangeListener so edits made by the fragment's built-in
 * rows and dialogs reach onSharedPreferenceChanged.
 */
public class PreferenceActivity extends ATEActivity implements ColorChooserDialog.ColorCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static handle on the default SharedPreferences, assigned at the very start of onCreate; the
     * colorNotification and albumLockscreen listener cases read it rather than the store passed to
     * the listener.
     */
    public static SharedPreferences sharedPrefs;
    /**
     * Static flag set by the primary or accent row just before its ColorChooserDialog opens, and
     * read in onColorSelection to decide which of the two colors the picked value replaces.
     */
    public static boolean isAccent = false;
    /**
     * Snapshot fields filled by readSettings from AppPreferences and read by the fragment; the
     * dialog callbacks overwrite some of them so that reopening a dialog preselects the new
     * choice.
     */
    public boolean colornotification;
    public boolean navigationBarcolor;
    public boolean albumLockscreen;
    public boolean blurAlbumLockscreen;
    public boolean lastfmscrobbling;
    public boolean colorFooter;
    public String  defaultNotificationColor;
    public boolean showPrevNext;
    public String  vpanimations;
    public boolean pauseOnDetach;
    public boolean useSystemEqualizer;
    public boolean disableScrollingAnimations;
    /**
     * Primary and accent colors as ARGB ints, read in readSettings and replaced in
     * onColorSelection.
     */
    public int     colorprimary;
    public int     coloraccent;
    /**
     * Status and navigation bar color, derived from colorprimary in readSettings; it stays 0 until
     * that runs.
     */
    public int     colorstatnav = 0;
    public String  defaultpage;
    public String  strdefaultgtheme;
    /**
     * Parsed from the string stored under albumGrid; a value of 1 keeps the colorFooter row
     * disabled.
     */
    public int     albumgrid;
    /**
     * Fragment added in onCreate; the listener reaches the rows it enables or disables through
     * this reference.
     */
    MyPreferenceFragment myPreferenceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so the static is ready for the listener cases that read
        // it.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Must run before ATE.config and before the fragment is created, because both read the
        // fields it fills; strdefaultgtheme would still be null at the equals call below
        // otherwise.
        readSettings();
        // Builds the ATE config under the null key, the same key getATEKey returns, so the later
        // ATE.config(this, getATEKey()) calls edit this config. The status bar and navigation bar
        // share the darkened primary held in colorstatnav.
        ATE.config(this, null)
                .coloredStatusBar(true)
                .coloredNavigationBar(navigationBarcolor)
                .accentColor(coloraccent)
                .primaryColor(colorprimary)
                .primaryColorDark(colorstatnav)
                .navigationBarColor(colorstatnav)
                .activityTheme((strdefaultgtheme.equals("Dark")) ? R.style.SettingsThemeDark : R.style.AppTheme_NoActionBar)
                .statusBarColor(colorstatnav).commit();
        // The theme is set before super.onCreate and setContentView, which Android needs for it to
        // style the window and the inflated views; the choice mirrors the activityTheme given to
        // ATE above.
        if (strdefaultgtheme.equals("Dark"))
            setTheme(R.style.SettingsThemeDark);
        else setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preference);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar's back arrow goes through onBackPressed so it also sends the broadcast and
        // restarts MainActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        myPreferenceFragment = new MyPreferenceFragment();
        // replace removes any fragment already in content_frame, such as one the system restored
        // after recreate, so the instance stored in myPreferenceFragment is the one shown.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, myPreferenceFragment).commit();
        // Registered only after the fragment reference is set, because several listener cases
        // dereference it; it is paired with the unregister in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps a destroyed instance, such as the one replaced by recreate, from
        // handling later changes.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public String getATEKey() {
        // A null key selects ATE's default config; every ATE.config call in this class passes this
        // value, so they all edit one config.
        return null;
    }

    /**
     * Runs for each key written to the default SharedPreferences, whether the write came from a
     * built-in row or from a dialog callback. Each handled key has its new value copied into
     * AppPreferences, which is the store readSettings reads, so a recreated activity sees the
     * change. Keys with no case, such as colorPrimary and colorAccent, fall through untouched. If
     * the change was a removal, the fallback given to the getter is what gets copied.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        switch (key) {

            case "defaultpage":
                new AppPreferences(getApplicationContext()).put("defaultpage", sharedPreferences.getString("defaultpage", "Albums"));

                break;
            case "gtheme":

                // Writes the new activity theme and text colors into the ATE config and calls
                // setTheme. It then copies the value and recreates, so onCreate rebuilds with it.
                // The commit has to come before recreate so the new instance finds the saved
                // config.
                Config config = ATE.config(this, getATEKey());
                if (sharedPreferences.getString("gtheme", "Light").equals("Dark")) {
                    config.activityTheme(R.style.SettingsThemeDark);
                    config.textColorPrimary(Color.WHITE);
                    config.textColorSecondary(Color.LTGRAY);
                    setTheme(R.style.SettingsThemeDark);
                } else {
                    config.activityTheme(R.style.AppTheme_NoActionBar);
                    config.textColorPrimary(Color.BLACK);
                    config.textColorSecondary(Color.DKGRAY);
                    setTheme(R.style.AppTheme_NoActionBar);
                }
                config.commit();

                new AppPreferences(getApplicationContext()).put("gtheme", sharedPreferences.getString("gtheme", "Light"));
                recreate();
                break;

            case "albumGrid":
                // Kept as a string in both stores. "1" disables the colorFooter row and any other
                // number enables it, the same rule the fragment applies in onCreate; a non-numeric
                // string would make parseInt throw NumberFormatException.
                final String albumGrid = sharedPreferences.getString("albumGrid", "1");
                new AppPreferences(getApplicationContext()).put("albumGrid", albumGrid);
                if (Integer.parseInt(albumGrid) == 1) {
                    myPreferenceFragment.colorFooter.setEnabled(false);
                } else {
                    myPreferenceFragment.colorFooter.setEnabled(true);
                }
                break;
            case "colorFooter":
                new AppPreferences(getApplicationContext()).put("colorFooter", sharedPreferences.getBoolean("colorFooter", true));
                break;
            case "useSystemEqualizer":
                new AppPreferences(getApplicationContext()).put("useSystemEqualizer", sharedPreferences.getBoolean("useSystemEqualizer", true));
                break;
            case "defaultnotificationcolor":
                new AppPreferences(getApplicationContext()).put("defaultnotificationcolor", sharedPreferences.getString("defaultnotificationcolor", "White"));
                break;
            case "disableScrollingAnimations":
                new AppPreferences(getApplicationContext()).put("disableScrollingAnimations", sharedPreferences.getBoolean("disableScrollingAnimations", false));
                break;
            case "colorNotification":
                // When notification coloring is on, the fixed default-color row does not apply, so
                // it is disabled; when it is off, the row is enabled. Any exception from reaching
                // the row is printed, and the copy below still runs.
                try {
                    if (sharedPrefs.getBoolean("colorNotification", true)) {
                        myPreferenceFragment.defaultnotificationcolor.setEnabled(false);
                    } else {
                        myPreferenceFragment.defaultnotificationcolor.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new AppPreferences(getApplicationContext()).put("colorNotification", sharedPreferences.getBoolean("colorNotification", true));
                break;
            case "colorNavigationBar":
                // The flag set on this config and the value copied below are read again after
                // recreate, where onCreate passes navigationBarcolor to coloredNavigationBar.
                Config navigationBarConfig = ATE.config(this, getATEKey());
                if (sharedPreferences.getBoolean("colorNavigationBar", true)) {
                    navigationBarConfig.coloredNavigationBar(true);
                } else {
                    navigationBarConfig.coloredNavigationBar(false);
                }

                new AppPreferences(getApplicationContext()).put("colorNavigationBar", sharedPreferences.getBoolean("colorNavigationBar", true));

                recreate();
                break;
            case "albumLockscreen":
                try {
                    // Blurring depends on album art being shown on the lockscreen, so the blur row
                    // is enabled only while albumLockscreen is on; failures are printed and the
                    // copy still runs.
                    if (sharedPrefs.getBoolean("albumLockscreen", true)) {
                        myPreferenceFragment.bluralbumLockscreen.setEnabled(true);
                    } else {
                        myPreferenceFragment.bluralbumLockscreen.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new AppPreferences(getApplicationContext()).put("albumLockscreen", sharedPreferences.getBoolean("albumLockscreen", true));
                break;
            case "bluralbumLockscreen":

                // From here down, each case only copies the value into AppPreferences; for
                // example, removing bluralbumLockscreen would copy its fallback, true.
                new AppPreferences(getApplicationContext()).put("bluralbumLockscreen", sharedPreferences.getBoolean("bluralbumLockscreen", true));
                break;

            case "isPreviousNextOnNowPlayingNeeded":

                new AppPreferences(getApplicationContext()).put("isPreviousNextOnNowPlayingNeeded", sharedPreferences.getBoolean("isPreviousNextOnNowPlayingNeeded", false));
                break;

            case "vpanimations":
                // Stored as a string, not parsed, because readSettings and the fragment also treat
                // it as a string.
                new AppPreferences(getApplicationContext()).put("vpanimations", sharedPreferences.getString("vpanimations", "1"));
                break;
            case "pauseOnDetach":

                new AppPreferences(getApplicationContext()).put("pauseOnDetach", sharedPreferences.getBoolean("pauseOnDetach", true));
                break;

            case "lastfmscrobbling":

                new AppPreferences(getApplicationContext()).put("lastfmscrobbling", sharedPreferences.getBoolean("lastfmscrobbling", true));
                break;
        }
    }

    /**
     * Sends a broadcast with this action string to any receiver registered for it. It then starts
     * MainActivity with NEW_TASK and CLEAR_TASK, which clears the existing task so MainActivity
     * starts fresh. Last, super lets the default back handling close this activity.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent("music.symphony.com.materialmusicv2.readMusicServiceSettings");
        sendBroadcast(intent);
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(launchIntent);
        super.onBackPressed();
    }

    /**
     * Receives the ARGB color picked in a ColorChooserDialog; isAccent, set by whichever row
     * opened the dialog, chooses the target. The color is written to the default
     * SharedPreferences, where the listener has no case for it, and to AppPreferences. It is also
     * kept in the field and set on the ATE config. After the commit, recreate makes onCreate read
     * it back, which also recomputes colorstatnav for a new primary.
     */
    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int color) {


        Config config = ATE.config(this, getATEKey());
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        if (isAccent) {
            prefs.remove("colorAccent");
            prefs.putInt("colorAccent", color);
            appPreferences.put("colorAccent", color);
            coloraccent = color;
            config.accentColor(color);
        } else {
            prefs.remove("colorPrimary");
            prefs.putInt("colorPrimary", color);
            appPreferences.put("colorPrimary", color);
            colorprimary = color;
            config.primaryColor(color);
        }
        // apply updates the in-memory store right away and writes to disk in the background.
        prefs.apply();

        config.commit();
        recreate();
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    /**
     * Reads every setting from AppPreferences rather than from the default SharedPreferences, so
     * the listener's copying is what carries changes into a recreated activity. The fallbacks
     * cover a first run with nothing saved; -1 as an ARGB int is opaque white. albumGrid is stored
     * as a string and parsed here, so a non-numeric value would throw.
     */
    public void readSettings() {
        AppPreferences appPreferences = new AppPreferences(getApplicationContext());
        defaultpage = appPreferences.getString("defaultpage", "Songs");
        strdefaultgtheme = appPreferences.getString("gtheme", "Light");
        albumgrid = Integer.parseInt(appPreferences.getString("albumGrid", "1"));
        colornotification = appPreferences.getBoolean("colorNotification", true);
        defaultNotificationColor = appPreferences.getString("defaultnotificationcolor", "White");
        navigationBarcolor = appPreferences.getBoolean("colorNavigationBar", true);
        colorprimary = appPreferences.getInt("colorPrimary", -1);
        coloraccent = appPreferences.getInt("colorAccent", Color.parseColor("#FFF50057"));
        albumLockscreen = appPreferences.getBoolean("albumLockscreen", true);
        blurAlbumLockscreen = appPreferences.getBoolean("bluralbumLockscreen", false);
        showPrevNext = appPreferences.getBoolean("isPreviousNextOnNowPlayingNeeded", false);
        vpanimations = appPreferences.getString("vpanimations", "1");
        pauseOnDetach = appPreferences.getBoolean("pauseOnDetach", true);
        lastfmscrobbling = appPreferences.getBoolean("lastfmscrobbling", true);
        useSystemEqualizer = appPreferences.getBoolean("useSystemEqualizer", true);
        disableScrollingAnimations = appPreferences.getBoolean("disableScrollingAnimations", false);
        colorFooter = appPreferences.getBoolean("colorFooter", true);
        // status and navigation bars use the primary color darkened by 10%
        float hsv[] = new float[3];
        // Only V (brightness) is scaled, and hue and saturation stay the same. With the white
        // fallback primary, HSV (0, 0, 1.0) becomes (0, 0, 0.9), a light grey; a black primary
        // stays black because 0 times 0.9 is 0.
        Color.colorToHSV(colorprimary, hsv);
        hsv[2] *= 0.9f;
        colorstatnav = Color.HSVToColor(hsv);
    }

    /**
     * Deletes the app-private directory named thumbnails, including the directory itself, and
     * reports whether everything went. getDir creates the directory when it is missing, so the
     * call has a directory to remove. Any exception is printed and returned as false, which the
     * clearCache row turns into its error toast.
     */
    public boolean deleteCache() {
        try {
            ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
            File cache = contextWrapper.getDir("thumbnails", Context.MODE_PRIVATE);
            return deleteDir(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works depth first: children go before their parent, because File.delete cannot remove a
     * non-empty directory. The first child that fails stops the walk with false and leaves the
     * rest in place. A null or nonexistent path returns false. If list returns null the loop
     * throws, and the catch in deleteCache turns that into false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Inflates the rows from R.xml.preference_content, keeps typed references so the activity's
     * listener can enable or disable them, and wires their click handlers. It must be attached to
     * a PreferenceActivity, because every handler casts getActivity() to it and reads its fields.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {

        /**
         * Row references found by key in onCreate; findPreference returns null for a key that is
         * not in the XML, which leaves that field null.
         */
        public ATEPreference             defaultpage, albumgrid, gtheme, vpanimations, clearCache;
        public ATEColorPreference        colorPrimary, colorAccent;
        public ATECheckBoxPreference     colorNotification, colorNavigationBar, lastfmscrobbling, albumLockscreen, bluralbumLockscreen, prevnextnowplaying, pauseondetach, usesystemeq, disableScrollingAnimations, colorFooter;
        public ATEPreference             defaultnotificationcolor;

        public MyPreferenceFragment() {

        }

        /**
         * The Context overload is called on API 23 and later and the Activity overload on older
         * versions; both only pass the call to super.
         */
        @TargetApi(23)
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The rows must be inflated before the findPreference lookups below can find them.
            addPreferencesFromResource(R.xml.preference_content);

            defaultpage = (ATEPreference) findPreference("defaultpage");
            gtheme = (ATEPreference) findPreference("gtheme");
            albumgrid = (ATEPreference) findPreference("albumGrid");
            colorNotification = (ATECheckBoxPreference) findPreference("colorNotification");
            defaultnotificationcolor = (ATEPreference) findPreference("defaultnotificationcolor");
            colorNavigationBar = (ATECheckBoxPreference) findPreference("colorNavigationBar");
            colorPrimary = (ATEColorPreference) findPreference("colorPrimary");
            colorAccent = (ATEColorPreference) findPreference("colorAccent");
            albumLockscreen = (ATECheckBoxPreference) findPreference("albumLockscreen");
            bluralbumLockscreen = (ATECheckBoxPreference) findPreference("bluralbumLockscreen");
            prevnextnowplaying = (ATECheckBoxPreference) findPreference("isPreviousNextOnNowPlayingNeeded");
            vpanimations = (ATEPreference) findPreference("vpanimations");
            pauseondetach = (ATECheckBoxPreference) findPreference("pauseOnDetach");
            lastfmscrobbling = (ATECheckBoxPreference) findPreference("lastfmscrobbling");
            usesystemeq = (ATECheckBoxPreference) findPreference("usesystemeq");
            disableScrollingAnimations = (ATECheckBoxPreference) findPreference("disableScrollingAnimations");
            clearCache = (ATEPreference) findPreference("clearCache");
            colorFooter = (ATECheckBoxPreference) findPreference("colorFooter");

            // Initial enabled states follow the same rules as the listener cases, using the
            // activity's snapshot. The default notification color row is usable only when
            // notification coloring is off, blur only when album art is on the lockscreen, and the
            // footer only when the grid value is not 1.
            if (!((PreferenceActivity) getActivity()).colornotification) {
                defaultnotificationcolor.setEnabled(true);
            } else {
                defaultnotificationcolor.setEnabled(false);
            }

            if (!((PreferenceActivity) getActivity()).albumLockscreen) {
                bluralbumLockscreen.setEnabled(false);
            } else {
                bluralbumLockscreen.setEnabled(true);
            }

            if (((PreferenceActivity) getActivity()).albumgrid == 1) {
                colorFooter.setEnabled(false);
            } else {
                colorFooter.setEnabled(true);
            }

            // Seeds each color swatch from the activity's current color so it shows before any
            // change.
            colorPrimary.setColor(((PreferenceActivity) getActivity()).colorprimary, 0);
            colorAccent.setColor(((PreferenceActivity) getActivity()).coloraccent, 0);
            // Each list dialog here follows one pattern. Find the stored value's index in a values
            // array, then open a single-choice dialog over a parallel entries array with that
            // index preselected. On a pick, write values[which] to the default SharedPreferences,
            // the activity field and AppPreferences.
            defaultnotificationcolor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final String[] values = getResources().getStringArray(R.array.DefaultNotificationColorValues);
                    // Stays -1 when the stored value is not in the array, so the dialog opens with
                    // no item selected.
                    int location = -1;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(((PreferenceActivity) getActivity()).defaultNotificationColor)) {
                            location = i;
                            break;
                        }
                    }

                    // The dialog follows the general theme and uses the accent for its buttons and
                    // radio widgets; which indexes both the entries and values arrays, so the two
                    // must keep the same order and length.
                    new MaterialDialog.Builder(getActivity())
                            .title("Default Notification Color")
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .items(R.array.DefaultNotificationColor)
                            .negativeColor(((PreferenceActivity) getActivity()).coloraccent)
                            .widgetColor(((PreferenceActivity) getActivity()).coloraccent)
                            .itemsCallbackSingleChoice(location, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    // Writing to the default SharedPreferences fires the
                                    // activity's listener for this key, which also copies the
                                    // value into AppPreferences; the direct put below writes the
                                    // same value.
                                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                    prefs.remove("defaultnotificationcolor");
                                    prefs.putString("defaultnotificationcolor", values[which]);
                                    ((PreferenceActivity) getActivity()).defaultNotificationColor = values[which];
                                    prefs.apply();
                                    AppPreferences appPreferences = new AppPreferences(getActivity());
                                    appPreferences.put("defaultnotificationcolor", values[which]);
                                    dialog.dismiss();
                                    return true;
                                }
                            })
                            .negativeText("Cancel")
                            .show();
                    // Returning false lets the preference's default click handling run as well.
                    return false;
                }
            });


            defaultpage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The activity field updated on selection is what the next opening of this
                    // dialog preselects.
                    final String[] values = getResources().getStringArray(R.array.DefaultPageValues);
                    int location = -1;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(((PreferenceActivity) getActivity()).defaultpage)) {
                            location = i;
                            break;
                        }
                    }

                    new MaterialDialog.Builder(getActivity())
                            .title("Default Page")
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .items(R.array.DefaultPageEntry)
                            .negativeColor(((PreferenceActivity) getActivity()).coloraccent)
                            .widgetColor(((PreferenceActivity) getActivity()).coloraccent)
                            .itemsCallbackSingleChoice(location, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                    prefs.remove("defaultpage");
                                    prefs.putString("defaultpage", values[which]);
                                    ((PreferenceActivity) getActivity()).defaultpage = values[which];
                                    prefs.apply();
                                    AppPreferences appPreferences = new AppPreferences(getActivity());
                                    appPreferences.put("defaultpage", values[which]);
                                    dialog.dismiss();
                                    return true;
                                }
                            })
                            .negativeText("Cancel")
                            .show();
                    return false;
                }
            });

            gtheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Besides storing the choice, the write to gtheme fires the listener's gtheme
                    // case, which commits the ATE theme and recreates the activity.
                    final String[] values = getResources().getStringArray(R.array.DefaultGThemeValues);
                    int location = -1;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(((PreferenceActivity) getActivity()).strdefaultgtheme)) {
                            location = i;
                            break;
                        }
                    }

                    new MaterialDialog.Builder(getActivity())
                            .title("General Theme")
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .items(R.array.DefaultGThemeEntry)
                            .negativeColor(((PreferenceActivity) getActivity()).coloraccent)
                            .widgetColor(((PreferenceActivity) getActivity()).coloraccent)
                            .itemsCallbackSingleChoice(location, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                    prefs.remove("gtheme");
                                    prefs.putString("gtheme", values[which]);
                                    ((PreferenceActivity) getActivity()).strdefaultgtheme = values[which];
                                    prefs.apply();
                                    AppPreferences appPreferences = new AppPreferences(getActivity());
                                    appPreferences.put("gtheme", values[which]);
                                    dialog.dismiss();
                                    return true;
                                }
                            })
                            .negativeText("Cancel")
                            .show();
                    return false;
                }
            });
            albumgrid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // albumgrid is an int, so it is turned back into a string to compare with the
                    // values, for example 2 becomes "2".
                    final String[] values = getResources().getStringArray(R.array.AlbumGridValues);
                    int location = -1;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(Integer.toString(((PreferenceActivity) getActivity()).albumgrid))) {
                            location = i;
                            break;
                        }
                    }

                    new MaterialDialog.Builder(getActivity())
                            .title("Album Grid")
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .items(R.array.AlbumGrid)
                            .negativeColor(((PreferenceActivity) getActivity()).coloraccent)
                            .widgetColor(((PreferenceActivity) getActivity()).coloraccent)
                            .itemsCallbackSingleChoice(location, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                    prefs.remove("albumGrid");
                                    // The activity field gets the parsed int, and the write fires
                                    // the listener's albumGrid case, which enables or disables the
                                    // colorFooter row.
                                    prefs.putString("albumGrid", values[which]);
                                    ((PreferenceActivity) getActivity()).albumgrid = Integer.parseInt(values[which]);
                                    prefs.apply();
                                    AppPreferences appPreferences = new AppPreferences(getActivity());
                                    appPreferences.put("albumGrid", values[which]);
                                    dialog.dismiss();
                                    return true;
                                }
                            })
                            .negativeText("Cancel")
                            .show();
                    return false;
                }
            });

            vpanimations.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The animation choice is kept as a string throughout, so the stored value is
                    // compared as it is.
                    final String[] values = getResources().getStringArray(R.array.LibraryFragmentAnimationsValues);
                    int location = -1;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i].equals(((PreferenceActivity) getActivity()).vpanimations)) {
                            location = i;
                            break;
                        }
                    }

                    new MaterialDialog.Builder(getActivity())
                            .title("Default Animation")
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .items(R.array.LibraryFragmentAnimations)
                            .negativeColor(((PreferenceActivity) getActivity()).coloraccent)
                            .widgetColor(((PreferenceActivity) getActivity()).coloraccent)
                            .itemsCallbackSingleChoice(location, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                    prefs.remove("vpanimations");
                                    prefs.putString("vpanimations", values[which]);
                                    ((PreferenceActivity) getActivity()).vpanimations = values[which];
                                    prefs.apply();
                                    prefs.commit();
                                    AppPreferences appPreferences = new AppPreferences(getActivity());
                                    appPreferences.put("vpanimations", values[which]);
                                    dialog.dismiss();
                                    return true;
                                }
                            })
                            .negativeText("Cancel")
                            .show();
                    return false;
                }
            });
            colorPrimary.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // isAccent must be set before the dialog opens, because onColorSelection reads
                    // it when the pick comes back; accentMode(false) puts the dialog in its
                    // primary-color mode.
                    isAccent = false;
                    // The builder gets the activity, which implements ColorCallback, so the chosen
                    // color is delivered to onColorSelection, which saves it and recreates.
                    new ColorChooserDialog.Builder((PreferenceActivity) getActivity(), R.string.title_colorprimary_chooser).titleSub(R.string.default_dialog_title)
                            .accentMode(false)
                            .doneButton(R.string.md_done_label)
                            .cancelButton(R.string.md_cancel_label)
                            .backButton(R.string.md_back_label)
                            .preselect(((PreferenceActivity) getActivity()).colorprimary)
                            .dynamicButtonColor(true)
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .show();
                    // Returning true marks the click as handled, so no default handling follows.
                    return true;
                }
            });

            colorAccent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Sets the flag that sends the pick to the accent branch of onColorSelection,
                    // with the current accent preselected.
                    isAccent = true;
                    new ColorChooserDialog.Builder((PreferenceActivity) getActivity(), R.string.title_coloraccent_chooser).titleSub(R.string.default_dialog_title)
                            .accentMode(true)
                            .doneButton(R.string.md_done_label)
                            .cancelButton(R.string.md_cancel_label)
                            .backButton(R.string.md_back_label)
                            .preselect(((PreferenceActivity) getActivity()).coloraccent)
                            .dynamicButtonColor(true)
                            .theme(((PreferenceActivity) getActivity()).strdefaultgtheme.equals("Dark") ? Theme.DARK : Theme.LIGHT)
                            .show();
                    return true;
                }
            });


            clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Runs the deletion on the click itself, and its boolean result chooses which
                    // toast is shown.
                    boolean deleteCache = ((PreferenceActivity) getActivity()).deleteCache();
                    if (deleteCache) {
                        Toast.makeText(getActivity(), "Successfully Deleted", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getActivity(), "Error Deleting Cache", Toast.LENGTH_SHORT).show();

                    return true;
                }
            });
        }
    }
}
