/*
 * The head of a fraction's numerator chain. Removing it takes the whole fraction out of its chain
 * by joining the fraction's neighbours.
 */
package com.galvitor.graph.nodes;

import android.support.annotation.NonNull;

class FractionNumerator extends Empty {
	@NonNull
	private final Fraction fraction;

	FractionNumerator(@NonNull Fraction fraction, @NonNull NodePreferences preferences) {
		super(NodeType.EMPTY, preferences);
		this.fraction = fraction;
	}

	@Override
	@NonNull
	Node remove() {
		if (fraction.nextNode != null) {
			fraction.nextNode.prevNode = fraction.prevNode;
		}
		// The fraction must have a previous node. The fraction keeps its own links, so prevNode is
		// still its old neighbour when returned.
		fraction.prevNode.nextNode = fraction.nextNode;
		fraction.invalidate();
		return fraction.prevNode;
	}
}
