/*
 * Carries out an operation by converting first: toReal returns a real with the same value and
 * releases this, and the real's method then consumes both. A subclass needs only toReal to support
 * every operator, and it overrides the operations it can finish without leaving its own type, as
 * IntegerNumber does for arithmetic on two integers. The exceptions kept here return the number
 * itself: the angle conversions with RAD, and det, trace and transpose.
 */
package com.telbevan;

/**
 * A number held exactly (an integer, a named constant) as long as an operation keeps it so; every
 * other operation goes on with its value as a real.
 */
abstract class ExactNumber extends BaseNumber {

    ExactNumber(NumberType type) {
        super(type);
    }

    /**
     * Releases this and hands its value on as a real.
     */
    abstract RealNumber toReal();

    /**
     * toReal releases this before the real sees other, so nothing may touch this after the call.
     */
    @Override
    public BaseNumber add(BaseNumber other) {
        return toReal().add(other);
    }

    @Override
    public BaseNumber sub(BaseNumber other) {
        return toReal().sub(other);
    }

    @Override
    public BaseNumber mul(BaseNumber other) {
        return toReal().mul(other);
    }

    @Override
    public BaseNumber div(BaseNumber other) {
        return toReal().div(other);
    }

    @Override
    public BaseNumber log(BaseNumber other) {
        return toReal().log(other);
    }

    @Override
    public BaseNumber pow(BaseNumber other) {
        return toReal().pow(other);
    }

    @Override
    public BaseNumber root(BaseNumber other) {
        return toReal().root(other);
    }

    /**
     * Bitwise and shift operations convert as well, so a constant reaches the real's version,
     * while IntegerNumber overrides them to stay whole.
     */
    @Override
    public BaseNumber and(BaseNumber other) {
        return toReal().and(other);
    }

    @Override
    public BaseNumber or(BaseNumber other) {
        return toReal().or(other);
    }

    @Override
    public BaseNumber xor(BaseNumber other) {
        return toReal().xor(other);
    }

    @Override
    public BaseNumber shl(BaseNumber other) {
        return toReal().shl(other);
    }

    @Override
    public BaseNumber shr(BaseNumber other) {
        return toReal().shr(other);
    }

    @Override
    public BaseNumber arg() {
        return toReal().arg();
    }

    @Override
    public BaseNumber abs() {
        return toReal().abs();
    }

    @Override
    public BaseNumber ln() {
        return toReal().ln();
    }

    @Override
    public BaseNumber exp() {
        return toReal().exp();
    }

    @Override
    public BaseNumber sqrt() {
        return toReal().sqrt();
    }

    @Override
    public BaseNumber factorial() {
        return toReal().factorial();
    }

    @Override
    public BaseNumber sin() {
        return toReal().sin();
    }

    @Override
    public BaseNumber cos() {
        return toReal().cos();
    }

    @Override
    public BaseNumber tan() {
        return toReal().tan();
    }

    @Override
    public BaseNumber cot() {
        return toReal().cot();
    }

    @Override
    public BaseNumber sec() {
        return toReal().sec();
    }

    @Override
    public BaseNumber csc() {
        return toReal().csc();
    }

    @Override
    public BaseNumber asin() {
        return toReal().asin();
    }

    @Override
    public BaseNumber acos() {
        return toReal().acos();
    }

    @Override
    public BaseNumber atan() {
        return toReal().atan();
    }

    @Override
    public BaseNumber acot() {
        return toReal().acot();
    }

    @Override
    public BaseNumber asec() {
        return toReal().asec();
    }

    @Override
    public BaseNumber acsc() {
        return toReal().acsc();
    }

    @Override
    public BaseNumber sinh() {
        return toReal().sinh();
    }

    @Override
    public BaseNumber cosh() {
        return toReal().cosh();
    }

    @Override
    public BaseNumber tanh() {
        return toReal().tanh();
    }

    @Override
    public BaseNumber coth() {
        return toReal().coth();
    }

    @Override
    public BaseNumber sech() {
        return toReal().sech();
    }

    @Override
    public BaseNumber csch() {
        return toReal().csch();
    }

    @Override
    public BaseNumber asinh() {
        return toReal().asinh();
    }

    @Override
    public BaseNumber acosh() {
        return toReal().acosh();
    }

    @Override
    public BaseNumber atanh() {
        return toReal().atanh();
    }

    @Override
    public BaseNumber acoth() {
        return toReal().acoth();
    }

    @Override
    public BaseNumber asech() {
        return toReal().asech();
    }

    @Override
    public BaseNumber acsch() {
        return toReal().acsch();
    }

    @Override
    public BaseNumber not() {
        return toReal().not();
    }

    /**
     * adjugate, gauss, rank and inv follow the real's rules, whereas det, trace and transpose
     * below keep the exact value.
     */
    @Override
    public BaseNumber adjugate() {
        return toReal().adjugate();
    }

    @Override
    public BaseNumber gauss() {
        return toReal().gauss();
    }

    @Override
    public BaseNumber rank() {
        return toReal().rank();
    }

    @Override
    public BaseNumber inv() {
        return toReal().inv();
    }

    /**
     * Converting radians to radians changes nothing, so the number stays exact: π stays a
     * constant. Any other unit makes it go on as a real.
     */
    @Override
    public BaseNumber toRadians(AngleType from) {
        return from == AngleType.RAD ? this : toReal().toRadians(from);
    }

    @Override
    public BaseNumber fromRadians(AngleType from) {
        // The same holds on the way back: RAD keeps the exact value.
        return from == AngleType.RAD ? this : toReal().fromRadians(from);
    }

    @Override
    public BaseNumber det() {
        // A scalar acts as a 1×1 matrix, as a real does.
        return this;
    }

    /**
     * The trace of a 1×1 matrix is its only item.
     */
    @Override
    public BaseNumber trace() {
        return this;
    }

    /**
     * Transposing a 1×1 matrix leaves it unchanged.
     */
    @Override
    public BaseNumber transpose() {
        return this;
    }
}
