package com.telbevan;

/**
 * The kinds of number. The first three keep their ordinals, which the app reads directly.
 */
public enum NumberType {
    INVALID,
    INTEGER,
    REAL,
    COMPLEX,
    CONSTANT,
    MATRIX
}
