/*
 * Lays out and draws a radical with a small index and a full-size radicand, both kept as sibling
 * chains headed by inner empty nodes. measure sets the scaled sizes and this node's width and
 * height. setPosition then places both chains and builds the radical stroke from those sizes, and
 * draw and the touch handlers read the same cached values, so measure must run first. Removing
 * either chain's empty head unlinks the whole root from its neighbours.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.Dimen;

class Root extends Node {
  /**
   * These cached values are written only by measure and read by setPosition, computePath, draw and
   * the touch handlers.
   */
  private float width;
  private float height;
  private float scaledPadding;
  private float scaledThickness;
  private float scaledSpacePadding;
  private float scaledIndexSpacePadding;
  private float scaledFontSize;
  @NonNull
  private final Node index;
  @NonNull
  private final Node radicand;
  @NonNull
  private final Path radicalPath;
  @NonNull
  private final Paint radicalPaint;
  @NonNull
  private final Dimen indexDimen;
  @NonNull
  private final Dimen radicandDimen;
  Root(@NonNull NodeType type,
      @NonNull NodePreferences preferences) {
    super(type, preferences);
    index = new RootEmpty(preferences);
    radicand = new RootEmpty(preferences);
    radicalPath = new Path();
    radicalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    radicalPaint.setStyle(Paint.Style.STROKE);
    radicalPaint.setColor(preferences.getTextColor());
    indexDimen = new Dimen();
    radicandDimen = new Dimen();

    // The index is drawn at the reduced SCALE_MULTIPLIER scale and the radicand at this node's own
    // scale. Both are re-derived in measure.
    index.setScale(getScale() * SCALE_MULTIPLIER);
    radicand.setScale(getScale());
    radicand.parentNode = this;
    index.parentNode = this;
    childNodes.add(index);
    childNodes.add(radicand);
  }

  /**
   * This returns the radicand's last node as the caret and does not unlink the root.
   */
  @Override @NonNull Node remove() {
    return radicand.getLastSibling();
  }

  @Override public void measure() {
    setScale(prevNode.getScale());
    index.setScale(getScale() * SCALE_MULTIPLIER);
    radicand.setScale(getScale());
    radicalPaint.setStrokeWidth(getScale() * preferences.getThickness());
    calculateNumberSpaces(index);
    calculateNumberSpaces(radicand);
    getSiblingsDimensions(index, indexDimen);
    getSiblingsDimensions(radicand, radicandDimen);
    scaledPadding = preferences.getPadding() * getScale();
    scaledThickness = preferences.getThickness() * getScale();
    scaledSpacePadding = preferences.getSpacePadding() * getScale();
    scaledIndexSpacePadding = preferences.getSpacePadding() * index.getScale();
    scaledFontSize = preferences.getFontSize() * getScale();
    // Width is padding on both sides, the index, the tick (half a font size) and the radicand with
    // their gaps. Example: padding 2, index 10 wide, index space padding 2, font 40, space padding
    // 4, radicand 30 wide: 4 + 10 + 3 + 20 + 6 + 30 = 73.
    width =
        2 * scaledPadding + indexDimen.width + 1.5f * scaledIndexSpacePadding + scaledFontSize / 2
            + 1.5f * scaledSpacePadding + radicandDimen.width;
    // If half the radicand plus the stroke clears the index, the radicand sets the height;
    // otherwise the index sticks out above. Example: radicand 40 high, thickness 2, padding 2.
    // With an index 15 high, 22 > 15 gives 2*(2+2) + 40 = 48. With an index 30 high, the result is
    // 2 + 21 + 30 = 53.
    if (radicandDimen.height / 2 + scaledThickness > indexDimen.height) {
      height = 2 * (scaledPadding + scaledThickness) + radicandDimen.height;
    } else {
      height =
          scaledPadding + (radicandDimen.height + scaledThickness) / 2 + indexDimen.height;
    }
    setDimension(width, height);
  }

  @Override void setPosition(final float x, final float y) {
    super.setPosition(x, y);
    computePath(x, y);
    // The index sits so that its bottom meets the middle of the radicand height, just left of the
    // tick.
    measureBaseline(index, x + scaledPadding + scaledIndexSpacePadding,
        y + height - scaledPadding - (radicandDimen.height + scaledThickness) / 2 - indexDimen.height);
    // The radicand is right-aligned inside the right padding and bottom-aligned inside the bottom
    // padding.
    measureBaseline(radicand, x + width - scaledPadding - scaledSpacePadding - radicandDimen.width,
        y + height - scaledPadding - radicandDimen.height);
  }

  @Override @Nullable Node onTouch(float touchX, float touchY) {
    if(!inArea(touchX, touchY)) return null;
    {
      Node node = index;
      do {
        Node onTouch = node.onTouch(touchX, touchY);
        if (onTouch != null) return onTouch;
        node = node.nextNode;
      } while (node != null);
    }
    {
      Node node = radicand;
      do {
        Node onTouch = node.onTouch(touchX, touchY);
        if (onTouch != null) return onTouch;
        node = node.nextNode;
      } while (node != null);
    }
    // Past the children, the checks run in order. First, touches left of the index middle and
    // above the radicand middle go to the index head.
    if (touchX > getX() + scaledPadding &&
        touchX < getX() + scaledPadding + scaledSpacePadding + indexDimen.width / 2 &&
        touchY < getY() + getHeight() - radicandDimen.height /2 - scaledPadding) {
      return index;
    }
    // Other touches left of the index middle go to the node before the root.
    if (touchX < getX() + scaledPadding + scaledIndexSpacePadding + indexDimen.width / 2) {
      return prevNode;
    }
    // Low touches in the right half of the radicand go to its last node. Other touches that far
    // right select the root.
    if (touchX < getX() + getWidth() - scaledPadding &&
        touchX > getX() + getWidth() - scaledPadding - scaledSpacePadding - radicandDimen.width / 2 &&
        touchY > getY() + getHeight() - radicandDimen.height) {
      return radicand.getLastSibling();
    }
    if (touchX > getX() + getWidth() - scaledPadding - scaledSpacePadding - radicandDimen.width / 2) {
      return this;
    }
    // Touches between those regions split at a fixed line past the index: to its left they go to
    // the index's last node, to its right to the radicand head. A touch exactly on the line
    // selects the root.
    if (touchX < getX() + scaledPadding + 2 * scaledIndexSpacePadding + indexDimen.width + scaledSpacePadding * 1.5f) {
      return index.getLastSibling();
    }
    if (touchX > getX() + scaledPadding + 2 * scaledIndexSpacePadding + indexDimen.width + scaledSpacePadding * 1.5f) {
      return radicand;
    }
    return this;
  }

  @Override public @Nullable Node onSelect(float touchX, float touchY) {
    if(!inArea(touchX, touchY)) return null;
    {
      Node node = index;
      do {
        Node onSelect = node.onSelect(touchX, touchY);
        if (onSelect != null) return onSelect;
        node = node.nextNode;
      } while (node != null);
    }
    {
      Node node = radicand;
      do {
        Node onSelect = node.onSelect(touchX, touchY);
        if (onSelect != null) return onSelect;
        node = node.nextNode;
      } while (node != null);
    }
    // The chain is chosen by the same boundary past the index. A touch left of the chain's first
    // node returns that head. Otherwise the touch goes to the node whose span contains it, or to
    // the chain's last node.
    Node node;
    if(touchX < getX() + scaledPadding + scaledIndexSpacePadding + indexDimen.width + scaledSpacePadding * 1.5f) {
      node = index;
    } else {
      node = radicand;
    }
    if(touchX < node.getX()) return node;
    do {
      if(touchX > node.getX() && touchX <= node.getX() + node.getWidth()) {
        return node;
      }
      node = node.nextNode;
    } while (node != null);
    if(touchX < getX() + scaledPadding + scaledIndexSpacePadding + indexDimen.width + scaledSpacePadding * 1.5f) {
      return index.getLastSibling();
    } else {
      return radicand.getLastSibling();
    }
  }

  @Override public void draw(@NonNull Canvas canvas, float left, float top) {
    {
      Node node = index;
      do {
        node.draw(canvas, left, top);
        node = node.nextNode;
      } while (node != null);
    }
    {
      Node node = radicand;
      do {
        node.draw(canvas, left, top);
        node = node.nextNode;
      } while (node != null);
    }
    // on API 16 the path is rebuilt at the drawing position instead of being offset
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
      computePath(getX() + left, getY() + top);
      canvas.drawPath(radicalPath, radicalPaint);
    } else {
      // The path is kept in node coordinates, so it is shifted by the draw offset and then shifted
      // back, ready for the next draw.
      radicalPath.offset(left, top);
      canvas.drawPath(radicalPath, radicalPaint);
      radicalPath.offset(-left, -top);
    }
  }

  @Override float getBaselineUpperHeight() {
    // When the index sticks out above the radicand, the baseline is measured from the index top.
    // Otherwise it lies padding plus half the height below the top.
    if (radicandDimen.height / 2 + scaledThickness < indexDimen.height)
      return indexDimen.height + scaledThickness / 2;
    else return scaledPadding + getHeight() / 2;
  }

  @Override float getBaselineLowerHeight() {
    return getHeight() - getBaselineUpperHeight();
  }

  /**
   * The stroke is built in five points: a short bar under the index at radicand mid-height, a drop
   * a quarter font-size right to just below the bottom, a climb to the top-left of the radicand,
   * and a bar across the radicand's top to the right padding.
   */
  private void computePath(float x, float y) {
    radicalPath.reset();
    radicalPath.moveTo(x + scaledPadding, y + height - scaledPadding - radicandDimen.height / 2);
    radicalPath.lineTo(x + scaledPadding + 1.5f * scaledIndexSpacePadding + indexDimen.width,
        y + height - scaledPadding - radicandDimen.height / 2);
    radicalPath.lineTo(x + scaledPadding + scaledFontSize / 4 + 1.5f * scaledIndexSpacePadding + indexDimen.width,
        y + height - scaledPadding + scaledThickness / 2);
    radicalPath.lineTo(x + width - scaledPadding - 1.5f * scaledSpacePadding - radicandDimen.width,
        y + height - scaledPadding - scaledThickness / 2 - radicandDimen.height);
    radicalPath.lineTo(x + width - scaledPadding,
        y + height - scaledPadding - scaledThickness / 2 - radicandDimen.height);
  }

  private class RootEmpty extends Empty {
    RootEmpty(@NonNull NodePreferences preferences) {
      super(NodeType.EMPTY, preferences);
    }

    /**
     * Removing an empty head of the index or the radicand splices the root out of its chain. It
     * needs prevNode and parentNode to be non-null, and returns the node before the root.
     */
    @Override @NonNull Node remove() {
      Root root = Root.this;
      if(root.nextNode != null) root.nextNode.prevNode = root.prevNode;
      root.prevNode.nextNode = root.nextNode;
      root.parentNode.invalidate();
      if(root.prevNode.type.needRecalculatePosition()){
        root.prevNode.invalidateOnlyThis();
      }
      return root.prevNode;
    }
  }
}
