/*
 * Base type for expression tokens; each token has a TokenType tag that its subclass fixes in the
 * constructor.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

public class BaseToken {
    enum TokenType {
        NUMBER(1),
        OPERATOR(2),
        PARENTHESES_LEFT(0),
        PARENTHESES_RIGHT(0),
        FUNCTION(3),
        SEPARATOR(0),
        VARIABLE(4),
        UNARY_OPERATOR(0);

        final int rsType;

        TokenType(int group) {
            // Shifting by 28 puts the group above the bits that count codes use at bit 24, so
            // FUNCTION becomes 0x30000000.
            this.rsType = group << 28;
        }
    }

    @NonNull
    final TokenType type;

    BaseToken(@NonNull TokenType type) {
        this.type = type;
    }
}
