/*
 * Token that holds a parsed BaseNumber, tagged NUMBER; toString returns the value's own text.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

import com.telbevan.BaseNumber;

class NumberToken extends BaseToken {
    @NonNull
    final BaseNumber value;

    NumberToken(@NonNull BaseNumber value) {
        super(BaseToken.TokenType.NUMBER);
        this.value = value;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
