/*
 * Stores a matrix as a flat row-major array of BaseNumber items with byte sizes, and routes each
 * operation. Scalars and unary functions go item by item through withScalar and each. Pairs of
 * matrices go through withMatrix or the product. det, rank, gauss and inv share one Gaussian
 * elimination. Each path consumes this and the operand, either by moving their items into the
 * result or by releasing them. Items that are read more than once are duplicated first.
 */
package com.telbevan;

import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;

/**
 * A matrix of numbers in row-major order. With a scalar every operation works item by item; two
 * matrices add, subtract and multiply as matrices, and sizes that do not fit give an invalid
 * number. A matrix without items is the size marker a matrix literal leaves in a token list.
 */
class MatrixNumber extends BaseNumber {
    /**
     * Pivots smaller than this count as zero in the elimination.
     */
    private static final double ZERO = 1e-10;
    private static final PoolTemplate<MatrixNumber> pool = new PoolTemplate<>(10, 100000,
            new PoolFactory<MatrixNumber>() {
                @Override
                public MatrixNumber create() {
                    return new MatrixNumber();
                }
            });
    /**
     * The sizes are bytes, so a dimension reaches at most 127; products such as cols·rows are
     * computed in int.
     */
    byte cols;
    byte rows;
    /**
     * Holds cols·rows items, with item (i, j) at i·cols + j, or null for a size marker.
     */
    BaseNumber[] value;

    private MatrixNumber() {
        super(NumberType.MATRIX);
    }

    /**
     * Takes over the array and its items; the caller must supply cols·rows of them.
     */
    static MatrixNumber get(byte cols, byte rows, BaseNumber[] value) {
        MatrixNumber val = pool.get();
        val.cols = cols;
        val.rows = rows;
        val.value = value;
        return val;
    }

    /**
     * Releases the items too.
     */
    static void put(MatrixNumber value) {
        // The array is cleared once its items are back, so a pooled matrix holds none of them.
        if (value.value != null) {
            for (BaseNumber item : value.value) {
                BaseNumber.put(item);
            }
            value.value = null;
        }
        pool.put(value);
    }

    /**
     * Applies operation to every item with its own copy of the scalar, which is released after.
     */
    private BaseNumber withScalar(BaseNumber scalar, BinaryOperator<BaseNumber> operation) {
        // The operation consumes its operand, so each item gets its own duplicate: a 2×2 matrix
        // with 3 makes four copies of 3, and the original is put after the loop.
        for (int i = 0; i < value.length; i++) {
            value[i] = operation.apply(value[i], duplicate(scalar));
        }
        put(scalar);
        return simplify(this);
    }

    /**
     * Replaces each item in place by the function of it; the old item is consumed.
     */
    private BaseNumber each(UnaryOperator<BaseNumber> operation) {
        for (int i = 0; i < value.length; i++) {
            value[i] = operation.apply(value[i]);
        }
        return simplify(this);
    }

    /**
     * Adds or subtracts the items of a matrix of the same size.
     */
    private BaseNumber withMatrix(MatrixNumber other, BinaryOperator<BaseNumber> operation) {
        // A 2×3 and a 3×2 matrix differ in size and give an invalid number, with both released.
        if (other.cols != cols || other.rows != rows) {
            return invalid(other);
        }
        for (int i = 0; i < value.length; i++) {
            value[i] = operation.apply(value[i], other.value[i]);
        }
        // The operation consumed other's items, so its array is cleared first; otherwise put would
        // release them a second time.
        other.value = null;
        put(other);
        return simplify(this);
    }

    /**
     * Both operands go back to their pools, leaving the invalid number as the caller's only
     * object.
     */
    private BaseNumber invalid(BaseNumber other) {
        put(this);
        put(other);
        return InvalidNumber.get();
    }

    private BaseNumber invalid() {
        put(this);
        return InvalidNumber.get();
    }

    /**
     * Index i lies on the diagonal when it is a multiple of size + 1. For size 3 that is 0, 4 and
     * 8, which get exact ones, and every other index gets zero.
     */
    private static MatrixNumber identity(byte size) {
        BaseNumber[] items = new BaseNumber[size * size];
        for (int i = 0; i < items.length; i++) {
            items[i] = IntegerNumber.get(i % (size + 1) == 0 ? 1 : 0);
        }
        return get(size, size, items);
    }

    /**
     * Item by item with a scalar, or with the items of a matrix of the same size.
     */
    private BaseNumber itemWise(BaseNumber other, BinaryOperator<BaseNumber> operation) {
        // An invalid operand becomes the result itself, after this is released.
        switch (other.type) {
            case INVALID:
                put(this);
                return other;
            case INTEGER:
            case REAL:
            case COMPLEX:
            case CONSTANT:
                return withScalar(other, operation);
            case MATRIX:
                return withMatrix((MatrixNumber) other, operation);
        }
        throw new IllegalStateException();
    }

