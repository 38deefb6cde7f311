/*
 * Draws a function name followed by a brace that grows with its argument. measure takes its scale
 * from the preceding node and sums text, padding and brace widths. validateBrace then walks the
 * following nodes up to the matching closing brace and sizes the brace to them. draw paints the
 * name and the brace.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Function node which represents a named function followed by a brace.
 */
class Function extends Node implements BraceValidator {
    @NonNull
    private final BraceView brace;
    @NonNull
    private final String visual;
    private final float descent;
    /**
     * Padding times scale, set by measure and read by draw, so measure must run first.
     */
    private float scaledPadding;

    /**
     * Default constructor.
     *
     * @param type See {@link #type}.
     * @param prefs See {@link #preferences}.
     */
    public Function(@NonNull final NodeType type, @NonNull final NodePreferences prefs) {
        super(type, prefs);
        brace = new BraceView(true, prefs);
        descent = prefs.getDescent();
        visual = this.type.getVisual();
    }

    @Override
    public void setDeep(final int deep) {
        brace.setDeep(deep);
    }

    @Override
    public void validateBrace() {
        // Both heights start at half the scaled font size, so an empty argument still gets a brace
        // one font line tall.
        float lastUpperHeight = getScale() * preferences.getFontSize() / 2;
        float lastLowerHeight = lastUpperHeight;
        Node node = nextNode;
        float textWidth = paint.measureText(visual);
        // Nesting depth of left braces seen after this node; the loop stops at the first right
        // brace found at depth zero. Example: for ( x ) ) the first ( makes it 1, the first )
        // brings it to 0, and the second ) breaks, so its heights are not counted.
        int balance = 0;

        while (null != node) {
            if (node.type.hasLeftBrace()) {
                ++balance;
            }

            if (node.type.hasRightBrace()) {
                if (0 == balance) {
                    break;
                }
                else {
                    --balance;
                }
            }

            if (node.getBaselineUpperHeight() > lastUpperHeight) {
                lastUpperHeight = node.getBaselineUpperHeight();
            }

            if (node.getBaselineLowerHeight() > lastLowerHeight) {
                lastLowerHeight = node.getBaselineLowerHeight();
            }

            node = node.nextNode;
        }

        // The brace starts after the name and scaled padding, and its top is lifted so the tallest
        // upper part sits above the node's vertical middle.
        brace.measure(
                getX() + textWidth + getScale() * preferences.getPadding(),
                getY() + getHeight() / 2 - lastUpperHeight,
                lastUpperHeight + lastLowerHeight,
                getScale()
        );
    }

    @Override
    public void measure() {
        // Scale is inherited from the preceding node, so prevNode must be non-null here.
        setScale(prevNode.getScale());
        brace.setScale(getScale());
        scaledPadding = preferences.getPadding() * getScale();
        setDimension(
                paint.measureText(visual) +
                        brace.getWidth() +
                        scaledPadding,
                getScale() * preferences.getFontSize()
        );
    }


    @Nullable
    @Override
    public Node onTouch(final float x, float y) {
        if (!inArea(x, y)) {
            return null;
        }

        // A touch on the left half puts the cursor before the function (prevNode), and one on the
        // right half puts it after.
        if (x < getX() + getWidth() / 2) {
            return prevNode;
        }
        else {
            return this;
        }
    }


    @Override
    public void draw(@NonNull final Canvas canvas, final float x, final float y) {
        canvas.drawText(
                visual,
                getX() + x + scaledPadding,
                getY() + y + getHeight() - descent * getScale(),
                paint
        );

        brace.draw(canvas, x, y);
    }


    @Override
    protected float getBaselineUpperHeight() {
        return getHeight() / 2;
    }


    @Override
    protected float getBaselineLowerHeight() {
        return getHeight() / 2;
    }
}
