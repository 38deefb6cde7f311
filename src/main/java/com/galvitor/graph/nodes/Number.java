/*
 * Draws one NUMBER token's display text, such as a digit, the dot or i, as a single run of text.
 * Its height comes from the previous node's scale and the font size, and its width from the
 * measured text plus optional padding on both sides.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Number extends Node {
	
    private @NonNull final String visual;
    private final float descent;
    
    private boolean hasSpace;

    Number(@NonNull NodeType type, @NonNull NodePreferences preferences) {
        super(type, preferences);
        descent = preferences.getDescent();
        visual = this.type.getVisual();
        hasSpace = false;
    }

    void setSpace(boolean hasSpace) {
        if (this.hasSpace != hasSpace) {
            invalidateOnlyThis();
        }
        this.hasSpace = hasSpace;
    }

    @Override
    public void measure() {
        // Scale is copied from prevNode, so this node needs a predecessor that was measured before
        // it.
        setScale(prevNode.getScale());
        float characterWidth = paint.measureText(visual);
        float fontSize = getScale() * preferences.getFontSize();
        if (hasSpace) { // add padding into width
            // Padding counts twice, once per side: with scale 1 and padding 4 the width grows by
            // 8.
            characterWidth += getScale() * preferences.getPadding() * 2;
        }
        setDimension(characterWidth, fontSize);
    }

    @Override
    @Nullable Node onTouch(float x, float y) {
        if (!inArea(x, y)) {
            return null;
        }
        // A node at x 10 with width 20 returns prevNode for x 15 and itself for x 25.
        if (x < (getX() + (getWidth() / 2))) {
            return prevNode;
        }
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas, float translateX, float translateY) {
        canvas.drawText(visual, getX() + translateX, getY() + getHeight() + translateY - (descent * getScale()), paint);
    }
    
    @Override
    float getBaselineUpperHeight() {
        return getHeight() / 2;
    }

    @Override
    float getBaselineLowerHeight() {
        return getHeight() / 2;
    }
}
