/*
 * Table of operators that gives each one a precedence, an associativity, a unary flag and a packed
 * rsType code. Binary precedence runs from 0 for PLUS and MINUS up to 4 for right-associative
 * POWER. The unary operators range from 4 to 7.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

public enum OperatorType {
    PLUS(0, AssociativityType.LEFT, false, 1),
    MINUS(0, AssociativityType.LEFT, false, 2),
    MUL(1, AssociativityType.LEFT, false, 3),
    DIV(1, AssociativityType.LEFT, false, 4),
    SHL(2, AssociativityType.LEFT, false, 5),
    SHR(2, AssociativityType.LEFT, false, 6),
    AND(3, AssociativityType.LEFT, false, 7),
    OR(3, AssociativityType.LEFT, false, 8),
    XOR(3, AssociativityType.LEFT, false, 9),
    POWER(4, AssociativityType.RIGHT, false, 10),


    PERCENTAGE(5, AssociativityType.RIGHT, true, 1),
    FACTORIAL(4, AssociativityType.RIGHT, true, 2),
    NOT(5, AssociativityType.LEFT, true, 3),
    UNARY_MINUS(6, AssociativityType.LEFT, true, 4),
    TRANSPOSE(7, AssociativityType.RIGHT, true, 5);


    final int precedence;
    @NonNull
    final AssociativityType associativity;
    final boolean unary;
    final int rsType;

    OperatorType(int precedence, @NonNull AssociativityType associativity, boolean unary, int opType) {
        this.precedence = precedence;
        this.associativity = associativity;
        this.unary = unary;
        // The operand count goes in bit 24 and above, and opType goes in the low bits, so PLUS
        // gives 0x02000001 and PERCENTAGE gives 0x01000001 although both have opType 1.
        rsType = ((unary ? 1 : 2) << 24) | opType;
    }

    enum AssociativityType {
        RIGHT, LEFT
    }
}
