/*
 * Holds a real value as a mutable double in pooled objects: get takes an instance from a shared
 * PoolTemplate and sets its value, and put returns it for reuse. The arithmetic and function
 * methods consume their operands. Most overwrite this.value and return this, or write into the
 * other operand and return that, and hand the spent object to put, so a caller must not touch
 * either argument afterwards. A switch on the other operand's type picks how the two kinds mix.
 * Real inputs outside a function's real domain produce ComplexNumber results, and most paths pass
 * their result through simplify before returning.
 */
package com.telbevan;

class RealNumber extends BaseNumber {
    /**
     * Shared by every instance: 100 objects are created up front, and once 100000 have been
     * created with none free, get throws a RuntimeException; objects never given to put are not
     * reused.
     */
    private static final PoolTemplate<RealNumber> pool = new PoolTemplate<>(100, 100000,
            new PoolFactory<RealNumber>() {
                @Override
                public RealNumber create() {
                    return new RealNumber();
                }
            });
    /**
     * Read and written directly, including on the other operand inside these methods, so an
     * object's value changes whenever it is handed out again by get.
     */
    double value;

    /**
     * Private so that new objects come only from the pool's factory; callers obtain instances
     * through get.
     */
    private RealNumber() {
        super(NumberType.REAL);
    }

    /**
     * The pooled object may hold a value from its last use, so the value is always overwritten
     * here before it is returned.
     */
    static RealNumber get(double value) {
        RealNumber val = pool.get();
        val.value = value;
        return val;
    }

    /**
     * After this call a later get may hand the same object out with a new value, so the caller
     * must drop its reference.
     */
    static void put(RealNumber value) {
        pool.put(value);
    }

    /**
     * Counts only free objects waiting in the pool, not those currently handed out.
     */
    static int poolSize() {
        return pool.size();
    }

    /**
     * Reports false if one object sits in the free list twice, as happens when the same instance
     * is put back twice; cost is quadratic in the pool size.
     */
    static boolean checkConsistency() {
        return pool.checkConsistency();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // Requires the exact same class, so a value of another number type is never equal even
        // when numerically the same.
        if (getClass() != obj.getClass())
            return false;

        RealNumber obj_r = (RealNumber) obj;
        // Equal when compareRelative accepts the pair or the doubles match exactly; under == a NaN
        // never equals itself.
        return compareRelative(this.value, obj_r.value) || this.value == obj_r.value;
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }

    /**
     * For scalar operands the receiver keeps the sum and the other operand is released; for
     * COMPLEX the sum is written into the complex operand's real part and this is released, e.g.
     * 2.5 + (1 + 3i) leaves 3.5 + 3i in the complex object.
     */
    @Override
    public BaseNumber add(BaseNumber other) {
        switch (other.type) {
            case INVALID:
                // An invalid operand wins: it is returned unchanged and the receiver is released.
                put(this);
                return other;
            case INTEGER:
                IntegerNumber obj_i = (IntegerNumber)other;
                this.value += obj_i.value;
                put(other);
                return simplify(this);

            case REAL:
                RealNumber obj_r = (RealNumber)other;
                this.value += obj_r.value;
                put(other);
                return simplify(this);

            case COMPLEX:
                ComplexNumber obj_c = (ComplexNumber)other;
                obj_c.re += this.value;
                put(this);
                return simplify(other);

            case CONSTANT:
                ConstantNumber obj_C = (ConstantNumber)other;
                // The constant contributes its numeric value through getValue, so the sum becomes
                // a plain real.
                this.value += obj_C.getValue();
                put(other);
                return simplify(this);

            case MATRIX:
                // Addition commutes, so the operands are swapped and the matrix applies the scalar
                // itself.
                return simplify(other.add(this));
        }

        // Reached only for a type value the switch does not list.
        throw new IllegalStateException();
    }

