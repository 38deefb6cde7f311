package com.telbevan;

import java.util.function.BinaryOperator;
import java.util.function.LongBinaryOperator;

/**
 * A whole number held in a pooled, mutable long. Sums, differences, products and quotients of two
 * integers stay exact while the result is whole and fits; otherwise, and for every function that
 * leaves the whole numbers, the value goes on as a real.
 */
class IntegerNumber extends ExactNumber {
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

    @Override
    RealNumber toReal() {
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

    // An integer acts as a 1×1 matrix, as a real does.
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
        this.value = this.value == 0 ? 0 : 1;
        return this;
    }

    @Override
    public BaseNumber inv() {
        return IntegerNumber.get(1).div(this);
    }
}
