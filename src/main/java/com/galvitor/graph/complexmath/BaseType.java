/*
 * Lists the supported number bases, each with three fixed limits and a digit group size; the
 * constructor only stores the values it is given.
 */
package com.galvitor.graph.complexmath;

public enum BaseType {
    BIN(2, 32, 32, 4),
    OCT(8, 12, 34, 3),
    DEC(10, 64, 64, 3),
    HEX(16, 8, 32, 4);

    final int base;
    final int intMaxLength;
    final int bitsPerMaxLength;

    public final int groupSize;

    BaseType(int base, int intMaxLength, int bitsPerMaxLength, int groupSize) {
        this.base = base;
        this.intMaxLength = intMaxLength;
        this.bitsPerMaxLength = bitsPerMaxLength;
        this.groupSize = groupSize;
    }
}
