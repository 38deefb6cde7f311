/*
 * ScrollView that forces its measured size to a square whose side depends on screen orientation.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that measures itself as a square
 */
public class SquareScrollView extends ScrollView {

    public SquareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Runs the normal measurement first so the measured width and height read below are set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size;
        // Portrait uses the measured width as the side; landscape uses the measured height minus
        // the platform app icon size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            size = getMeasuredWidth();
        } else {
            size = (int)(getMeasuredHeight() - getResources().getDimension(android.R.dimen.app_icon_size));
        }
        setMeasuredDimension(size, size);
    }
}
