/*
 * Draws a node as the text its type supplies, shifted right by a scaled padding. It is as wide as
 * the text plus padding and as tall as the scaled font size.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Base extends Node {
	@NonNull
	private final String visual;
	private float scaledPadding;
	private final float descent;

	Base(@NonNull NodeType type, @NonNull NodePreferences preferences) {
		super(type, preferences);
		descent = preferences.getDescent();
		visual = this.type.getVisual();
	}

	@Override
	public void measure() {
		// measure reads scale from the previous node, so the node must have one when it is
		// measured.
		setScale(prevNode.getScale());
		scaledPadding = preferences.getPadding() * getScale();
		setDimension(paint.measureText(visual) + scaledPadding, preferences.getFontSize() * getScale());
	}

	@Override
	@Nullable
	Node onTouch(float x, float y) {
		if (!inArea(x, y)) {
			return null;
		}
		// A touch on the left half returns the previous node; a touch on the right half returns
		// this one.
		if (x < getX() + getWidth() / 2f) {
			return prevNode;
		}
		return this;
	}

	@Override
	public void draw(@NonNull Canvas canvas, float offsetX, float offsetY) {
		// The text baseline sits the scaled descent above the bottom edge, and the padding moves
		// the text right.
		canvas.drawText(visual, getX() + offsetX + scaledPadding, getY() + offsetY + getHeight() - descent * getScale(),
				paint);
	}

	@Override
	protected float getBaselineUpperHeight() {
		return getHeight() / 2f;
	}

	@Override
	protected float getBaselineLowerHeight() {
		return getHeight() / 2f;
	}
}
