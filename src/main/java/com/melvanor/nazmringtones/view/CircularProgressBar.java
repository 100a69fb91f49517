/*
 * A ProgressBar that is always indeterminate: the constructor overrides any layout setting, so it
 * spins without showing progress.
 */
package com.melvanor.nazmringtones.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate circular progress bar.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
