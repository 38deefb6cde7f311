/*
 * A parenthesis node whose width comes from BraceView. validateBrace walks the siblings to the
 * matching brace and stretches the drawn bracket to the tallest node between them. All drawing is
 * done by BraceView.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class Brace extends Node implements BraceValidator {
	private final boolean isBraceLeft;
	@NonNull
	private final BraceView brace;

	Brace(@NonNull NodeType type, @NonNull NodePreferences preferences) {
		super(type, preferences);
		isBraceLeft = type == NodeType.BRACE_LEFT;
		brace = new BraceView(isBraceLeft, preferences);
	}

	@Override
	public void setDeep(int deep) {
		brace.setDeep(deep);
	}

	@Override
	public void validateBrace() {
		// A left brace scans forward and a right brace backward, counting nested braces. For ( ( )
		// x ) the inner pair lifts the counter to 1 and back to 0, so the scan stops at the last
		// ), which is not measured.
		Node node = isBraceLeft ? nextNode : prevNode;
		int counter = 0;
		// Both start at half the scaled font height, so an empty pair is still one line tall.
		float upperHeight = getScale() * preferences.getFontSize() / 2f, lowerHeight = getScale() * preferences.getFontSize() / 2f;
		while (node != null) {
			if (isBraceLeft) {
				if (node.type.hasLeftBrace()) {
					counter++;
				}
				if (node.type.hasRightBrace()) {
					if (counter == 0) {
						break;
					}
					counter--;
				}
			} else {
				if (node.type.hasRightBrace()) {
					counter++;
				}
				if (node.type.hasLeftBrace()) {
					if (counter == 0) {
						break;
					}
					counter--;
				}
			}
			if (node.getBaselineUpperHeight() > upperHeight) {
				upperHeight = node.getBaselineUpperHeight();
			}
			if (node.getBaselineLowerHeight() > lowerHeight) {
				lowerHeight = node.getBaselineLowerHeight();
			}
			if (isBraceLeft) {
				node = node.nextNode;
			} else {
				node = node.prevNode;
			}
		}

		// Top edge is the line centre minus upperHeight. With scale 1, font size 20 and upperHeight
		// 30, the top sits 20 above y and the height is upperHeight + lowerHeight.
		brace.measure(getX(), getY() + (getScale() * preferences.getFontSize() / 2f) - upperHeight, upperHeight + lowerHeight, getScale());
	}

	@Override
	public void measure() {
		setScale(prevNode.getScale());
		// The BraceView scale must be set before getWidth reads it.
		brace.setScale(getScale());
		setDimension(brace.getWidth(), getScale() * preferences.getFontSize());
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
		// BraceView draws at the position stored by the last validateBrace, not at this node's
		// current position.
		brace.draw(canvas, offsetX, offsetY);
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
