package com.telbevan;

/**
 * Named constants kept exactly until they take part in an operation.
 */
public enum ConstantType {
    PI(Math.PI, "\u03C0"),
    E(Math.E, "e"),
    MPI(-Math.PI, "-\u03C0"),
    PI2(Math.PI / 2, "\u03C0/2"),
    MPI2(-Math.PI / 2, "-\u03C0/2");

    public final double value;
    public final String visual;

    ConstantType(double value, String visual) {
        this.value = value;
        this.visual = visual;
    }
}
