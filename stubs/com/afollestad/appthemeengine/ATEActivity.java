/*
 * Stand-in for app-theme-engine's ATEActivity: an AppCompatActivity that applies the committed
 * theme and the status and navigation bar colours of its key to its window.
 */
package com.afollestad.appthemeengine;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = Config.prefs(this, getATEKey());
        int theme = prefs.getInt(Config.ACTIVITY_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            if (prefs.getBoolean(Config.COLORED_STATUS_BAR, false) && prefs.contains(Config.STATUS_BAR_COLOR))
                getWindow().setStatusBarColor(prefs.getInt(Config.STATUS_BAR_COLOR, 0));
            if (prefs.getBoolean(Config.COLORED_NAVIGATION_BAR, false) && prefs.contains(Config.NAVIGATION_BAR_COLOR))
                getWindow().setNavigationBarColor(prefs.getInt(Config.NAVIGATION_BAR_COLOR, 0));
        }
    }

    public String getATEKey() {
        return null;
    }
}
