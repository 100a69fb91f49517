package com.melvanor.nazmringtones.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the icon font, so that its text shows icon glyphs.
 */
public class MaterialDesignIconView extends TextView {

    public MaterialDesignIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MaterialDesignIcons.ttf"));
    }
}
