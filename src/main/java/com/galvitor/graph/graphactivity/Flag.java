/*
 * A pooled label box that shows a point's X and Y values beside it on a canvas. get takes an
 * instance from the pool and calls set, which writes the two text lines, applies the text size and
 * sizes the box from the wider line. draw then paints a shadow, fill, border, a pointer line back
 * to the point and the text, and put returns the instance. XY_BOTTOM places the box below and to
 * the right of the point, XY_TOP above and to the right. Each instance keeps its own Paint, Rect
 * and text buffers, which are reused across pool cycles.
 */
package com.galvitor.graph.graphactivity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.galvitor.graph.utils.PoolTemplate;
import com.galvitor.graph.utils.StringUtils;

class Flag {
    /**
     * Flag::new is the factory handed to the pool, which is why the constructor can stay private.
     */
    private static final @NonNull PoolTemplate<Flag> pool = new PoolTemplate<>(5, 1000, Flag::new);

    private static final int COLOR_FILL = Color.parseColor("#8acce4");

    /* package */ enum FlagType {
        XY_BOTTOM,
        XY_TOP
    }

    // -- DATA ------------------------------------------------------------------------------------

    private final @NonNull Paint paint = new Paint();
    private final @NonNull Rect rect = new Rect();
    private @NonNull FlagType type = FlagType.XY_BOTTOM;
    private final @NonNull StringBuilder textX = new StringBuilder();
    private final @NonNull StringBuilder textY = new StringBuilder();
    /**
     * Refreshed in set only when the rounded text size changes; draw uses its descent to place the
     * text.
     */
    private @NonNull Paint.FontMetrics fontMetrics = paint.getFontMetrics();

    // -- INSTANCE MANAGEMENT ---------------------------------------------------------------------

    private Flag(){}

    /* package */ @NonNull static Flag get(
            final float x,
            final float y,
            final float valueX,
            final float valueY,
            final @NonNull FlagType type,
            final float padding,
            final float textSize
    ) {
        // set runs on every reuse and overwrites whatever the previous holder left.
        final Flag instance = pool.get();
        instance.set(x, y, valueX, valueY, type, padding, textSize);
        return instance;
    }

    /* package */ static void put(
            final Flag instance
    ) {
        // After put the caller must stop using the instance, since the next get may hand it out
        // with new values.
        pool.put(instance);
    }

    // -- PUBLIC METHODS --------------------------------------------------------------------------

    /* package */ void draw(
            final @NonNull Canvas canvas,
            final float padding,
            final float textOffset
    ) {
        // -- draw rectangle shadow --

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(64);

        // Shadow: the same box shifted 3 pixels right and down, in white at alpha 64.
        canvas.drawRect(
                rect.left + 3,
                rect.top + 3,
                rect.right + 3,
                rect.bottom + 3,
                paint);

        // -- draw rect --

        paint.setAlpha(0);
        paint.setColor(COLOR_FILL);
        canvas.drawRect(rect, paint);

        // Border: the outline is stroked in gray over the fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);

        canvas.drawRect(rect, paint);

        canvas.drawRect(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                paint
        );

        // -- draw text --

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // pointer line and text depending on the flag type
        switch (type) {
            case XY_BOTTOM: {
                // set placed rect.left at x + 2 * padding and rect.top at y + 2 * padding, so this
                // line runs from the flagged point to the box's top-left corner. It is still gray
                // because the color changes only afterwards.
                canvas.drawLine(
                        rect.left - padding * 2,
                        rect.top - padding * 2,
                        rect.left,
                        rect.top,
                        paint
                );

                paint.setColor(Color.BLACK);

                // Baselines sit textOffset and 2 * textOffset below rect.top, raised by half the
                // font's descent. Both flag types use the same offsets because both measure from
                // the top.
                canvas.drawText(
                        textX,
                        0,
                        textX.length(),
                        rect.left + padding,
                        rect.top - fontMetrics.descent / 2 + textOffset,
                        paint
                );

                canvas.drawText(
                        textY,
                        0,
                        textY.length(),
                        rect.left + padding,
                        rect.top - fontMetrics.descent / 2 + textOffset * 2,
                        paint
                );

                break;
            }
            case XY_TOP: {
                // Mirrors XY_BOTTOM: rect.bottom is y - 2 * padding, so the line runs from the
                // point up to the box's bottom-left corner.
                canvas.drawLine(
                        rect.left - padding * 2,
                        rect.bottom + padding * 2,
                        rect.left,
                        rect.bottom,
                        paint
                );

                paint.setColor(Color.BLACK);

                canvas.drawText(
                        textX,
                        0,
                        textX.length(),
                        rect.left + padding,
                        rect.top - fontMetrics.descent / 2 + textOffset,
                        paint
                );

                canvas.drawText(
                        textY,
                        0,
                        textY.length(),
                        rect.left + padding,
                        rect.top - fontMetrics.descent / 2 + textOffset * 2,
                        paint
                );

                break;
            }

            default: throw new IllegalStateException();
        }

        // Anti-aliasing is turned back off so the next draw call's rectangles start without it, as
        // in this one.
        paint.setAntiAlias(false);
    }

    /* package */ @NonNull Rect getRect() {
        // The flag's own Rect is returned, not a copy, and set rewrites it on every reuse.
        return rect;
    }

    // -- PRIVATE METHODS -------------------------------------------------------------------------

    private void set(
            final float x,
            final float y,
            final float valueX,
            final float valueY,
            final @NonNull FlagType type,
            final float padding,
            final float textSize
    ) {
        // Sizes are compared after rounding, so a change from 30.2 to 29.8, both 30, keeps the old
        // size and metrics. Only a change in the rounded value resets them.
        if (Math.round(paint.getTextSize()) != Math.round(textSize)) {
            paint.setTextSize(textSize);
            fontMetrics = paint.getFontMetrics();
        }

        this.type = type;
        // Both buffers are cleared first because the instance may still hold text from its last
        // use.
        textX.setLength(0);
        textY.setLength(0);
        textX.append("X: ");
        textY.append("Y: ");

        StringUtils.fastFormat(textX, valueX, 3);
        StringUtils.fastFormat(textY, valueY, 3);

        // Widths are measured at the current text size, which is why the size is applied before
        // the texts are built.
        final float widthX = paint.measureText(textX, 0, textX.length());
        final float widthY = paint.measureText(textY, 0, textY.length());

        // custom rect offset
        switch (type) {
            case XY_BOTTOM: {
                // The box is the wider line plus padding on each side, starting 2 * padding right
                // of x, and is two text lines tall with no extra padding. For example, x = 100,
                // padding = 4 and widest text 60 give left 108 and right 176.
                rect.set(
                        Math.round(x + padding * 2),
                        Math.round(y + padding * 2),
                        Math.round(x + (widthX > widthY ? widthX : widthY) + padding * 4),
                        Math.round(y + textSize * 2 + padding * 2)
                );

                break;
            }
            case XY_TOP: {
                // Same horizontal extent as XY_BOTTOM, but the box ends 2 * padding above y and
                // extends 2 * textSize upward.
                rect.set(
                        Math.round(x + padding * 2),
                        Math.round(y - padding * 2 - textSize * 2),
                        Math.round(x + (widthX > widthY ? widthX : widthY) + padding * 4),
                        Math.round(y - padding * 2)
                );

                break;
            }

            default: throw new IllegalStateException();
        }
    }
}
