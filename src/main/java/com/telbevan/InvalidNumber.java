/*
 * Stands for the result of an operation that has none, such as a product of matrices whose sizes
 * do not fit. Every binary operation releases its operand and returns this. Every unary one, along
 * with det, trace, transpose and the angle conversions, returns this unchanged. An invalid value
 * therefore passes through any chain of calls, and a caller need only check the final type. It has
 * no value fields: getReal reads it as NaN, and toData refuses to store it.
 */
package com.telbevan;

/**
 * The result of an operation that has none. It absorbs every operation: operands are released
 * and the invalid number is returned.
 */
class InvalidNumber extends BaseNumber {
    private static final PoolTemplate<InvalidNumber> pool = new PoolTemplate<>(10, 100000,
            new PoolFactory<InvalidNumber>() {
                @Override
                public InvalidNumber create() {
                    return new InvalidNumber();
                }
            });

    /**
     * Private, so instances come only from the pool factory above, through get.
     */
    private InvalidNumber() {
        super(NumberType.INVALID);
    }

    /**
     * There is no field to set, unlike the other types' get, so any pooled instance serves.
     */
    static InvalidNumber get() {
        return pool.get();
    }

    static void put(InvalidNumber value) {
        pool.put(value);
    }

    @Override
    public BaseNumber add(BaseNumber other) {
        // The operand is released because the caller handed it over; put also releases a matrix
        // operand's items.
        put(other);
        return this;
    }

    @Override
    public BaseNumber sub(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber mul(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber div(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber log(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber pow(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber root(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber and(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber or(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber xor(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber shl(BaseNumber other) {
        put(other);
        return this;
    }

    @Override
    public BaseNumber shr(BaseNumber other) {
        put(other);
        return this;
    }

    /**
     * Unary operations have nothing to consume besides this, which is itself the result.
     */
    @Override
    public BaseNumber abs() {
        return this;
    }

    @Override
    public BaseNumber ln() {
        return this;
    }

    @Override
    public BaseNumber exp() {
        return this;
    }

    @Override
    public BaseNumber sqrt() {
        return this;
    }

    @Override
    public BaseNumber factorial() {
        return this;
    }

    @Override
    public BaseNumber sin() {
        return this;
    }

    @Override
    public BaseNumber cos() {
        return this;
    }

    @Override
    public BaseNumber tan() {
        return this;
    }

    @Override
    public BaseNumber cot() {
        return this;
    }

    @Override
    public BaseNumber sec() {
        return this;
    }

    @Override
    public BaseNumber csc() {
        return this;
    }

    @Override
    public BaseNumber asin() {
        return this;
    }

    @Override
    public BaseNumber acos() {
        return this;
    }

    @Override
    public BaseNumber atan() {
        return this;
    }

    @Override
    public BaseNumber acot() {
        return this;
    }

    @Override
    public BaseNumber asec() {
        return this;
    }

    @Override
    public BaseNumber acsc() {
        return this;
    }

    @Override
    public BaseNumber sinh() {
        return this;
    }

    @Override
    public BaseNumber cosh() {
        return this;
    }

    @Override
    public BaseNumber tanh() {
        return this;
    }

    @Override
    public BaseNumber coth() {
        return this;
    }

    @Override
    public BaseNumber sech() {
        return this;
    }

    @Override
    public BaseNumber csch() {
        return this;
    }

    @Override
    public BaseNumber asinh() {
        return this;
    }

    @Override
    public BaseNumber acosh() {
        return this;
    }

    @Override
    public BaseNumber atanh() {
        return this;
    }

    @Override
    public BaseNumber acoth() {
        return this;
    }

    @Override
    public BaseNumber asech() {
        return this;
    }

    @Override
    public BaseNumber acsch() {
        return this;
    }

    @Override
    public BaseNumber arg() {
        return this;
    }

    @Override
    public BaseNumber not() {
        return this;
    }

    /**
     * Matrix operations stay invalid too, rather than treating the number as a 1×1 matrix as the
     * exact types do.
     */
    @Override
    public BaseNumber adjugate() {
        return this;
    }

    @Override
    public BaseNumber gauss() {
        return this;
    }

    @Override
    public BaseNumber rank() {
        return this;
    }

    @Override
    public BaseNumber inv() {
        return this;
    }

    @Override
    public BaseNumber det() {
        return this;
    }

    @Override
    public BaseNumber trace() {
        return this;
    }

    @Override
    public BaseNumber transpose() {
        return this;
    }

    /**
     * The unit does not matter: an invalid angle stays invalid.
     */
    @Override
    public BaseNumber toRadians(AngleType from) {
        return this;
    }

    @Override
    public BaseNumber fromRadians(AngleType from) {
        return this;
    }
}
