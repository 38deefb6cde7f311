/*
 * Lays out, draws and hit-tests an exponent raised above the node before it. The exponent is its
 * own sibling chain, headed by an inner empty node and scaled by SCALE_MULTIPLIER relative to this
 * node. measure must run before setPosition, because the lift over the base and the exponent size
 * it computes set this node's size. Touch, select and draw go to the exponent chain, and removing
 * the exponent's empty head unlinks the whole power from its neighbours.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.Dimen;

class Power extends Node {

  @NonNull
  private final Node exp;
  @NonNull
  private final Dimen expDimen;

  /**
   * The exponent head is created here, parented to this node and registered as a child, so the
   * exponent chain is never empty.
   */
  Power(@NonNull NodeType type, @NonNull NodePreferences preferences) {
    super(type, preferences);
    exp = new PowerEmpty(preferences);
    exp.parentNode = this;
    exp.setScale(getScale() * SCALE_MULTIPLIER);
    expDimen = new Dimen();
    childNodes.add(exp);
  }

  /**
   * This does not unlink the power. It returns the exponent's last node so the caller moves into
   * the exponent. Unlinking happens in PowerEmpty.remove.
   */
  @Override @NonNull Node remove() {
    return exp.getLastSibling();
  }

  /**
   * Requires prevNode to be non-null. The scale is inherited from it, so the exponent shrinks
   * again with each nesting level.
   */
  @Override public void measure() {
    setScale(prevNode.getScale());
    exp.setScale(getScale() * SCALE_MULTIPLIER);
    calculateNumberSpaces(exp);
    getSiblingsDimensions(exp, expDimen);
    float height;
    float spacePadding = preferences.getSpacePadding() * getScale();
    // After a closing brace, the lift comes from the tallest node between that brace and its
    // matching opening brace, which is the brace that stops the walk. Example: with font size 40,
    // scale 1 and space padding 4, the floor is 20. If no node in the group is taller, height = 20
    // - 4 = 16.
    if (prevNode.type.hasRightBrace()) {
      float maxHeight = preferences.getFontSize() * getScale() / 2;
      Node node = prevNode;
      int braces = 0;
      while (node != null) {
        if (node.type.getSubType() == NodeType.Type.BRACE) {
          if (node.type.hasRightBrace()) braces++;
          if (node.type.hasLeftBrace()) {
            braces--;
            if (braces == 0) break;
          }
        }
        if(node.getBaselineUpperHeight() > maxHeight) maxHeight = node.getBaselineUpperHeight();
        node = node.prevNode;
      }
      height = maxHeight - spacePadding;
    } else if (prevNode.type.getSubType() == NodeType.Type.BRACE) {
      height = prevNode.getFirstSibling().getBaselineUpperHeight() - spacePadding;
    } else {
      height = prevNode.getBaselineUpperHeight() - spacePadding;
    }
    // Height is the exponent's height plus the lift, which puts the exponent above the top of the
    // base.
    setDimension(expDimen.width, expDimen.height + height);
  }

  @Override void setPosition(final float x, final float y) {
    super.setPosition(x, y);
    measureBaseline(exp, x, y);
  }

  @Override @Nullable Node onTouch(float touchX, float touchY) {
    if (!inArea(touchX, touchY)) return null;
    {
      Node node = exp;
      do {
        Node onTouch = node.onTouch(touchX, touchY);
        if (onTouch != null) return onTouch;
        node = node.nextNode;
      } while (node != null);
    }
    // A touch on the left half gives the caret to the base. Anything else, including the exact
    // middle, selects this node.
    if(touchX < getX() + getWidth() / 2) return prevNode;
    else if(touchX > getX() + getWidth() / 2) return this;
    else return this;
  }

  @Override public @Nullable Node onSelect(float touchX, float touchY) {
    if(!inArea(touchX, touchY)) return null;
    {
      Node node = exp;
      do {
        Node onSelect = node.onSelect(touchX, touchY);
        if (onSelect != null) return onSelect;
        node = node.nextNode;
      } while (node != null);
    }
    // If no exponent node claims the touch, this picks the exponent node whose horizontal span
    // contains touchX. If none does, it falls back to the exponent head.
    Node node = exp;
    do {
      if(touchX > node.getX() && touchX <= node.getX() + node.getWidth()) {
        return node;
      }
      node = node.nextNode;
    } while (node != null);
    return exp;
  }

  @Override public void draw(@NonNull Canvas canvas, float left, float top) {
    Node node = exp;
    do {
      node.draw(canvas, left, top);
      node = node.nextNode;
    } while (node != null);
  }

  /**
   * The whole power sits above the baseline, so its upper height is its full height and its lower
   * height is zero.
   */
  @Override float getBaselineUpperHeight() {
    return getHeight();
  }

  @Override float getBaselineLowerHeight() {
    return 0;
  }

  private class PowerEmpty extends Empty {
    PowerEmpty(@NonNull NodePreferences preferences) {
      super(NodeType.EMPTY, preferences);
    }

    /**
     * Removing the empty exponent head splices the power out of its sibling chain. It needs the
     * power's prevNode and parentNode to be non-null, and returns the base as the new caret.
     */
    @Override @NonNull Node remove() {
      Power power = Power.this;
      if(power.nextNode != null) power.nextNode.prevNode = power.prevNode;
      power.prevNode.nextNode = power.nextNode;
      power.parentNode.invalidate();
      // The base is invalidated only when its type asks for it.
      if(power.prevNode.type.needRecalculatePosition()){
        power.prevNode.invalidateOnlyThis();
      }
      return power.prevNode;
    }
  }
}
