/*
 * Measures and draws a glyph raised like an exponent over the node before it. The lift is worked
 * out the same way as for a power: from the base, or from a whole brace group when the base is a
 * closing brace. The glyph occupies the top font-size band of the node and the lift fills the
 * space below it, so the node sits entirely above the baseline.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class SuperScript extends Node {

  /**
   * This value is set in measure and read by draw, so measure must run first.
   */
  private float scaledFontSize;
  private final float descent;
  @NonNull
  private final String visual;

  SuperScript(@NonNull NodeType type, @NonNull NodePreferences preferences) {
    super(type, preferences);
    descent = preferences.getDescent();
    visual = this.type.getVisual();
    paint.setColor(preferences.getSignColor());
  }

  @Override public void measure() {
    // Requires prevNode to be non-null, because the scale and the lift both come from it.
    setScale(prevNode.getScale());
    scaledFontSize = getScale() * preferences.getFontSize();
    float width = paint.measureText(visual);
    float height;
    float spacePadding = preferences.getSpacePadding() * getScale();
    if (prevNode.type.hasRightBrace()) {
      float maxHeight = preferences.getFontSize() * getScale() / 2;
      Node node = prevNode;
      int braces = 0;
      // Walks back from the closing brace, counting right braces up and left braces down, and
      // stops at the left brace that brings the count back to zero. The tallest upper height seen,
      // never less than half the font size, sets the lift.
      while (node != null) {
        if (node.type.getSubType() == NodeType.Type.BRACE) {
          if (node.type.hasRightBrace()) braces++;
          if (node.type.hasLeftBrace()) {
            braces--;
            if(braces == 0) break;
          }
        }
        if(node.getBaselineUpperHeight() > maxHeight) maxHeight = node.getBaselineUpperHeight();
        node = node.prevNode;
      }
      // Example: with font size 40, scale 1, space padding 4 and a group no taller than 20, height
      // = 20 - 4 = 16.
      height = maxHeight - spacePadding;
    } else if (prevNode.type.getSubType() == NodeType.Type.BRACE) {
      height = prevNode.getFirstSibling().getBaselineUpperHeight() - spacePadding;
    } else {
      height = prevNode.getBaselineUpperHeight() - spacePadding;
    }
    // Total height is one scaled font size of glyph plus the lift beneath it.
    setDimension(width, scaledFontSize + height);
  }

  @Override @Nullable Node onTouch(float touchX, float touchY) {
    if(!inArea(touchX, touchY)) return null;
    if(touchX < getX() + getWidth() / 2) return prevNode;
    else return this;
  }

  @Override public void draw(@NonNull Canvas canvas, float left, float top) {
    // The baseline is one scaled font size below the top, less the descent, so the glyph stays in
    // the top band whatever the lift.
    canvas.drawText(visual, getX() + left, getY() + scaledFontSize + top - descent * getScale(),
        paint);
  }

  /**
   * All of the height counts as above the baseline; nothing hangs below it.
   */
  @Override float getBaselineUpperHeight() {
    return getHeight();
  }

  @Override float getBaselineLowerHeight() {
    return 0;
  }
}
