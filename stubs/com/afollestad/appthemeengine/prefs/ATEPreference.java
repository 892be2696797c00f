/* Stand-in for app-theme-engine's ATEPreference: a plain Preference inflated from XML. */
package com.afollestad.appthemeengine.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ATEPreference extends Preference {

    public ATEPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
