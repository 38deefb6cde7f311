/*
 * Lays out a fraction as two sibling chains, headed by a FractionNumerator and a
 * FractionDenominator, above and below a bar. measure takes the scale from the previous node,
 * passes it to both heads and sizes each chain. setPosition then centres each chain within the
 * fraction's width. Touch, selection and drawing handle the numerator chain before the denominator
 * chain.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.Dimen;

class Fraction extends Node {
	@NonNull
	private final FractionNumerator numerator;
	@NonNull
	private final FractionDenominator denominator;
	@NonNull
	private final Dimen numeratorDimen;
	@NonNull
	private final Dimen denominatorDimen;
	private float scaledPadding;
	private float scaledThickness;

	Fraction(@NonNull NodeType type, @NonNull NodePreferences preferences) {
		super(type, preferences);
		numerator = new FractionNumerator(this, preferences);
		denominator = new FractionDenominator(this, preferences);
		numeratorDimen = new Dimen();
		denominatorDimen = new Dimen();

		numerator.setScale(getScale());

		denominator.setScale(getScale());

		// With the fraction as parent, a head with nothing after it draws as a placeholder box,
		// unless this fraction's type is MAIN.
		denominator.parentNode = this;
		numerator.parentNode = this;

		childNodes.add(numerator);
		childNodes.add(denominator);
	}

	@Override
	@NonNull
	Node remove() {
		// remove unlinks nothing here and returns the last node of the denominator chain.
		return denominator.getLastSibling();
	}

	@Override
	public void measure() {
		setScale(prevNode.getScale());
		numerator.setScale(getScale());
		denominator.setScale(getScale());
		scaledPadding = preferences.getPadding() * getScale();
		scaledThickness = preferences.getThickness() * getScale();

		calculateNumberSpaces(numerator);
		calculateNumberSpaces(denominator);
		getSiblingsDimensions(numerator, numeratorDimen);
		getSiblingsDimensions(denominator, denominatorDimen);

		// Width is the wider chain plus padding and space padding on both sides. Chains of 40 and
		// 30 at scale 1, padding 2 and space padding 3 give 50. Height stacks numerator, bar and
		// denominator.
		setDimension((numeratorDimen.width > denominatorDimen.width ? numeratorDimen : denominatorDimen).width
				+ 2f * getScale() * (preferences.getPadding() + preferences.getSpacePadding()), numeratorDimen.height
				+ scaledThickness + denominatorDimen.height);
	}

	@Override
	void setPosition(float x, float y) {
		super.setPosition(x, y);
		// In that example the numerator starts 5 in from the left and the denominator 10. The
		// denominator starts below the bar.
		measureBaseline(numerator, x + (getWidth() - numeratorDimen.width) / 2f, y);
		measureBaseline(denominator, x + (getWidth() - denominatorDimen.width) / 2f, y + numeratorDimen.height
				+ scaledThickness);
	}

	@Override
	@Nullable
	Node onTouch(float x, float y) {
		if (!inArea(x, y)) {
			return null;
		}
		{
			Node node = numerator;
			do {
				Node n = node.onTouch(x, y);
				if (n != null) {
					return n;
				}
				node = node.nextNode;
			} while (node != null);
		}

		{
			Node node = denominator;
			do {
				Node n = node.onTouch(x, y);
				if (n != null) {
					return n;
				}
				node = node.nextNode;
			} while (node != null);
		}

		// Reached only when no child took the touch. A touch within the padding at the left
		// returns prevNode and at the right returns this. Otherwise the quadrant picks the head or
		// the last node of the numerator or denominator, and a point exactly on a centre line
		// returns this.
		if (x < getX() + scaledPadding) {
			return prevNode;
		} else if (x > getX() + getWidth() - scaledPadding) {
			return this;
		} else if (x < getX() + getWidth() / 2f && y < getY() + getHeight() / 2f) {
			return numerator;
		} else if (x > getX() + getWidth() / 2f && y < getY() + getHeight() / 2f) {
			return numerator.getLastSibling();
		} else if (x < getX() + getWidth() / 2f && y > getY() + getHeight() / 2f) {
			return denominator;
		} else if (x > getX() + getWidth() / 2f && y > getY() + getHeight() / 2f) {
			return denominator.getLastSibling();
		} else {
			return this;
		}
	}

	@Nullable
	@Override
	public Node onSelect(float x, float y) {
		if (!inArea(x, y)) {
			return null;
		}
		{
			Node node = numerator;
			do {
				Node n = node.onSelect(x, y);
				if (n != null) {
					return n;
				}
				node = node.nextNode;
			} while (node != null);
		}
		{
			Node node = denominator;
			do {
				Node n = node.onSelect(x, y);
				if (n != null) {
					return n;
				}
				node = node.nextNode;
			} while (node != null);
		}

		// The row is chosen by the bar's centre. Left of the row's head returns the head, a node
		// whose span holds x returns that node, and past the end returns the row's last node.
		Node node = y < getY() + getBaselineUpperHeight() ? numerator : denominator;
		if (x < node.getX()) {
			return node;
		}
		do {
			if (x > node.getX() && x <= node.getX() + node.getWidth()) {
				return node;
			}
			node = node.nextNode;
		} while (node != null);
		return y < getY() + getBaselineUpperHeight() ? numerator.getLastSibling() : denominator
				.getLastSibling();
	}

	@Override
	public void draw(@NonNull Canvas canvas, float offsetX, float offsetY) {
		{
			Node node = numerator;
			do {
				node.draw(canvas, offsetX, offsetY);
				node = node.nextNode;
			} while (node != null);
		}

		// The bar spans the width minus the padding at each side, sits directly under the
		// numerator and is one scaled thickness tall.
		canvas.drawRect(getX() + scaledPadding + offsetX, getY() + numeratorDimen.height + offsetY, getX() + getWidth()
				- scaledPadding + offsetX, getY() + numeratorDimen.height + scaledThickness + offsetY, paint);

		{
			Node node = denominator;
			do {
				node.draw(canvas, offsetX, offsetY);
				node = node.nextNode;
			} while (node != null);
		}
	}

	@Override
	float getBaselineUpperHeight() {
		// The baseline is the middle of the bar, so the upper part is the numerator height plus
		// half the bar.
		return numeratorDimen.height + scaledThickness / 2f;
	}

	@Override
	float getBaselineLowerHeight() {
		return denominatorDimen.height + scaledThickness / 2f;
	}

	@NonNull
	FractionNumerator getNumerator() {
		return numerator;
	}
}
