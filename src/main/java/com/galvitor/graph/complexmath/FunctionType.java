/*
 * Names each calculator function with its argument count and an index inside that count's group.
 * The indexes restart at 1 for the two-argument functions, so LOG and SIN share index 1 and differ
 * only by paramCount.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

public enum FunctionType {
    SIN(ParamCountType.ONE, 1),
    COS(ParamCountType.ONE, 2),
    TAN(ParamCountType.ONE, 3),
    COT(ParamCountType.ONE, 4),
    SEC(ParamCountType.ONE, 5),
    CSC(ParamCountType.ONE, 6),
    ASIN(ParamCountType.ONE, 7),
    ACOS(ParamCountType.ONE, 8),
    ATAN(ParamCountType.ONE, 9),
    ACOT(ParamCountType.ONE, 10),
    ASEC(ParamCountType.ONE, 11),
    ACSC(ParamCountType.ONE, 12),
    SINH(ParamCountType.ONE, 13),
    COSH(ParamCountType.ONE, 14),
    TANH(ParamCountType.ONE, 15),
    COTH(ParamCountType.ONE, 16),
    SECH(ParamCountType.ONE, 17),
    CSCH(ParamCountType.ONE, 18),
    ASINH(ParamCountType.ONE, 19),
    ACOSH(ParamCountType.ONE, 20),
    ATANH(ParamCountType.ONE, 21),
    ACOTH(ParamCountType.ONE, 22),
    ASECH(ParamCountType.ONE, 23),
    ACSCH(ParamCountType.ONE, 24),
    LN(ParamCountType.ONE, 25),
    ABS(ParamCountType.ONE, 26),
    DETERMINANT(ParamCountType.ONE, 27),
    TRACE(ParamCountType.ONE, 28),
    ADJUGATE(ParamCountType.ONE, 29),
    RANK(ParamCountType.ONE, 30),
    INV(ParamCountType.ONE, 31),
    GAUSS(ParamCountType.ONE, 32),
    LOG(ParamCountType.TWO, 1),
    ROOT(ParamCountType.TWO, 2);


    @NonNull
    final ParamCountType paramCount;

    /**
     * Index without a shift; the count bits live separately in paramCount.rsType.
     */
    final int rsType;

    FunctionType(@NonNull ParamCountType paramCount, int group) {
        this.paramCount = paramCount;
        this.rsType = group;
    }

    enum ParamCountType {
        ONE(1),
        TWO(2);

        final int rsType;

        ParamCountType(int paramCount) {
            // Shifting by 24 gives ONE the value 0x01000000 and TWO the value 0x02000000, the same
            // codes OperatorType uses for unary and binary operators.
            this.rsType = paramCount << 24;
        }
    }
}
