/*
 * Models a number as one object whose type field tells which subclass it is: invalid, integer,
 * real, complex, named constant or matrix. Static methods switch on that type to read values,
 * release a number to its pool, copy it, bring it to its plainest type, and turn it into bytes and
 * back. The abstract operations are left to the subclasses. A caller takes numbers from the
 * factories, chains operations on the returned objects, duplicates whatever it wants to keep, and
 * finally hands the result back with put.
 */
package com.telbevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A pooled, mutable number. Every operation consumes its receiver and its operands: callers use
 * only the returned object afterwards, and pass a duplicate of a value they want to keep.
 */
public abstract class BaseNumber {
    /**
     * Whole reals up to 2^53 are held exactly by a double, so they can become integers.
     */
    private static final double MAX_EXACT_INTEGER = 9007199254740992.0;
    /**
     * Relative tolerance of compareRelative.
     */
    private static final double EPSILON = 1e-12;

    /**
     * Set by each subclass constructor; every cast in the getters and switches below relies on it
     * matching the class.
     */
    final NumberType type;

    BaseNumber(NumberType type) {
        this.type = type;
    }

    public NumberType getType() {
        return type;
    }

    /**
     * Only for an integer: any other type fails the cast with ClassCastException, so check getType
     * first.
     */
    public long getInteger() {
        return ((IntegerNumber) this).value;
    }

    /**
     * The value of an integer, real or constant, and the real part of a complex number.
     */
    public double getReal() {
        // Integers and constants are widened to double; the exception after the switch is reached
        // only by a type no case names.
        switch (type) {
            case INTEGER:
                return ((IntegerNumber) this).value;
            case REAL:
                return ((RealNumber) this).value;
            case COMPLEX:
                return ((ComplexNumber) this).re;
            case CONSTANT:
                return ((ConstantNumber) this).getValue();
            case INVALID:
            case MATRIX:
                return Double.NaN;
        }
        throw new IllegalStateException();
    }

    /**
     * The imaginary part of a complex number, 0 for every other scalar.
     */
    public double getImag() {
        return type == NumberType.COMPLEX ? ((ComplexNumber) this).im : 0;
    }

    /**
     * Like getInteger, this and the matrix getters below cast without checking the type.
     */
    public ConstantType getConstant() {
        return ((ConstantNumber) this).constant;
    }

    public byte getRows() {
        return ((MatrixNumber) this).rows;
    }

    public byte getCols() {
        return ((MatrixNumber) this).cols;
    }

    /**
     * Items in row-major order, or null for the size marker a matrix literal leaves behind.
     */
    public BaseNumber[] getMatrixItems() {
        return ((MatrixNumber) this).value;
    }

    /**
     * Each factory takes an object from the pool of its type and sets its fields; the caller owns
     * it until it passes it into an operation or to put.
     */
    public static BaseNumber getInteger(long value) {
        return IntegerNumber.get(value);
    }

    public static BaseNumber getReal(double value) {
        return RealNumber.get(value);
    }

    public static BaseNumber getComplex(double re, double im) {
        return ComplexNumber.get(re, im);
    }

    public static BaseNumber getConstant(ConstantType constant) {
        return ConstantNumber.get(constant);
    }

    public static BaseNumber getNaN() {
        return InvalidNumber.get();
    }

    public static BaseNumber getMatrix(byte cols, byte rows, BaseNumber[] items) {
        return MatrixNumber.get(cols, rows, items);
    }

    /**
     * A matrix size with no items: TokenParser's marker after a matrix literal.
     */
    public static BaseNumber getMatrix(byte cols, byte rows) {
        return MatrixNumber.get(cols, rows, null);
    }

    /**
     * Hands the number back to its pool; a matrix releases its items too.
     */
    public static void put(BaseNumber number) {
        // The get methods overwrite the fields of whatever object a pool returns, so a number must
        // not be used after put; a matrix puts each of its items through this method too.
        switch (number.type) {
            case INVALID:
                InvalidNumber.put((InvalidNumber) number);
                return;
            case INTEGER:
                IntegerNumber.put((IntegerNumber) number);
                return;
            case REAL:
                RealNumber.put((RealNumber) number);
                return;
            case COMPLEX:
                ComplexNumber.put((ComplexNumber) number);
                return;
            case CONSTANT:
                ConstantNumber.put((ConstantNumber) number);
                return;
            case MATRIX:
                MatrixNumber.put((MatrixNumber) number);
                return;
        }
        throw new IllegalStateException();
    }

