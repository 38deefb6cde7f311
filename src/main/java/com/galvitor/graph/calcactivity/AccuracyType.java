/*
 * Lists the selectable precisions from 3 to 15 decimal places, each holding its digit count as a
 * byte; CalcActivity maps spinner positions to these constants by ordinal.
 */
package com.galvitor.graph.calcactivity;

enum AccuracyType {
    DP3((byte) 3),
    DP4((byte) 4),
    DP5((byte) 5),
    DP6((byte) 6),
    DP7((byte) 7),
    DP8((byte) 8),
    DP9((byte) 9),
    DP10((byte) 10),
    DP11((byte) 11),
    DP12((byte) 12),
    DP13((byte) 13),
    DP14((byte) 14),
    DP15((byte) 15);

    final byte digits;

    AccuracyType(final byte digits) {
        this.digits = digits;
    }
}
