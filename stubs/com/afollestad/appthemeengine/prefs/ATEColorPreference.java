/*
 * Stand-in for app-theme-engine's ATEColorPreference: a Preference whose row shows the colour given
 * to setColor as a swatch at its end.
 */
package com.afollestad.appthemeengine.prefs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ATEColorPreference extends Preference {

    private int color, border;

    public ATEColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color, int border) {
        this.color = color;
        this.border = border;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        if (widgetFrame == null) return;
        widgetFrame.removeAllViews();
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        if (border != 0) swatch.setStroke(2, border);
        View swatchView = new View(getContext());
        swatchView.setBackground(swatch);
        widgetFrame.addView(swatchView, new LinearLayout.LayoutParams(size, size));
        widgetFrame.setVisibility(View.VISIBLE);
    }
}
