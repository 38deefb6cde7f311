/*
 * Draws a node as its type's text with no padding. Its width is the measured text width and its
 * height the scaled font size. A touch on the left half returns the previous node.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Constant extends Node {
	@NonNull
	private final String visual;
	private final float descent;

	Constant(@NonNull NodeType type, @NonNull NodePreferences preferences) {
		super(type, preferences);
		descent = preferences.getDescent();
		visual = this.type.getVisual();
	}

	@Override
	public void measure() {
		// Measuring needs a previous node to take the scale from.
		setScale(prevNode.getScale());
		setDimension(paint.measureText(visual), preferences.getFontSize() * getScale());
	}

	@Override
	@Nullable
	Node onTouch(float x, float y) {
		if (!inArea(x, y)) {
			return null;
		}
		if (x < getX() + getWidth() / 2f) {
			return prevNode;
		}
		return this;
	}

	@Override
	public void draw(@NonNull Canvas canvas, float offsetX, float offsetY) {
		// The baseline sits the scaled descent above the bottom edge.
		canvas.drawText(visual, getX() + offsetX, getY() + getHeight() + offsetY - descent * getScale(), paint);
	}

	@Override
	float getBaselineUpperHeight() {
		return getHeight() / 2f;
	}

	@Override
	float getBaselineLowerHeight() {
		return getHeight() / 2f;
	}
}
