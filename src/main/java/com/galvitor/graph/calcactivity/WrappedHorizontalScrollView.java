/*
 * Keeps a horizontally scrolling table centred in its parent wherever it fits. After each normal
 * measurement, onMeasure compares the first child's current size with the parent's size and swaps
 * this view's layout params for one of four static FrameLayout params. Their gravity centres the
 * view along each axis where the table is smaller than the parent. The first child is cast to
 * TableLayout, so any other child type throws ClassCastException.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;

public class WrappedHorizontalScrollView extends HorizontalScrollView {

    public WrappedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both sizes come from the last layout of the parent and the child, not from the measure
        // specs. Example: a 1080×1920 parent and an 800×2500 table give paramsHorizontal, since
        // only the width fits.
        int screenWidth = ((ViewGroup) getParent()).getWidth();
        int screenHeight = ((ViewGroup) getParent()).getHeight();

        TableLayout child = (TableLayout) getChildAt(0);
        if (child != null) {
            setLayoutParams(child.getWidth() < screenWidth && child.getHeight() < screenHeight ? paramsCenter : child.getWidth() < screenWidth ? paramsHorizontal : child.getHeight() < screenHeight ? paramsVertical : paramsNoGravity);
        }
    }

    /**
     * Each instance shares these four objects; they all wrap content and differ only in gravity.
     */
    private static final FrameLayout.LayoutParams paramsCenter
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    private static final FrameLayout.LayoutParams paramsHorizontal
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
    private static final FrameLayout.LayoutParams paramsVertical
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
    private static final FrameLayout.LayoutParams paramsNoGravity
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
}
