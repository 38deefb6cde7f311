/*
 * Draws a logarithm as its name, a smaller base chain lowered below the text, and a brace around
 * the following argument. measure scales the base and sizes text, base and brace, and setPosition
 * lays the base out beside the text. validateBrace sizes the brace from the nodes after this one
 * up to the closing brace. onTouch and onSelect first ask the base chain and then split the node
 * into horizontal zones to choose a cursor or selection target.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.Dimen;

/**
 * Logarithm node which represents logarithmic operations.
 */
class Logarithm extends Node implements BraceValidator {
    /**
     * Head of the base chain: an Empty child whose siblings hold the base, drawn at
     * SCALE_MULTIPLIER times this node's scale.
     */
    @NonNull
    private final Node base;
    @NonNull
    private final String visual;
    @NonNull
    private final BraceView brace;
    /**
     * Width and height of the whole base chain, filled by measure and reused by validateBrace and
     * the width sum.
     */
    @NonNull
    private final Dimen baseDimen;

    private final float descent;
    /**
     * scaledFontSize, scaledPadding, scaledSpacePadding and textWidth are all set by measure, so
     * setPosition, draw and the baseline getters need measure to run first.
     */
    private float scaledFontSize;
    private float scaledPadding;
    private float scaledSpacePadding;
    private float textWidth;

    /**
     * Default constructor.
     *
     * @param type See {@link #type}
     * @param prefs See {@link #preferences}.
     */
    Logarithm(@NonNull final NodeType type, @NonNull final NodePreferences prefs) {
        super(type, prefs);
        descent = prefs.getDescent();
        brace = new BraceView(true, prefs);
        base = new Empty(NodeType.EMPTY, prefs);
        base.parentNode = this;
        base.setScale(getScale() * SCALE_MULTIPLIER);
        baseDimen = new Dimen();
        visual = this.type.getVisual();
        childNodes.add(base);
    }


    @Override
    public void setDeep(final int deep) {
        brace.setDeep(deep);
    }

    @Override
    public void validateBrace() {
        // Heights start at half the scaled font, so the brace is at least one font line tall.
        float lastUpperHeight = getScale() * preferences.getFontSize() / 2;
        float lastLowerHeight = lastUpperHeight;
        Node node = nextNode;
        float textWidth = paint.measureText(visual);
        // Nesting depth of left braces after this node; the loop ends at the first right brace met
        // at depth zero, and that brace's heights are left out.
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

        // The brace starts after the text, both paddings and the base width, matching the order
        // used in measure, and is centred on the text's middle.
        brace.measure(
                getX() + textWidth + scaledPadding * 2 + baseDimen.width,
                getY() + scaledFontSize / 2 - lastUpperHeight,
                lastUpperHeight + lastLowerHeight,
                getScale()
        );
    }

    @Override
    public void measure() {
        setScale(prevNode.getScale());
        brace.setScale(getScale());
        base.setScale(getScale() * SCALE_MULTIPLIER);
        scaledPadding = preferences.getPadding() * getScale();
        scaledFontSize = preferences.getFontSize() * getScale();
        scaledSpacePadding = preferences.getSpacePadding() * getScale();
        textWidth = paint.measureText(visual);
        calculateNumberSpaces(base);
        getSiblingsDimensions(base, baseDimen);

        // Height is the font line minus the space padding plus the base height, because the base
        // overlaps the text by that padding. Example: font 20, space padding 4, base height 12
        // gives 28.
        setDimension(
                textWidth + scaledPadding * 2 + baseDimen.width + brace.getWidth(),
                scaledFontSize - scaledSpacePadding + baseDimen.height
        );
    }


    @Override
    void setPosition(final float x, final float y) {
        super.setPosition(x, y);
        // The base goes after one doubled padding and the text, with its top at font size minus
        // space padding, below the text line.
        measureBaseline(base, x + scaledPadding * 2 + textWidth, y + scaledFontSize - scaledSpacePadding);
    }


    @Nullable
    @Override
    Node onTouch(final float x, final float y) {
        if (!inArea(x, y)) {
            return null;
        }

        Node node = base;
        // offset is the gap from the node's left edge to the base. baseWidth is the width from
        // the base to the start of the brace.
        final float offset = base.getX() - getX();
        // Example: node at x 0 with width 100, base at x 30 and brace width 10 gives offset 30 and
        // baseWidth 60.
        final float baseWidth = getX() + getWidth() - base.getX() - brace.getWidth();

        do {
            Node n = node.onTouch(x, y);

            if (n != null) {
                return n;
            }

            node = node.nextNode;
        }
        while (null != node);

        // Zones with those numbers: x under 15 goes before the node, x over 95 goes after it, x
        // under 60 goes to the base start, and x over 60 goes to the base end; x exactly 60 falls
        // through to this.
        if (x < getX() + offset / 2) {
            return prevNode;
        }
        else if (x > getX() + getWidth() - brace.getWidth() / 2) {
            return this;
        }
        else if (x < getX() + offset + baseWidth / 2) {
            return base;
        }
        else if (x > getX() + offset + baseWidth / 2) {
            return base.getLastSibling();
        }

        return this;
    }


    @Nullable
    @Override
    public Node onSelect(final float x, final float y) {
        if (!inArea(x, y)) {
            return null;
        }

        Node node = base;
        final float textWidth = paint.measureText(visual);

        do {
            Node n = node.onSelect(x, y);

            if (n != null) {
                return n;
            }

            node = node.nextNode;
        }
        while (null != node);

        node = base;

        // When no child claims the point, any base sibling whose horizontal span holds x is
        // selected directly.
        do {
            if (x > node.getX() && x <= node.getX() + node.getWidth()) {
                return node;
            }

            node = node.nextNode;
        }
        while (null != node);

        // Left of the text end selects the whole logarithm, the gap before the base selects its
        // head, and anything further right selects the last base sibling.
        if (x < getX() + scaledPadding + textWidth) {
            return this;
        }
        else if (x < base.getX()) {
            return base;
        }

        return base.getLastSibling();
    }


    @Override
    public void draw(@NonNull final Canvas canvas, final float x, final float y) {
        Node node = base;

        // Text baseline is the bottom of the font line minus the scaled descent, so the base,
        // drawn lower, sits under it.
        canvas.drawText(
                visual,
                getX() + x + scaledPadding,
                getY() + y + scaledFontSize - descent * getScale(),
                paint
        );

        brace.draw(canvas, x, y);

        do {
            node.draw(canvas, x, y);
            node = node.nextNode;
        }
        while (null != node);
    }


    @Override
    float getBaselineUpperHeight() {
        // The baseline is the middle of the font line, so everything the base adds below it counts
        // as lower height.
        return scaledFontSize / 2;
    }


    @Override
    float getBaselineLowerHeight() {
        return getHeight() - scaledFontSize / 2;
    }
}
