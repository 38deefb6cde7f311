/*
 * Holds the fixed font size, typeface and colours used to build node paints, and derives spacing
 * and stroke sizes from the font size; only the auto-braces flag can change after construction.
 */
package com.galvitor.graph.nodes;

import android.graphics.Typeface;
import android.support.annotation.NonNull;

//preferences need for create node instance
public class NodePreferences {
    private final float fontSize;
    private final float spacePadding;
    private final float padding;
    private final float thickness;
    private final float radius;
    private final float descent;
    private final int textColor;
    private final int emptyColor;
    private final int selectionColor;
    private final int cursorColor;
    private final int signColor;
    @NonNull
    private final Typeface typeface;
    private boolean autoBraces;

    public NodePreferences(float fontSize, @NonNull Typeface typeface, int textColor, int emptyColor, int selectionColor, int cursorColor, int signColor) {
        this.fontSize = fontSize;
        // Every size scales with fontSize: at 30 the space padding is 10, padding and thickness
        // are 2, radius is 4 and descent is 5.
        spacePadding = fontSize / 3f;
        padding = fontSize / 15;
        thickness = padding;
        radius = padding * 2f;
        descent = fontSize / 6f;

        this.typeface = typeface;

        // Auto braces default to on; setAutoBraces is the only setter in this class.
        autoBraces = true;
        this.textColor = textColor;
        this.emptyColor = emptyColor;
        this.selectionColor = selectionColor;
        this.cursorColor = cursorColor;
        this.signColor = signColor;
    }

    float getFontSize() {
        return fontSize;
    }

    float getSpacePadding() {
        return spacePadding;
    }

    float getPadding() {
        return padding;
    }

    float getThickness() {
        return thickness;
    }

    float getRadius() {
        return radius;
    }

    float getDescent() {
        return descent;
    }

    @NonNull
    Typeface getTypeface() {
        return typeface;
    }

    boolean getAutoBraces() {
        return autoBraces;
    }

    int getTextColor() {
        return textColor;
    }

    int getEmptyColor() {
        return emptyColor;
    }

    int getSelectionColor() {
        return selectionColor;
    }

    int getCursorColor() {
        return cursorColor;
    }


    int getSignColor() {
        return signColor;
    }

    public void setAutoBraces(boolean autoBraces) {
        this.autoBraces = autoBraces;
    }
}