    @Override
    public BaseNumber sub(BaseNumber other) {
        switch (other.type) {
            case INVALID:
                put(this);
                return other;

            case INTEGER:
                IntegerNumber obj_i = (IntegerNumber) other;
                this.value -= obj_i.value;
                put(obj_i);
                return simplify(this);

            case REAL:
                RealNumber obj_r = (RealNumber) other;
                this.value -= obj_r.value;
                put(obj_r);
                return simplify(this);

            case COMPLEX:
                ComplexNumber obj_c = (ComplexNumber) other;
                // Computes x - (a + bi) = (x - a) - bi inside the complex object, e.g. 5 - (2 +
                // 3i) gives 3 - 3i.
                obj_c.re = this.value - obj_c.re;
                obj_c.im = -obj_c.im;
                put(this);
                return simplify(other);

            case CONSTANT:
                ConstantNumber obj_C = (ConstantNumber) other;
                this.value -= obj_C.getValue();
                put(other);
                return simplify(this);

            case MATRIX:
                // Subtraction does not commute, so each element gets its own copy of this as the
                // left operand; each sub call consumes that copy, and this is released only once
                // the loop is done.
                MatrixNumber obj_m = (MatrixNumber) other;
                for (int i = 0; i < obj_m.value.length; i++) {
                    obj_m.value[i] = duplicate(this).sub(obj_m.value[i]);
                }
                put(this);
                return simplify(obj_m);
        }
        throw new IllegalStateException();
    }

    @Override
    public BaseNumber mul(BaseNumber other) {
        switch (other.type) {
            case INVALID:
                put(this);
                return other;
            case INTEGER:
                IntegerNumber obj_i = (IntegerNumber) other;
                this.value *= obj_i.value;
                put(obj_i);
                return simplify(this);
            case REAL:
                RealNumber obj_r = (RealNumber) other;
                this.value *= obj_r.value;
                put(obj_r);
                return simplify(this);
            case COMPLEX:
                ComplexNumber obj_c = (ComplexNumber) other;
                // A real factor scales both parts, e.g. 2 × (1 + 3i) gives 2 + 6i.
                obj_c.re *= this.value;
                obj_c.im *= this.value;
                put(this);
                return simplify(other);
            case CONSTANT:
                ConstantNumber obj_C = (ConstantNumber) other;
                this.value *= obj_C.getValue();
                put(other);
                return simplify(this);
            case MATRIX:
                // Multiplication by a scalar commutes, so the matrix handles it.
                return simplify(other.mul(this));
        }

        throw new IllegalStateException();
    }

    @Override
    public BaseNumber div(BaseNumber other) {
        switch (other.type) {
            case INVALID:
                put(this);
                return other;
            case INTEGER:
                IntegerNumber obj_i = (IntegerNumber) other;
                // The division is done in double, so dividing by an integer zero gives infinity or
                // NaN rather than an exception.
                this.value /= obj_i.value;
                put(obj_i);
                return simplify(this);
            case REAL:
                RealNumber obj_r = (RealNumber) other;
                this.value /= obj_r.value;
                put(obj_r);
                return simplify(this);
            case COMPLEX:
                ComplexNumber obj_c = (ComplexNumber) other;
                // Uses x / (a + bi) = x(a - bi) / (a² + b²); e.g. 10 / (3 + 4i) has denom 25 and
                // gives 1.2 - 1.6i. A zero complex makes denom 0, so both parts come out NaN.
                double denom = obj_c.re * obj_c.re + obj_c.im * obj_c.im;
                obj_c.re = this.value * obj_c.re / denom;
                obj_c.im = -this.value * obj_c.im / denom;
                put(this);
                return simplify(other);
            case CONSTANT:
                ConstantNumber obj_C = (ConstantNumber) other;
                this.value /= obj_C.getValue();
                put(other);
                return simplify(this);
            case MATRIX:
                MatrixNumber obj_m = (MatrixNumber) other;
                for (int i = 0; i < obj_m.value.length; i++) {
                    // Each element needs its own copy of this as the dividend because every div
                    // call consumes its receiver.
                    obj_m.value[i] = duplicate(this).div(obj_m.value[i]);
                }
                put(this);
                return simplify(obj_m);
        }

        throw new IllegalStateException();
    }

