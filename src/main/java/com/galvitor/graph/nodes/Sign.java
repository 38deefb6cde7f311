/*
 * Measures and draws a single sign glyph in the sign colour, sized by the scale it inherits from
 * the previous node. It is centred on the baseline, and a touch resolves to the left neighbour or
 * to itself.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Sign extends Node {

  private final float descent;
  @NonNull
  private final String visual;

  Sign(@NonNull NodeType type, @NonNull NodePreferences preferences) {
    super(type, preferences);
    descent = preferences.getDescent();
    visual = this.type.getVisual();
    paint.setColor(preferences.getSignColor());
  }

  @Override public void measure() {
    setScale(prevNode.getScale());
    float width = paint.measureText(visual);
    // Height is one scaled font size, whatever the glyph; only the width comes from the text.
    setDimension(width, getScale() * preferences.getFontSize());
  }

  @Override @Nullable Node onTouch(float touchX, float touchY) {
    if(!inArea(touchX, touchY)) return null;
    // The left half of the glyph belongs to the preceding node.
    if(touchX < getX() + getWidth() / 2) return prevNode;
    else return this;
  }

  @Override public void draw(@NonNull Canvas canvas, float left, float top) {
    // The text baseline is the node bottom raised by the scaled descent.
    canvas.drawText(visual, getX() + left, getY() + getHeight() + top - descent * getScale(), paint);
  }

  @Override float getBaselineUpperHeight() {
    return getHeight() / 2;
  }

  @Override float getBaselineLowerHeight() {
    return getHeight() / 2;
  }
}
