/*
 * Measures and draws a single variable glyph at the scale inherited from the previous node. It is
 * one scaled font size tall and centred on the baseline, and a touch resolves to the left
 * neighbour or to itself.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Variable extends Node {

  private final float descent;
  @NonNull
  private final String visual;

  Variable(@NonNull NodeType type, @NonNull NodePreferences preferences) {
    super(type, preferences);
    descent = preferences.getDescent();
    visual = this.type.getVisual();
  }

  @Override public void measure() {
    // Requires prevNode to be non-null. Width comes from the measured text and height is always
    // one scaled font size.
    setScale(prevNode.getScale());
    setDimension(paint.measureText(visual), getScale() * preferences.getFontSize());
  }

  @Override @Nullable Node onTouch(float touchX, float touchY) {
    if(!inArea(touchX, touchY)) return null;
    // The left half of the glyph gives the caret to the preceding node.
    if(touchX < getX() + getWidth() / 2) return prevNode;
    else return this;
  }

  @Override public void draw(@NonNull Canvas canvas, float left, float top) {
    // The text sits on the node bottom, raised by the descent at the current scale.
    canvas.drawText(visual, getX() + left, getY() + getHeight() + top - descent * getScale(), paint);
  }

  @Override float getBaselineUpperHeight() {
    return getHeight() / 2;
  }

  @Override float getBaselineLowerHeight() {
    return getHeight() / 2;
  }
}
