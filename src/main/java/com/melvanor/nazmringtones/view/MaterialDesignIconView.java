package com.melvanor.nazmringtones.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the icon font, so that its text shows icon glyphs.
 */
public class MaterialDesignIconView extends TextView {

    /**
     * Read from the assets once: every list row has one of these views.
     */
    private static Typeface iconTypeface;

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (iconTypeface == null) iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialDesignIcons.ttf");
        setTypeface(iconTypeface);
    }
}