    /**
     * The argument of a real is 0 for zero and positive values and pi for negatives.
     */
    @Override
    public BaseNumber arg() {
        if (this.value >= 0) {
            put(this);
            return IntegerNumber.get(0);
        } else {
            put(this);
            return ConstantNumber.get(ConstantType.PI);
        }
    }

    /**
     * Scales by from.toValue; RAD returns this untouched and skips simplify.
     */
    @Override
    public BaseNumber toRadians(AngleType from) {
        if (from == AngleType.RAD) {
            return this;
        } else {
            this.value *= from.toValue;
            return simplify(this);
        }
    }

    /**
     * Same shape as toRadians, but multiplies by from.fromValue.
     */
    @Override
    public BaseNumber fromRadians(AngleType from) {
        if (from == AngleType.RAD) {
            return this;
        } else {
            this.value *= from.fromValue;
            return simplify(this);
        }
    }

    @Override
    public BaseNumber abs() {
        if (this.value < 0) {
            this.value = -this.value;
        }

        return simplify(this);
    }

    /**
     * Negative inputs use ln(-x) = ln x + pi·i, e.g. ln(-e) = 1 + pi·i. Zero stays real and
     * becomes negative infinity through Math.log.
     */
    @Override
    public BaseNumber ln() {
        if (this.value < 0)
        {
            ComplexNumber result = ComplexNumber.get(Math.log(-this.value), Math.PI);
            put(this);
            return simplify(result);
        }
        else
        {
            this.value = Math.log(this.value);
        }
        return simplify(this);
    }

    @Override
    public BaseNumber log(BaseNumber base) {
        switch (base.type) {
            case INVALID:
                put(base);
                put(this);
                return InvalidNumber.get();
            case INTEGER:
            {
                IntegerNumber obj_i = (IntegerNumber) base;
                // A zero integer base is itself returned as the result, and this is released.
                if (obj_i.value == 0)
                {
                    put(this);
                    return base;
                }

                BaseNumber num_leg;
                BaseNumber den_leg;

                // Both legs are natural logs, complex for negative inputs, and their quotient
                // gives the log to the base, e.g. x = 8, b = 2 gives 2.0794 / 0.6931 = 3.
                if (this.value >= 0) {
                    num_leg = get(Math.log(this.value));
                } else {
                    num_leg = ComplexNumber.get(Math.log(-this.value), Math.PI);
                }

                if (obj_i.value >= 0) {
                    den_leg = get(Math.log(obj_i.value));
                } else {
                    den_leg = ComplexNumber.get(Math.log(-obj_i.value), Math.PI);
                }

                put(base);
                put(this);
                // num_leg and den_leg are new objects owned by this call, so they can be consumed
                // by div once base and this have been released.
                return simplify(num_leg.div(den_leg));
            }
            case REAL:
            {
                RealNumber obj_r = (RealNumber)base;
                // Real and constant bases use change of base with log10 and never turn complex, so
                // a negative operand or base gives NaN.
                this.value = Math.log10(this.value) / Math.log10(obj_r.value);
                put(base);
                return simplify(this);
            }

            case COMPLEX:
            {
                // ln() consumes this, so no put follows for it here.
                BaseNumber result = ln().div(base.ln());
                return simplify(result);
            }

            case CONSTANT:
            {
                ConstantNumber obj_C = (ConstantNumber)base;
                this.value = Math.log10(this.value) / Math.log10(obj_C.getValue());
                put(base);
                return simplify(this);
            }

            case MATRIX:
            {
                MatrixNumber obj_m = (MatrixNumber)base;
                for (int i = 0; i < obj_m.value.length; i++) {
                    obj_m.value[i] = duplicate(this).log(obj_m.value[i]);
                }
                put(this);
                return simplify(obj_m);
            }
        }
        throw new IllegalStateException();
    }

