// Stand-in for fr.castorflex.android.circularprogressbar.CircularProgressBar (SmoothProgressBar library), which the
// package registry does not serve: a plain indeterminate ProgressBar that layouts can hold.
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Draws the platform's default spinner instead of the library's circular drawable, and reads no
 * library attributes.
 */
public final class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIndeterminate(true);
    }
}