    /**
     * Operations consume their operands, so this is how a value survives one: a matrix is copied
     * deeply, each item through this method, and a size marker stays a marker with null items.
     */
    public static BaseNumber duplicate(BaseNumber number) {
        switch (number.type) {
            case INVALID:
                return InvalidNumber.get();
            case INTEGER:
                return IntegerNumber.get(((IntegerNumber) number).value);
            case REAL:
                return RealNumber.get(((RealNumber) number).value);
            case COMPLEX:
                ComplexNumber obj_c = (ComplexNumber) number;
                return ComplexNumber.get(obj_c.re, obj_c.im);
            case CONSTANT:
                return ConstantNumber.get(((ConstantNumber) number).constant);
            case MATRIX:
                MatrixNumber obj_m = (MatrixNumber) number;
                BaseNumber[] items = null;
                if (obj_m.value != null) {
                    items = new BaseNumber[obj_m.value.length];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = duplicate(obj_m.value[i]);
                    }
                }
                return MatrixNumber.get(obj_m.cols, obj_m.rows, items);
        }
        throw new IllegalStateException();
    }

    /**
     * Brings a number to its plainest type: a complex number without imaginary part becomes a
     * real, and a whole real becomes an integer, so 0.5·4 is exact again. The argument is consumed.
     */
    public static BaseNumber simplify(BaseNumber number) {
        // A complex number whose im is exactly 0 becomes a real and passes through the REAL case,
        // so (3, 0) ends as the integer 3, while (3, 1) comes back unchanged.
        switch (number.type) {
            case COMPLEX:
                ComplexNumber obj_c = (ComplexNumber) number;
                if (obj_c.im != 0) {
                    return number;
                }
                RealNumber real = RealNumber.get(obj_c.re);
                ComplexNumber.put(obj_c);
                return simplify(real);
            case REAL:
                RealNumber obj_r = (RealNumber) number;
                // 4.0 becomes 4, while 2.5, 1e20 and infinity stay reals; NaN fails the first test
                // because NaN never equals itself.
                if (obj_r.value != Math.rint(obj_r.value) || Math.abs(obj_r.value) > MAX_EXACT_INTEGER) {
                    return number;
                }
                // The integer is made from the real's value before the real goes back to its pool.
                IntegerNumber integer = IntegerNumber.get((long) obj_r.value);
                RealNumber.put(obj_r);
                return integer;
            case INVALID:
            case INTEGER:
            case CONSTANT:
            case MATRIX:
                return number;
        }
        throw new IllegalStateException();
    }

    /**
     * The bytes of a number for storing it, or null for a number not worth storing (invalid, or
     * a matrix marker). fromData reads them back.
     */
    public static byte[] toData(BaseNumber number) {
        // write returns false for an invalid number, a marker, or a matrix holding such an item;
        // the bytes written so far are then dropped, and try-with-resources closes the stream on
        // every path.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream output = new DataOutputStream(bytes)) {
            if (!write(output, number)) {
                return null;
            }
        } catch (IOException exception) {
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * The number toData wrote, or null when the bytes hold none.
     */
    public static BaseNumber fromData(byte[] data) {
        // A type byte outside NumberType or ConstantType fails with
        // ArrayIndexOutOfBoundsException, and data cut short fails with EOFException; both end as
        // null.
        try {
            return read(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException | IndexOutOfBoundsException exception) {
            return null;
        }
    }

    private static boolean write(DataOutputStream output, BaseNumber number) throws IOException {
        // Layout: one byte of NumberType ordinal, then a long, a double, two doubles, or a
        // ConstantType ordinal byte; a matrix writes cols, rows and each item in this layout. The
        // integer 5 takes 9 bytes. Ordinals follow declaration order, so reordering either enum
        // changes what stored bytes mean.
        output.writeByte(number.type.ordinal());
        switch (number.type) {
            case INVALID:
                // The type byte is already out, but false makes toData return null rather than
                // these bytes.
                return false;
            case INTEGER:
                output.writeLong(((IntegerNumber) number).value);
                return true;
            case REAL:
                output.writeDouble(((RealNumber) number).value);
                return true;
            case COMPLEX:
                output.writeDouble(((ComplexNumber) number).re);
                output.writeDouble(((ComplexNumber) number).im);
                return true;
            case CONSTANT:
                output.writeByte(((ConstantNumber) number).constant.ordinal());
                return true;
            case MATRIX:
                MatrixNumber obj_m = (MatrixNumber) number;
                if (obj_m.value == null) {
                    return false;
                }
                output.writeByte(obj_m.cols);
                output.writeByte(obj_m.rows);
                for (BaseNumber item : obj_m.value) {
                    if (!write(output, item)) {
                        return false;
                    }
                }
                return true;
        }
        throw new IllegalStateException();
    }

    private static BaseNumber read(DataInputStream input) throws IOException {
        // readByte is signed, so a byte of 128 or more becomes a negative index and makes fromData
        // return null.
        switch (NumberType.values()[input.readByte()]) {
            case INTEGER:
                return IntegerNumber.get(input.readLong());
            case REAL:
                return RealNumber.get(input.readDouble());
            case COMPLEX:
                return ComplexNumber.get(input.readDouble(), input.readDouble());
            case CONSTANT:
                return ConstantNumber.get(ConstantType.values()[input.readByte()]);
            case MATRIX:
                byte cols = input.readByte();
                byte rows = input.readByte();
                // cols·rows items follow, each read by a nested call in the row-major order write
                // used.
                BaseNumber[] items = new BaseNumber[cols * rows];
                for (int i = 0; i < items.length; i++) {
                    items[i] = read(input);
                }
                return MatrixNumber.get(cols, rows, items);
            case INVALID:
                // Reached only by bytes toData would not produce, since write refuses invalid
                // numbers; the null passes on through fromData.
                return null;
        }
        throw new IllegalStateException();
    }

    /**
     * True when a and b agree to a relative tolerance of 1e-12.
     */
    static boolean compareRelative(double a, double b) {
        // For a = 1 and b = 1 + 1e-13, the difference lies within 1e-12·1, so the result is true.
        // Two zeros compare equal, while 0 against 1e-300 does not, since the bound shrinks with
        // the larger magnitude. NaN on either side gives false.
        return Math.abs(a - b) <= EPSILON * Math.max(Math.abs(a), Math.abs(b));
    }

    static BaseNumber getOne() {
        return IntegerNumber.get(1);
    }

    /**
     * Each operation consumes the receiver and its argument and returns the result, which may be
     * the receiver itself holding a new value.
     */
    public abstract BaseNumber add(BaseNumber other);

    public abstract BaseNumber sub(BaseNumber other);

    public abstract BaseNumber mul(BaseNumber other);

    public abstract BaseNumber div(BaseNumber other);

    public abstract BaseNumber arg();

    /**
     * from names the unit of the angle; the exact types return themselves unchanged for RAD.
     */
    public abstract BaseNumber toRadians(AngleType from);

    public abstract BaseNumber fromRadians(AngleType from);

    public abstract BaseNumber abs();

    public abstract BaseNumber ln();

    public abstract BaseNumber log(BaseNumber base);

    public abstract BaseNumber exp();

    public abstract BaseNumber pow(BaseNumber base);

    public abstract BaseNumber sqrt();

    public abstract BaseNumber root(BaseNumber base);

    public abstract BaseNumber factorial();

    public abstract BaseNumber sin();

    public abstract BaseNumber cos();

    public abstract BaseNumber tan();

    public abstract BaseNumber cot();

    public abstract BaseNumber sec();

    public abstract BaseNumber csc();

    public abstract BaseNumber asin();

    public abstract BaseNumber acos();

    public abstract BaseNumber atan();

    public abstract BaseNumber acot();

    public abstract BaseNumber asec();

    public abstract BaseNumber acsc();

    public abstract BaseNumber sinh();

    public abstract BaseNumber cosh();

    public abstract BaseNumber tanh();

    public abstract BaseNumber coth();

    public abstract BaseNumber sech();

    public abstract BaseNumber csch();

    public abstract BaseNumber asinh();

    public abstract BaseNumber acosh();

    public abstract BaseNumber atanh();

    public abstract BaseNumber acoth();

    public abstract BaseNumber asech();

    public abstract BaseNumber acsch();

    public abstract BaseNumber and(BaseNumber other);

    public abstract BaseNumber or(BaseNumber other);

    public abstract BaseNumber xor(BaseNumber other);

    public abstract BaseNumber not();

    public abstract BaseNumber shl(BaseNumber other);

    public abstract BaseNumber shr(BaseNumber other);

    public abstract BaseNumber det();

    public abstract BaseNumber trace();

    public abstract BaseNumber transpose();

    public abstract BaseNumber adjugate();

    public abstract BaseNumber gauss();

    public abstract BaseNumber rank();

    public abstract BaseNumber inv();
}