    @Override
    public BaseNumber exp()
    {
        this.value = Math.exp(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber pow(BaseNumber base)
    {
        switch (base.type) {
            case INVALID:
                put(this);
                return base;
            case INTEGER:
            {
                IntegerNumber obj_i = (IntegerNumber) base;
                // Math.pow keeps negative bases real for integer exponents, e.g. (-2)^3 = -8.
                this.value = Math.pow(this.value, obj_i.value);
                put(base);
                return simplify(this);
            }

            case REAL:
            {
                RealNumber obj_r = (RealNumber) base;
                // A negative value with a real exponent y becomes |x|^y·(cos(y·pi) + i·sin(y·pi));
                // e.g. (-8)^(1/3) gives 2·(cos 60° + i·sin 60°) = 1 + 1.732i, not -2.
                if (this.value >= 0) {
                    this.value = Math.pow(this.value, obj_r.value);
                    put(base);
                    return simplify(this);
                } else {
                    double angle = obj_r.value * Math.PI;
                    double power = Math.pow(Math.abs(this.value), obj_r.value);
                    double re, im;
                    re = Math.cos(angle) * power;
                    im = power * Math.sin(angle);
                    ComplexNumber result = ComplexNumber.get(re, im);
                    put(base);
                    put(this);
                    return simplify(result);
                }
            }

            case COMPLEX:
            {
                // Evaluated as exp(z·ln x), with ln(-x) = ln x + pi·i; for x = e this is exp(z).
                BaseNumber result = ln().mul(base).exp();
                return simplify(result);
            }

            case CONSTANT:
            {
                ConstantNumber obj_C = (ConstantNumber) base;
                if (this.value >= 0) {
                    this.value = Math.pow(this.value, obj_C.getValue());
                    put(base);
                    return simplify(this);
                } else {
                    double angle = obj_C.getValue() * Math.PI;
                    double re, im;
                    double power = Math.pow(Math.abs(this.value), obj_C.getValue());
                    re = Math.cos(angle) * power;
                    im = power * Math.sin(angle);
                    ComplexNumber result = ComplexNumber.get(re, im);
                    put(base);
                    put(this);
                    return simplify(result);
                }
            }

            case MATRIX:
            {
                MatrixNumber obj_m = (MatrixNumber) base;
                for (int i = 0; i < obj_m.value.length; i++) {
                    // Each element becomes this raised to that element, using a fresh copy of this
                    // for every call.
                    obj_m.value[i] = duplicate(this).pow(obj_m.value[i]);
                }
                put(this);
                return simplify(obj_m);
            }
        }

        throw new IllegalStateException();
    }

    /**
     * A negative input returns 0 + sqrt(-x)·i directly without simplify, e.g. sqrt(-9) gives 3i.
     */
    @Override
    public BaseNumber sqrt()
    {
        if (this.value >= 0) {
            this.value = Math.sqrt(this.value);
        } else {
            ComplexNumber result = ComplexNumber.get(0, Math.sqrt(-this.value));
            put(this);
            return result;
        }
        return simplify(this);
    }

    /**
     * Takes the base-th root in polar form: atan2(0, x) is 0 for positive x and pi for negative x,
     * so negatives get angle pi/n; e.g. the cube root of -8 gives 2·(cos 60° + i·sin 60°) = 1 +
     * 1.732i.
     */
    @Override
    public BaseNumber root(BaseNumber base)
    {
        switch (base.type) {
            case INVALID:
                put(base);
                put(this);
                return InvalidNumber.get();
            case INTEGER:
                IntegerNumber obj_i = (IntegerNumber) base;
                // A first root returns this as it is, skipping simplify.
                if (obj_i.value == 1) {
                    put(base);
                    return this;
                }

                // 1.0 keeps this a double division, so n = 0 gives an infinite power instead of an
                // exception.
                double power = 1.0 / obj_i.value;
                double angle = Math.atan2(0, this.value) * power;
                double intermediate = Math.pow(Math.abs(this.value), power);

                if (this.value >= 0) {
                    // For x >= 0 the angle is 0, so the cosine factor is 1 and the result is plain
                    // x^(1/n).
                    this.value = intermediate * Math.cos(angle);
                    put(base);
                    return simplify(this);
                } else {
                    double re, im;
                    re = Math.cos(angle) * intermediate;
                    im = intermediate * Math.sin(angle);
                    ComplexNumber result = ComplexNumber.get(re, im);
                    put(base);
                    put(this);
                    return simplify(result);
                }
            // Same polar computation as the integer case, with no shortcut for a degree of 1.
            case REAL:
                RealNumber obj_r = (RealNumber) base;
                double power1 = 1.0 / obj_r.value;
                double angle1 = Math.atan2(0, this.value) * power1;
                double intermediate1 = Math.pow(Math.abs(this.value), power1);

                if (this.value >= 0) {
                    this.value = intermediate1 * Math.cos(angle1);
                    put(base);
                    return simplify(this);
                } else {
                    double re, im;
                    re = Math.cos(angle1) * intermediate1;
                    im = intermediate1 * Math.sin(angle1);
                    ComplexNumber result = ComplexNumber.get(re, im);
                    put(base);
                    put(this);
                    return simplify(result);
                }

            case COMPLEX:
                // A complex degree is computed as exp(ln x · (1/z)), where 1/z is formed from
                // getOne() and base.
                return simplify(ln().mul(getOne().div(base)).exp());
            // Same polar computation as the integer case, using the constant's numeric value as
            // the degree.
            case CONSTANT:
                ConstantNumber obj_C = (ConstantNumber) base;
                double power2 = 1.0 / obj_C.getValue();
                double angle2 = Math.atan2(0, this.value) * power2;
                double intermediate2 = Math.pow(Math.abs(this.value), power2);

                if (this.value >= 0) {
                    this.value = intermediate2 * Math.cos(angle2);
                    put(base);
                    return simplify(this);
                } else {
                    double re, im;
                    re = Math.cos(angle2) * intermediate2;
                    im = intermediate2 * Math.sin(angle2);
                    ComplexNumber result = ComplexNumber.get(re, im);
                    put(base);
                    put(this);
                    return simplify(result);
                }
            case MATRIX:
                MatrixNumber obj_m = (MatrixNumber) base;
                for (int i = 0; i < obj_m.value.length; i++) {
                    obj_m.value[i] = duplicate(this).root(obj_m.value[i]);
                }
                put(this);
                return simplify(obj_m);
        }

        throw new IllegalStateException();
    }

    @Override
    public BaseNumber factorial()
    {
        // Lanczos approximation of the gamma function, x! = gamma(x + 1)
        double g = 7.0;
        // Coefficients for g = 7, combined in the loop below as c0 plus the sum of c_i / (value +
        // i).
        double[] lanczos = {0.99999999999980993, 676.5203681218851, -1259.1392167224028, 771.32342877765313, -176.61502916214059, 12.507343278686905, -0.13857109526572012, 9.9843695780195716e-6, 1.5056327351493116e-7};

        // The formula below yields gamma(value + 1) = gamma(x + 2); dividing sqrt(2·pi) by value
        // in p turns that into gamma(x + 1) = x!. For x = 3, value becomes 4 and the product is
        // about 24, and 0.5 gives about 0.8862.
        this.value += 1;

        double q, p;
        p = Math.sqrt(2.0 * Math.PI) / value;
        q = Math.pow(value + g + 0.5, value + 0.5) * Math.exp(-value - g - 0.5);
        double sum = lanczos[0];
        for (int i = 1; i < lanczos.length; i++) {
            sum += lanczos[i] / (this.value + i);
        }
        this.value = q * p * sum;

        return simplify(this);
    }

    @Override
    public BaseNumber sin()
    {
        this.value = Math.sin(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber cos()
    {
        this.value = Math.cos(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber tan()
    {
        this.value = Math.tan(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber cot()
    {
        // Reciprocal of Math.tan, so an input of 0 gives infinity.
        this.value = 1.0 / Math.tan(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber sec()
    {
        this.value = 1.0 / Math.cos(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber csc()
    {
        this.value = 1.0 / Math.sin(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber asin()
    {
        // Outside [-1, 1] the result is complex with real part ±pi/2 and returns without simplify;
        // e.g. asin(2) gives pi/2 - 1.317i, since ln(sqrt(3) + 2) ≈ 1.317.
        if (this.value > 1) {
            ComplexNumber result = ComplexNumber.get(Math.PI / 2, -Math.log(Math.sqrt(this.value * this.value - 1) + this.value));
            put(this);
            return result;
        } else if (this.value < -1) {
            ComplexNumber result = ComplexNumber.get(-Math.PI / 2, Math.log(Math.sqrt(this.value * this.value - 1) - this.value));
            put(this);
            return result;
        } else {
            this.value = Math.asin(this.value);
        }

        return simplify(this);
    }

    @Override
    public BaseNumber acos()
    {
        // Outside [-1, 1] the result is complex and returns without simplify: acos(2) gives 1.317i
        // and acos(-2) gives pi - 1.317i.
        if (this.value > 1) {
            ComplexNumber result = ComplexNumber.get(0, Math.log(Math.sqrt(this.value * this.value - 1) + this.value));
            put(this);
            return result;
        } else if (this.value < -1) {
            ComplexNumber result = ComplexNumber.get(Math.PI, -Math.log(Math.sqrt(this.value * this.value - 1) - this.value));
            put(this);
            return result;
        } else {
            this.value = Math.acos(this.value);
        }

        return simplify(this);
    }

    @Override
    public BaseNumber atan()
    {
        this.value = Math.atan(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber acot()
    {
        // Computes atan(1/x), so negative inputs give an angle in (-pi/2, 0), and 0 gives pi/2
        // through atan of infinity.
        this.value = Math.atan(1.0 / this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber asec()
    {
        // For 0 < x < 1 the result is i·ln(1/x + sqrt(1/x² - 1)), e.g. x = 0.5 gives 1.317i; for
        // -1 < x < 0 it is pi minus that amount times i. Zero and |x| >= 1 fall through to
        // acos(1/x), where 0 gives acos(infinity) = NaN.
        if (this.value > 0 && this.value < 1) {
            double inverse = 1.0 / this.value;
            this.value = Math.log(Math.sqrt(inverse * inverse - 1) + inverse);
            ComplexNumber complex = ComplexNumber.get(0, this.value);
            put(this);
            return simplify(complex);
        } else if (this.value > -1 && this.value < 0) {
            double inverse = 1.0 / -this.value;
            this.value = -Math.log(Math.sqrt(inverse * inverse - 1) + inverse);
            ComplexNumber complex = ComplexNumber.get(Math.PI, this.value);
            put(this);
            return simplify(complex);
        } else {
            this.value = Math.acos(1.0 / this.value);
        }

        return simplify(this);
    }

    @Override
    public BaseNumber acsc()
    {
        // For 0 < x < 1 the result is pi/2 - ln(1/x + sqrt(1/x² - 1))·i, and for -1 < x < 0 it is
        // -pi/2 plus that log times i; elsewhere asin(1/x) stays real.
        if (this.value > 0 && this.value < 1) {
            double inverse = 1.0 / this.value;
            this.value = -Math.log(Math.sqrt(inverse * inverse - 1) + inverse);
            ComplexNumber complex = ComplexNumber.get(Math.PI / 2, this.value);
            put(this);
            return simplify(complex);
        } else if (this.value > -1 && this.value < 0) {
            double inverse = 1.0 / -this.value;
            this.value = Math.log(Math.sqrt(inverse * inverse - 1) + inverse);
            ComplexNumber complex = ComplexNumber.get(-Math.PI / 2, this.value);
            put(this);
            return simplify(complex);
        } else {
            this.value = Math.asin(1.0 / this.value);
        }

        return simplify(this);
    }

    @Override
    public BaseNumber sinh()
    {
        this.value = Math.sinh(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber cosh()
    {
        this.value = Math.cosh(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber tanh()
    {
        this.value = Math.tanh(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber coth()
    {
        this.value = 1.0 / Math.tanh(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber sech()
    {
        this.value = 1.0 / Math.cosh(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber csch()
    {
        this.value = 1.0 / Math.sinh(this.value);
        return simplify(this);
    }

    @Override
    public BaseNumber asinh()
    {
        // ln(x + sqrt(x² + 1)) stays real for every real x.
        this.value = Math.log(this.value + Math.sqrt(this.value * this.value + 1.0));
        return simplify(this);
    }

    @Override
    public BaseNumber acosh()
    {
        // Above 1 the result is real and returns this without simplify. Below -1 it is ln(|x| +
        // sqrt(x² - 1)) + pi·i. In [-1, 1] it is purely imaginary with angle atan2(sqrt(1 - x²),
        // x), e.g. acosh(0) = (pi/2)i, and x = 1 also lands there as a complex zero.
        if (this.value > 1) {
            this.value = Math.log(this.value + Math.sqrt(this.value + 1) * Math.sqrt(this.value - 1));
        } else if (this.value < -1) {
            this.value = Math.log(-this.value + Math.sqrt(-this.value + 1) * Math.sqrt(-this.value - 1));
            ComplexNumber complex = ComplexNumber.get(this.value, Math.PI);
            put(this);
            return simplify(complex);
        } else {
            ComplexNumber complex = ComplexNumber.get(0, Math.atan2(Math.sqrt(this.value + 1) * Math.sqrt(Math.abs(this.value - 1)), this.value));
            put(this);
            return simplify(complex);
        }
        return this;
    }

    @Override
    public BaseNumber atanh()
    {
        // Inside (-1, 1) the result is the real 0.5·ln((1 + x)/(1 - x)), returned without
        // simplify. At or beyond ±1 the real part is built from squared terms as 0.5·ln|(1 + x)/(1
        // - x)|, with imaginary part -pi/2 for positive x and pi/2 otherwise; x = 1 gives an
        // infinite real part.
        if (this.value > -1 && this.value < 1) {
            this.value = Math.log(this.value + 1) * 0.5 - Math.log(1 - this.value) * 0.5;
        } else {
            ComplexNumber complex = ComplexNumber.get(
                    Math.log((value + 1.0) * (value + 1.0)) * 0.25 - Math.log((1.0 - value) * (1.0 - value)) * 0.25,
                    value > 0 ? -Math.PI / 2 : Math.PI / 2
            );
            put(this);
            return simplify(complex);
        }
        return this;
    }

    @Override
    public BaseNumber acoth()
    {
        // Uses acoth(x) = atanh(1/x): |x| > 1 stays real, e.g. acoth(2) = atanh(0.5) ≈ 0.5493, and
        // otherwise the complex form of atanh is applied to 1/x.
        if (this.value < -1 || this.value > 1) {
            this.value = 1.0 / this.value;
            this.value = Math.log(this.value + 1) * 0.5 - Math.log(1 - this.value) * 0.5;
        } else {
            double temp = 1.0 / this.value;
            ComplexNumber complex = ComplexNumber.get(
                    Math.log((temp + 1.0) * (temp + 1.0)) * 0.25 - Math.log((1.0 - temp) * (1.0 - temp)) * 0.25,
                    value > 0 ? -Math.PI / 2 : Math.PI / 2
            );
            put(this);
            return simplify(complex);
        }
        return this;
    }

    @Override
    public BaseNumber asech()
    {
        // Beyond ±1 the result is purely imaginary, built from atan2.
        if (this.value > 1) {
            double temp = 1.0 / this.value;
            ComplexNumber complex = ComplexNumber.get(0, Math.atan2(Math.sqrt((value - 1.0) / (value + 1.0)) * (1.0 + temp), temp));
            put(this);
            return simplify(complex);
        } else if (this.value < -1) {
            double temp = 1.0 / this.value;
            ComplexNumber complex = ComplexNumber.get(0, Math.atan2(Math.sqrt((1.0 - value) / (-value - 1.0)) * (1.0 + temp), temp));
            put(this);
            return simplify(complex);
        }

        // In (0, 1] the result is the real ln(1/x + sqrt(1/x² - 1)) kept in this, e.g. asech(0.5)
        // ≈ 1.317 and asech(1) = 0. From -1 up to 0 it is the same log of |x| plus pi·i.
        if (this.value > 0) {
            double temp = 1.0 / this.value;
            this.value = Math.log(Math.sqrt(temp - 1) * Math.sqrt(1 + temp) + temp);
        } else {
            double temp = 1.0 / -this.value;
            ComplexNumber complex = ComplexNumber.get(Math.log(Math.sqrt(temp - 1) * Math.sqrt(1 + temp) + temp), Math.PI);
            put(this);
            return simplify(complex);
        }

        return this;
    }

    @Override
    public BaseNumber acsch()
    {
        // ln(1/x + sqrt(1/x² + 1)) is real for every non-zero x and is returned without simplify.
        double temp = 1.0 / this.value;
        this.value = Math.log(Math.sqrt(temp * temp + 1) + temp);

        return this;
    }

    @Override
    public BaseNumber and(BaseNumber other)
    {
        // Bitwise operations have no meaning for reals here: both operands are released and an
        // invalid result is returned.
        put(this);
        put(other);
        return InvalidNumber.get();
    }

    @Override
    public BaseNumber or(BaseNumber other)
    {
        put(this);
        put(other);
        return InvalidNumber.get();
    }

    @Override
    public BaseNumber xor(BaseNumber other)
    {
        put(this);
        put(other);
        return InvalidNumber.get();
    }

    @Override
    public BaseNumber not()
    {
        put(this);
        return InvalidNumber.get();
    }

    @Override
    public BaseNumber shl(BaseNumber other)
    {
        put(this);
        put(other);
        return InvalidNumber.get();
    }

    @Override
    public BaseNumber shr(BaseNumber other)
    {
        put(this);
        put(other);
        return InvalidNumber.get();
    }

    @Override
    public BaseNumber det()
    {
        // A scalar acts as a 1×1 matrix, so its determinant, trace and transpose are the value
        // itself.
        return this;
    }

    @Override
    public BaseNumber trace()
    {
        return this;
    }

    @Override
    public BaseNumber transpose()
    {
        return this;
    }

    @Override
    public BaseNumber adjugate()
    {
        // The adjugate of a 1×1 matrix is [1], whatever the value.
        put(this);

        return IntegerNumber.get(1);
    }

    @Override
    public BaseNumber gauss()
    {
        put(this);

        return IntegerNumber.get(0);
    }

    @Override
    public BaseNumber rank()
    {
        // A 1×1 matrix has rank 0 when zero and 1 otherwise; the result is built before the put
        // below, so the value is read before the object can be reused.
        BaseNumber result = IntegerNumber.get(this.value == 0 ? 0 : 1);
        put(this);

        return result;
    }

    @Override
    public BaseNumber inv()
    {
        // Ownership of this passes to the division call, which yields 1/x.
        return IntegerNumber.get(1).div(this);
    }
}
