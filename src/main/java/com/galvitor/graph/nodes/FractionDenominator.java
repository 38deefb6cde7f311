/*
 * The head of a fraction's denominator chain. Removing it leaves all links as they are and returns
 * the last node of the same fraction's numerator chain.
 */
package com.galvitor.graph.nodes;

import android.support.annotation.NonNull;

class FractionDenominator extends Empty {
	@NonNull
	private final Fraction fraction;

	FractionDenominator(@NonNull Fraction fraction, @NonNull NodePreferences preferences) {
		super(NodeType.EMPTY, preferences);
		this.fraction = fraction;
	}

	@Override
	@NonNull
	Node remove() {
		return fraction.getNumerator().getLastSibling();
	}
}
