/*
 * Stand-in for app-theme-engine (com.afollestad.appthemeengine), which no registry here serves.
 * ATE.config hands out the theme configuration kept under a key; ATEActivity applies it.
 */
package com.afollestad.appthemeengine;

import android.content.Context;

public final class ATE {

    private ATE() {
    }

    public static Config config(Context context, String key) {
        return new Config(context, key);
    }
}
