package com.telbevan;

/**
 * The kinds of number. Stored numbers hold the ordinal, so the order stays.
 */
public enum NumberType {
    INVALID,
    INTEGER,
    REAL,
    COMPLEX,
    CONSTANT,
    MATRIX
}
