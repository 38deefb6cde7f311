package com.telbevan;

import java.util.function.BinaryOperator;
import java.util.function.LongBinaryOperator;

/**
 * A whole number held in a pooled, mutable long. Sums, differences, products and quotients of two
 * integers stay exact while the result is whole and fits; otherwise, and for every function that
 * leaves the whole numbers, the value goes on as a real.
 */
class IntegerNumber extends BaseNumber {
    private static final PoolTemplate<IntegerNumber> pool = new PoolTemplate<>(100, 100000,
            new PoolFactory<IntegerNumber>() {
                @Override
                public IntegerNumber create() {
                    return new IntegerNumber();
                }
            });
    long value;

    private IntegerNumber() {
        super(NumberType.INTEGER);
    }

    static IntegerNumber get(long value) {
        IntegerNumber val = pool.get();
        val.value = value;
        return val;
    }

    static void put(IntegerNumber value) {
        pool.put(value);
    }

    /**
     * Releases this and hands its value on as a real.
     */
    private RealNumber toReal() {
        RealNumber real = RealNumber.get(value);
        put(this);
        return real;
    }

    /**
     * Applies exact to two integers. With any other operand, or where exact throws (an overflow,
     * a quotient that is not whole), the value goes on as a real through otherwise.
     */
    private BaseNumber whole(BaseNumber other, LongBinaryOperator exact, BinaryOperator<BaseNumber> otherwise) {
        switch (other.type) {
            case INTEGER:
                try {
                    this.value = exact.applyAsLong(this.value, ((IntegerNumber) other).value);
                    put(other);
                    return this;
                } catch (ArithmeticException notWhole) {
                    return otherwise.apply(toReal(), other);
                }
            case INVALID:
            case REAL:
            case COMPLEX:
            case CONSTANT:
            case MATRIX:
                return otherwise.apply(toReal(), other);
        }
        throw new IllegalStateException();
    }

    @Override
    public BaseNumber add(BaseNumber other) {
        return whole(other, Math::addExact, BaseNumber::add);
    }

    @Override
    public BaseNumber sub(BaseNumber other) {
        return whole(other, Math::subtractExact, BaseNumber::sub);
    }

    @Override
    public BaseNumber mul(BaseNumber other) {
        return whole(other, Math::multiplyExact, BaseNumber::mul);
    }

    @Override
    public BaseNumber div(BaseNumber other) {
        // Only an exact quotient stays whole: 6 / 3 = 2, while 1 / 4 and 1 / 0 go on as reals.
        return whole(other, (a, b) -> {
            if (b == 0 || a % b != 0) {
                throw new ArithmeticException();
            }
            return a / b;
        }, BaseNumber::div);
    }

    @Override
    public BaseNumber arg() {
        return toReal().arg();
    }

    @Override
    public BaseNumber toRadians(AngleType from) {
        return from == AngleType.RAD ? this : toReal().toRadians(from);
    }

    @Override
    public BaseNumber fromRadians(AngleType from) {
        return from == AngleType.RAD ? this : toReal().fromRadians(from);
    }

    @Override
    public BaseNumber log(BaseNumber base) {
        return toReal().log(base);
    }

    @Override
    public BaseNumber pow(BaseNumber base) {
        // The real power comes back whole through simplify wherever a double holds it exactly.
        return toReal().pow(base);
    }

    @Override
    public BaseNumber root(BaseNumber base) {
        return toReal().root(base);
    }

    @Override
    public BaseNumber abs() {
        this.value = Math.abs(this.value);
        return this;
    }

    @Override
    public BaseNumber factorial() {
        // 20! is the largest factorial a long holds; beyond it, and for negative values, the
        // real gamma function takes over.
        if (this.value >= 0 && this.value <= 20) {
            long result = 1;
            for (long i = 2; i <= this.value; i++) {
                result *= i;
            }
            this.value = result;
            return this;
        }
        return toReal().factorial();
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
    // Bitwise operations take two integers; a real gives an invalid number for any other operand.
    @Override
    public BaseNumber and(BaseNumber other) {
        return whole(other, (a, b) -> a & b, BaseNumber::and);
    }

    @Override
    public BaseNumber or(BaseNumber other) {
        return whole(other, (a, b) -> a | b, BaseNumber::or);
    }

    @Override
    public BaseNumber xor(BaseNumber other) {
        return whole(other, (a, b) -> a ^ b, BaseNumber::xor);
    }

    @Override
    public BaseNumber not() {
        this.value = ~this.value;
        return this;
    }

    @Override
    public BaseNumber shl(BaseNumber other) {
        return whole(other, (a, b) -> a << b, BaseNumber::shl);
    }

    @Override
    public BaseNumber shr(BaseNumber other) {
        return whole(other, (a, b) -> a >> b, BaseNumber::shr);
    }

    @Override
    public BaseNumber det() {
        // An integer acts as a 1×1 matrix, as a real does.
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

    @Override
    public BaseNumber adjugate() {
        this.value = 1;
        return this;
    }

    @Override
    public BaseNumber gauss() {
        this.value = 0;
        return this;
    }

    @Override
    public BaseNumber rank() {
        this.value = 1;
        return this;
    }

    @Override
    public BaseNumber inv() {
        return IntegerNumber.get(1).div(this);
    }
}
