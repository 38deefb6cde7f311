/*
 * Draws a square grid of BuildConfig.MATRIX_SIZE by MATRIX_SIZE cells and lets the user drag to
 * pick a matrix size, shown as a filled block anchored at the top-left corner. onSizeChanged
 * derives the cell size in pixels. onTouch maps the finger position to a column and row count
 * clamped to 1..MATRIX_SIZE and reports changes through OnMatrixResolutionChange. onDraw paints
 * the selection and the grid lines from that state. The selection starts at 1x1 and is read back
 * through the two getters.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvitor.graph.BuildConfig;
import com.galvitor.graph.R;

public class MatrixResolutionWidget extends View implements View.OnTouchListener {

    @Nullable
    private OnMatrixResolutionChange onChange;

    private final int blueColor;
    private final int backColor;

    @NonNull
    private final Paint paint;
    /**
     * Selected column and row counts, kept within 1..MATRIX_SIZE.
     */
    private byte xSelect = 1;
    private byte ySelect = 1;

    private       int   width;
    private       int   height;
    /**
     * Cell width and height in pixels. Both stay 0 until the first onSizeChanged.
     */
    private       float xPart;
    private       float yPart;

    public MatrixResolutionWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnTouchListener(this);
        paint = new Paint();
        blueColor = ResourcesCompat.getColor(context.getResources(), R.color.dialog_blue, null);
        backColor = ResourcesCompat.getColor(context.getResources(), R.color.dialog_background, null);
    }

    public byte getResolutionWidth() {
        return xSelect;
    }

    public byte getResolutionHeight() {
        return ySelect;
    }

    public void setOnMatrixResolutionChange(OnMatrixResolutionChange change) {
        onChange = change;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Only drag events change the selection. Returning true for every action, including the
        // initial down, keeps the gesture's later move events coming to this view.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            byte oldXSelect = xSelect;
            byte oldYSelect = ySelect;
            // Rounding up counts a partly covered cell, so with a 50 px cell a finger at x = 120
            // gives ceil(2.4) = 3 columns. Positions left of or above the view give 0 or less, and
            // the checks below raise those to 1.
            xSelect = (byte) Math.ceil(ev.getX() / xPart);
            ySelect = (byte) Math.ceil(ev.getY() / yPart);
            if (xSelect < 1) {
                xSelect = 1;
            }
            if (xSelect > BuildConfig.MATRIX_SIZE) {
                xSelect = BuildConfig.MATRIX_SIZE;
            }
            if (ySelect < 1) {
                ySelect = 1;
            }
            if (ySelect > BuildConfig.MATRIX_SIZE) {
                ySelect = BuildConfig.MATRIX_SIZE;
            }
            // The listener hears only real changes in the selection, not every move event.
            if (oldXSelect != xSelect || oldYSelect != ySelect) {
                if (onChange != null) {
                    onChange.onChange(xSelect, ySelect);
                }
            }
            invalidate();
            requestLayout();
        }
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size;
        // The view is kept square. In portrait its side is the measured width; in landscape it is
        // the measured height minus the system app icon size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            size = getMeasuredWidth();
        } else {
            final float bar = getResources().getDimension(android.R.dimen.app_icon_size);
            size = (int) (getMeasuredHeight() - bar);
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backColor);

        paint.setColor(blueColor);
        // The selection rectangle covers exactly xSelect by ySelect cells, starting from the
        // origin.
        canvas.drawRect(0, 0, xPart * xSelect, yPart * ySelect, paint);

        paint.setColor(0xFF888888);
        // Drawing MATRIX_SIZE + 1 lines in each direction gives both outer edges as well as the
        // inner cell borders.
        for (int i = 0; i <= BuildConfig.MATRIX_SIZE; i++) {
            canvas.drawLine(xPart * i, 0, xPart * i, height, paint);
        }
        for (int i = 0; i <= BuildConfig.MATRIX_SIZE; i++) {
            canvas.drawLine(0, yPart * i, width, yPart * i, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Dividing w - 1 rather than w puts the last grid line at pixel w - 1, the final column
        // inside the view, so that line is not clipped.
        xPart = (w - 1f) / BuildConfig.MATRIX_SIZE;
        yPart = (h - 1f) / BuildConfig.MATRIX_SIZE;
    }

    interface OnMatrixResolutionChange {
        void onChange(int x, int y);
    }
}
