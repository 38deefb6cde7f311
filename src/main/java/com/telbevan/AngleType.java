package com.telbevan;

/**
 * Angle units. toValue turns a value of this unit into radians, fromValue turns radians into
 * this unit.
 */
public enum AngleType {
    DEG(Math.PI / 180, 180 / Math.PI),
    RAD(1, 1),
    GRAD(Math.PI / 200, 200 / Math.PI);

    public final double toValue;
    public final double fromValue;

    AngleType(double toValue, double fromValue) {
        this.toValue = toValue;
        this.fromValue = fromValue;
    }
}
