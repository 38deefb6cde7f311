/*
 * A placeholder node with zero width that draws nothing, with two exceptions: a POWER node follows
 * it, or it is last under a parent other than MAIN. Then it draws a box in the empty colour.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Empty extends Node {
	private float scaledPadding;

	Empty(@NonNull NodeType type, @NonNull NodePreferences preferences) {
		super(type, preferences);
		paint.setColor(preferences.getEmptyColor());
	}

	@Override
	public void measure() {
		// The scale is not taken from a previous node; the node keeps whatever scale its owner
		// set.
		scaledPadding = preferences.getPadding() * getScale();
		// With scale 1 and space padding 3, the box case gives a width of 6, otherwise 0.
		setDimension((nextNode != null && nextNode.type.getSubType() == NodeType.Type.POWER)
						|| (nextNode == null && parentNode != null && parentNode.type != NodeType.MAIN) ? getScale()
						* 2f * preferences.getSpacePadding() : 0f, preferences.getFontSize() * getScale());
	}

	@Override
	@Nullable
	Node onTouch(float x, float y) {
		if (!inArea(x, y)) {
			return null;
		}
		return this;
	}

	@Override
	public void draw(@NonNull Canvas canvas, float offsetX, float offsetY) {
		if ((nextNode != null && nextNode.type.getSubType() == NodeType.Type.POWER)
				|| (nextNode == null && parentNode != null && parentNode.type != NodeType.MAIN)) {
			// The box is inset by the scaled padding on every side.
			canvas.drawRect(getX() + offsetX + scaledPadding, getY() + offsetY + scaledPadding,
					getX() + getWidth() + offsetX - scaledPadding, getY() + getHeight() + offsetY - scaledPadding, paint);
		}
	}

	@Override
	float getBaselineUpperHeight() {
		return getHeight() / 2f;
	}

	@Override
	float getBaselineLowerHeight() {
		return getHeight() / 2f;
	}

	@Override
	@NonNull
	Node remove() {
		return this;
	}
}