    @Override
    public BaseNumber add(BaseNumber other) {
        return itemWise(other, BaseNumber::add);
    }

    @Override
    public BaseNumber sub(BaseNumber other) {
        return itemWise(other, BaseNumber::sub);
    }

    @Override
    public BaseNumber mul(BaseNumber other) {
        if (other.type != NumberType.MATRIX) {
            return itemWise(other, BaseNumber::mul);
        }
        // The product of rows×cols and cols×n matrices: item (i, j) sums row i of this times
        // column j of other.
        MatrixNumber obj_m = (MatrixNumber) other;
        // The inner sizes must agree: 2×3 times 3×4 gives 2×4, while 2×3 times 2×3 is invalid.
        if (cols != obj_m.rows) {
            return invalid(other);
        }
        BaseNumber[] product = new BaseNumber[rows * obj_m.cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < obj_m.cols; j++) {
                // Starting from the exact integer 0 keeps integer matrices integer while no
                // product leaves the whole numbers.
                BaseNumber sum = IntegerNumber.get(0);
                for (int k = 0; k < cols; k++) {
                    // Each item takes part in several products, so both factors are duplicated
                    // before add and mul consume them.
                    sum = sum.add(duplicate(value[i * cols + k]).mul(duplicate(obj_m.value[k * obj_m.cols + j])));
                }
                product[i * obj_m.cols + j] = sum;
            }
        }
        // The product is a new array, so both inputs are put whole, items included.
        MatrixNumber result = get(obj_m.cols, rows, product);
        put(this);
        put(other);
        return simplify(result);
    }

    /**
     * When B has no inverse, inv returns an invalid number, and mul passes it to itemWise, which
     * releases this; a scalar divides each item.
     */
    @Override
    public BaseNumber div(BaseNumber other) {
        // A / B is A·B⁻¹.
        return other.type == NumberType.MATRIX ? mul(other.inv()) : itemWise(other, BaseNumber::div);
    }

    @Override
    public BaseNumber pow(BaseNumber other) {
        // A real, complex or constant exponent raises each item, and a matrix exponent is invalid.
        switch (other.type) {
            case INVALID:
                put(this);
                return other;
            case INTEGER:
                // A whole power multiplies the square matrix by itself; a negative one uses the
                // inverse, so A^-1 is the inverse and A^0 the identity.
                long exponent = ((IntegerNumber) other).value;
                // The exponent is read before its integer goes back to the pool.
                put(other);
                if (rows != cols) {
                    return invalid();
                }
                // A^3 is I·A·A·A, with a fresh duplicate of A at each step; for A^0 the loop is
                // skipped and the identity remains.
                BaseNumber result = identity(rows);
                // inv consumes this, so for a negative exponent the inverse takes its place and is
                // the object put after the loop. A singular matrix yields an invalid inverse, and
                // every product then stays invalid.
                BaseNumber base = exponent < 0 ? inv() : this;
                for (long i = 0; i < Math.abs(exponent); i++) {
                    result = result.mul(duplicate(base));
                }
                put(base);
                return simplify(result);
            case REAL:
            case COMPLEX:
            case CONSTANT:
                return withScalar(other, BaseNumber::pow);
            case MATRIX:
                return invalid(other);
        }
        throw new IllegalStateException();
    }

    /**
     * log, root and the bitwise and shift operations below apply a scalar to each item; with a
     * matrix both operands are released and the result is invalid.
     */
    @Override
    public BaseNumber log(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::log);
    }

    @Override
    public BaseNumber root(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::root);
    }

    @Override
    public BaseNumber and(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::and);
    }

    @Override
    public BaseNumber or(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::or);
    }

    @Override
    public BaseNumber xor(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::xor);
    }

    @Override
    public BaseNumber shl(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::shl);
    }

    @Override
    public BaseNumber shr(BaseNumber other) {
        return other.type == NumberType.MATRIX ? invalid(other) : withScalar(other, BaseNumber::shr);
    }

    /**
     * The unary functions below map each item through each, and the matrix keeps its size.
     */
    @Override
    public BaseNumber arg() {
        return each(BaseNumber::arg);
    }

    @Override
    public BaseNumber abs() {
        return each(BaseNumber::abs);
    }

    @Override
    public BaseNumber ln() {
        return each(BaseNumber::ln);
    }

    @Override
    public BaseNumber exp() {
        return each(BaseNumber::exp);
    }

    @Override
    public BaseNumber sqrt() {
        return each(BaseNumber::sqrt);
    }

    @Override
    public BaseNumber factorial() {
        return each(BaseNumber::factorial);
    }

    @Override
    public BaseNumber sin() {
        return each(BaseNumber::sin);
    }

    @Override
    public BaseNumber cos() {
        return each(BaseNumber::cos);
    }

    @Override
    public BaseNumber tan() {
        return each(BaseNumber::tan);
    }

    @Override
    public BaseNumber cot() {
        return each(BaseNumber::cot);
    }

    @Override
    public BaseNumber sec() {
        return each(BaseNumber::sec);
    }

    @Override
    public BaseNumber csc() {
        return each(BaseNumber::csc);
    }

    @Override
    public BaseNumber asin() {
        return each(BaseNumber::asin);
    }

    @Override
    public BaseNumber acos() {
        return each(BaseNumber::acos);
    }

    @Override
    public BaseNumber atan() {
        return each(BaseNumber::atan);
    }

    @Override
    public BaseNumber acot() {
        return each(BaseNumber::acot);
    }

    @Override
    public BaseNumber asec() {
        return each(BaseNumber::asec);
    }

    @Override
    public BaseNumber acsc() {
        return each(BaseNumber::acsc);
    }

    @Override
    public BaseNumber sinh() {
        return each(BaseNumber::sinh);
    }

    @Override
    public BaseNumber cosh() {
        return each(BaseNumber::cosh);
    }

    @Override
    public BaseNumber tanh() {
        return each(BaseNumber::tanh);
    }

    @Override
    public BaseNumber coth() {
        return each(BaseNumber::coth);
    }

    @Override
    public BaseNumber sech() {
        return each(BaseNumber::sech);
    }

    @Override
    public BaseNumber csch() {
        return each(BaseNumber::csch);
    }

    @Override
    public BaseNumber asinh() {
        return each(BaseNumber::asinh);
    }

    @Override
    public BaseNumber acosh() {
        return each(BaseNumber::acosh);
    }

    @Override
    public BaseNumber atanh() {
        return each(BaseNumber::atanh);
    }

    @Override
    public BaseNumber acoth() {
        return each(BaseNumber::acoth);
    }

    @Override
    public BaseNumber asech() {
        return each(BaseNumber::asech);
    }

    @Override
    public BaseNumber acsch() {
        return each(BaseNumber::acsch);
    }

    @Override
    public BaseNumber not() {
        return each(BaseNumber::not);
    }

    @Override
    public BaseNumber toRadians(AngleType from) {
        return each(item -> item.toRadians(from));
    }

    @Override
    public BaseNumber fromRadians(AngleType from) {
        return each(item -> item.fromRadians(from));
    }

    /**
     * The absolute value of an item, which picks the pivot.
     */
    private static double magnitude(BaseNumber number) {
        // Works for integer, real, constant and complex items alike: 3 + 4i gives 5.
        return Math.hypot(number.getReal(), number.getImag());
    }

    /**
     * Gaussian elimination with partial pivoting: brings items (rows × cols) to row echelon
     * form in place and returns the rank. Each row swap flips sign[0], for the determinant.
     */
    private static int eliminate(BaseNumber[] items, int rows, int cols, int[] sign) {
        // rank counts the pivots found and is also the row where the next pivot goes.
        int rank = 0;
        // The loop stops once every row has a pivot. A column without a usable pivot is skipped
        // without advancing rank, so the next column is tried on the same row.
        for (int col = 0; col < cols && rank < rows; col++) {
            int pivot = rank;
            // The largest magnitude at or below row rank becomes the pivot, which keeps each
            // factor at most 1 in size.
            for (int row = rank + 1; row < rows; row++) {
                if (magnitude(items[row * cols + col]) > magnitude(items[pivot * cols + col])) {
                    pivot = row;
                }
            }
            // In [[0, 1], [0, 2]], column 0 holds only zeros and is skipped. In column 1, row 1
            // (value 2) becomes the pivot, the rows swap, sign[0] turns to −1, and the rank ends
            // as 1.
            if (magnitude(items[pivot * cols + col]) < ZERO) {
                continue;
            }
            if (pivot != rank) {
                for (int k = 0; k < cols; k++) {
                    BaseNumber temp = items[pivot * cols + k];
                    items[pivot * cols + k] = items[rank * cols + k];
                    items[rank * cols + k] = temp;
                }
                sign[0] = -sign[0];
            }
            for (int row = rank + 1; row < rows; row++) {
                // div consumes both operands, so they are duplicated. For a row (6, 5) under pivot
                // row (3, 4), the factor is 2 and 5 becomes 5 − 2·4 = −3.
                BaseNumber factor = duplicate(items[row * cols + col]).div(duplicate(items[rank * cols + col]));
                // In these rows the columns left of col are already zero, and the pivot column is
                // set below, so only the later columns change.
                for (int k = col + 1; k < cols; k++) {
                    items[row * cols + k] = items[row * cols + k].sub(duplicate(factor).mul(duplicate(items[rank * cols + k])));
                }
                // The eliminated item is exactly zero, free of rounding.
                BaseNumber.put(items[row * cols + col]);
                items[row * cols + col] = IntegerNumber.get(0);
                BaseNumber.put(factor);
            }
            rank++;
        }
        return rank;
    }

    @Override
    public BaseNumber det() {
        if (rows != cols) {
            return invalid();
        }
        // The sign travels in a one-item array so eliminate can flip it in place.
        int[] sign = {1};
        // The items are rewritten in place and released with this at the end.
        int rank = eliminate(value, rows, cols, sign);
        // The determinant of the echelon form is the product of its diagonal.
        BaseNumber result = IntegerNumber.get(rank < rows ? 0 : sign[0]);
        // With rank below rows the result is 0 and the loop is skipped. For [[1, 2], [3, 4]], row
        // 1 becomes the pivot and the swap gives sign −1. The echelon form is [[3, 4], [0, 2 −
        // (1/3)·4]], and −1·3·(2/3) gives −2 up to rounding.
        for (int i = 0; rank == rows && i < rows; i++) {
            result = result.mul(duplicate(value[i * cols + i]));
        }
        put(this);
        return simplify(result);
    }

    @Override
    public BaseNumber trace() {
        if (rows != cols) {
            return invalid();
        }
        // [[1, 2], [3, 4]] gives 0 + 1 + 4 = 5, and integer items keep the sum an exact integer.
        BaseNumber result = IntegerNumber.get(0);
        for (int i = 0; i < rows; i++) {
            result = result.add(duplicate(value[i * cols + i]));
        }
        put(this);
        return simplify(result);
    }

    @Override
    public BaseNumber transpose() {
        // Item (i, j) moves to index j·rows + i of the new shape: in a 2×3 matrix, (0, 2) moves
        // from index 2 to index 4. Items are moved, not copied.
        BaseNumber[] items = new BaseNumber[value.length];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                items[j * rows + i] = value[i * cols + j];
            }
        }
        value = items;
        // The sizes swap only after the move, since the loop needs the old ones.
        byte temp = cols;
        cols = rows;
        rows = temp;
        return this;
    }

    @Override
    public BaseNumber adjugate() {
        if (rows != cols) {
            return invalid();
        }
        // Item (i, j) is the cofactor of (j, i): the signed determinant of this without row j
        // and column i. A 1×1 matrix leaves an empty minor, whose determinant is 1.
        BaseNumber[] items = new BaseNumber[value.length];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // The minor has (n − 1)² slots, filled with duplicates because det consumes it.
                // For [[a, b], [c, d]] the result is [[d, −b], [−c, a]].
                BaseNumber[] minor = new BaseNumber[(rows - 1) * (cols - 1)];
                int k = 0;
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        if (row != j && col != i) {
                            minor[k++] = duplicate(value[row * cols + col]);
                        }
                    }
                }
                // get takes cols before rows; for the square minor both are n − 1.
                BaseNumber cofactor = get((byte) (cols - 1), (byte) (rows - 1), minor).det();
                // An odd i + j negates the cofactor as 0 − cofactor, which keeps an integer
                // cofactor exact.
                items[i * cols + j] = (i + j) % 2 == 0 ? cofactor : IntegerNumber.get(0).sub(cofactor);
            }
        }
        // The minors used duplicates, so this still holds all its items and is put whole.
        MatrixNumber result = get(cols, rows, items);
        put(this);
        return simplify(result);
    }

    @Override
    public BaseNumber gauss() {
        // The rank is dropped and the sign goes unused; the matrix comes back in echelon form,
        // with eliminated items exactly 0.
        eliminate(value, rows, cols, new int[]{1});
        return simplify(this);
    }

    @Override
    public BaseNumber rank() {
        // The items change in place and are released with this, so only the count survives.
        int rank = eliminate(value, rows, cols, new int[]{1});
        put(this);
        return IntegerNumber.get(rank);
    }

    @Override
    public BaseNumber inv() {
        // A⁻¹ = adj(A) / det(A); a singular or non-square matrix has none.
        BaseNumber det = duplicate(this).det();
        // det runs on a duplicate, so this stays whole for adjugate. An invalid det from a
        // non-square matrix must be caught by its type, since its magnitude is NaN and NaN < ZERO
        // is false.
        if (det.type == NumberType.INVALID || magnitude(det) < ZERO) {
            put(det);
            return invalid();
        }
        // adjugate consumes this, and the scalar det divides each item. [[1, 2], [3, 4]] has det
        // −2 and adjugate [[4, −2], [−3, 1]], giving about [[−2, 1], [1.5, −0.5]].
        return adjugate().div(det);
    }
}
