/*
 * Holds one ConstantType in a pooled object. Every operation comes from ExactNumber, which first
 * turns the constant into a real through toReal, so π stays symbolic only while left alone or
 * converted between radians and radians.
 */
package com.telbevan;

/**
 * A named constant, kept exactly while it stands alone.
 */
class ConstantNumber extends ExactNumber {
    private static final PoolTemplate<ConstantNumber> pool = new PoolTemplate<>(10, 100000,
            new PoolFactory<ConstantNumber>() {
                @Override
                public ConstantNumber create() {
                    return new ConstantNumber();
                }
            });
    ConstantType constant;

    private ConstantNumber() {
        super(NumberType.CONSTANT);
    }

    static ConstantNumber get(ConstantType constant) {
        ConstantNumber val = pool.get();
        val.constant = constant;
        return val;
    }

    static void put(ConstantNumber value) {
        pool.put(value);
    }

    double getValue() {
        return constant.value;
    }

    /**
     * The value is read before put, since put hands the object back to the pool.
     */
    @Override
    RealNumber toReal() {
        RealNumber real = RealNumber.get(constant.value);
        put(this);
        return real;
    }
}
