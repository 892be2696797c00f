/* Stand-in for app-theme-engine's ATECheckBoxPreference: a plain CheckBoxPreference inflated from XML. */
package com.afollestad.appthemeengine.prefs;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class ATECheckBoxPreference extends CheckBoxPreference {

    public ATECheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
