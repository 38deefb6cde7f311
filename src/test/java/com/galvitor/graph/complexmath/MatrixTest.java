/*
 * Builds calculator expression trees that hold matrices node by node, evaluates them in radians
 * and checks linear algebra results, size mismatches and answer round trips. The matrix helper
 * inserts a sized MATRIX node after an anchor and returns it, so the next piece of input can be
 * chained after it. items evaluates a tree, formats each item to nine digits and returns the
 * number to the pool. function wraps one matrix in a function call closed by ")".
 */
package com.galvitor.graph.complexmath;

import static com.galvitor.graph.complexmath.Expressions.PREFERENCES;
import static com.galvitor.graph.complexmath.Expressions.append;
import static com.galvitor.graph.complexmath.Expressions.evaluate;
import static com.galvitor.graph.complexmath.Expressions.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodeType;
import com.galvitor.graph.utils.MatrixInterface;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {

    /**
     * Appends a matrix filled row by row, as the matrix dialog and the keypad fill it.
     */
    private static Node matrix(final Node after, final int cols, final int rows, final String... items) {
        final Node matrix = NodeType.MATRIX.createNode(PREFERENCES);
        ((MatrixInterface) matrix).setMatrix((byte) cols, (byte) rows);
        // Item i goes into child slot i, filled row by row: with 2 columns, "1", "2", "3", "4" is
        // [1 2; 3 4].
        for (int i = 0; i < items.length; i++) {
            append(matrix.getChildNodes(i), items[i]);
        }
        // The result of add becomes the anchor for whatever the caller appends after the matrix.
        return after.add(matrix);
    }

    private static Node expression() {
        return NodeType.MAIN.createNode(PREFERENCES);
    }

    private static Node start(final Node main) {
        return main.getChildNodes(0);
    }

    /**
     * The items of the result as the matrix result dialog shows them.
     */
    private static List<String> items(final Node tree) {
        final BaseNumber result = evaluate(tree, AngleType.RAD);
        final List<String> shown = new ArrayList<>();
        for (final BaseNumber item : result.getMatrixItems()) {
            shown.add(Utils.display(item, (byte) 9, false, false));
        }
        // The result as a whole shows only its size, for example "Matrix[2x2]".
        assertEquals("Matrix[" + result.getCols() + "x" + result.getRows() + "]", Utils.display(result, (byte) 9, false, false));
        assertNotNull(Utils.numberToNode(PREFERENCES, result, (byte) 9, false));
        // The number goes back to the pool, so only the formatted strings may outlive this call.
        BaseNumber.put(result);
        return shown;
    }

    private static Node function(final NodeType type, final int cols, final int rows, final String... items) {
        final Node main = expression();
        // Produces the input fn(matrix), with ")" closing the call after the matrix.
        append(matrix(start(main).add(type.createNode(PREFERENCES)), cols, rows, items), ")");
        return main;
    }

    @Test
    public void determinantTraceAndRank() {
        // 1×4 − 2×3 = −2.
        assertEquals("-2", show(function(NodeType.FUNCTION_DET, 2, 2, "1", "2", "3", "4"), AngleType.RAD));
        // Expanding along the first row gives 6(−14−40) − 1(28−10) + 1(32+4) = −324 − 18 + 36 =
        // −306.
        assertEquals("-306", show(function(NodeType.FUNCTION_DET, 3, 3, "6", "1", "1", "4", "-2", "5", "2", "8", "7"), AngleType.RAD));
        assertEquals("5", show(function(NodeType.FUNCTION_TRACE, 2, 2, "1", "2", "3", "4"), AngleType.RAD));
        // The second row is twice the first, so only one row is independent.
        assertEquals("1", show(function(NodeType.FUNCTION_RANK, 2, 2, "1", "2", "2", "4"), AngleType.RAD));
        assertEquals("2", show(function(NodeType.FUNCTION_RANK, 3, 2, "1", "2", "3", "4", "5", "6"), AngleType.RAD));
    }

    @Test
    public void productAndScalars() {
        final Node product = expression();
        // [1 2; 3 4]×[5 6; 7 8] gives 1×5+2×7 = 19, 22, 43 and 50.
        matrix(append(matrix(start(product), 2, 2, "1", "2", "3", "4"), "×"), 2, 2, "5", "6", "7", "8");
        assertEquals(Arrays.asList("19", "22", "43", "50"), items(product));

        final Node rowTimesColumn = expression();
        // The two matrices touch with no operator between them and are still multiplied: 1×4 + 2×5
        // + 3×6 = 32 gives a 1×1 result.
        matrix(matrix(start(rowTimesColumn), 3, 1, "1", "2", "3"), 1, 3, "4", "5", "6");
        assertEquals(Arrays.asList("32"), items(rowTimesColumn));

        final Node scalar = expression();
        matrix(append(start(scalar), "2×"), 2, 2, "1", "2", "3", "4");
        assertEquals(Arrays.asList("2", "4", "6", "8"), items(scalar));

        final Node minus = expression();
        // The scalar minus the matrix applies to each item: 10−1 = 9 and 10−2 = 8.
        matrix(append(start(minus), "10-"), 2, 1, "1", "2");
        assertEquals(Arrays.asList("9", "8"), items(minus));
    }

    @Test
    public void sizesThatDoNotFitGiveNaN() {
        final Node sum = expression();
        // A 2×2 matrix plus a 1-column, 2-row matrix has no defined sum.
        matrix(append(matrix(start(sum), 2, 2, "1", "2", "3", "4"), "+"), 1, 2, "5", "6");
        assertEquals("NaN", show(sum, AngleType.RAD));
        assertEquals("NaN", show(function(NodeType.FUNCTION_DET, 3, 2, "1", "2", "3", "4", "5", "6"), AngleType.RAD));
    }

    @Test
    public void inverseTransposeAdjugateAndGauss() {
        final Node inverse = expression();
        // A ^−1 exponent on a matrix inverts it: the determinant is 24 − 14 = 10, so the inverse
        // is [6 −7; −2 4] ÷ 10.
        final Node power = matrix(start(inverse), 2, 2, "4", "7", "2", "6").add(NodeType.POWER_EMPTY.createNode(PREFERENCES));
        append(power.getChildNodes(0), "-1");
        assertEquals(Arrays.asList("0.6", "-0.7", "-0.2", "0.4"), items(inverse));

        final Node singular = expression();
        // The determinant 1×4 − 2×2 = 0 leaves no inverse.
        append(matrix(start(singular), 2, 2, "1", "2", "2", "4").add(NodeType.POWER_EMPTY.createNode(PREFERENCES)).getChildNodes(0), "-1");
        assertEquals("NaN", show(singular, AngleType.RAD));

        final Node transpose = expression();
        matrix(start(transpose), 3, 2, "1", "2", "3", "4", "5", "6").add(NodeType.TRANSPOSE.createNode(PREFERENCES));
        assertEquals(Arrays.asList("1", "4", "2", "5", "3", "6"), items(transpose));

        // The adjugate of [a b; c d] is [d −b; −c a].
        assertEquals(Arrays.asList("4", "-2", "-3", "1"), items(function(NodeType.FUNCTION_ADJUGATE, 2, 2, "1", "2", "3", "4")));
        // The row starting with 3 comes first, and 2 − (1÷3)×4 leaves 0.666 666 667 under it.
        assertEquals(Arrays.asList("3", "4", "0", "0.666 666 667"), items(function(NodeType.FUNCTION_GAUSS, 2, 2, "1", "2", "3", "4")));
    }

    @Test
    public void matrixAnswersRoundTrip() {
        final Node tree = expression();
        matrix(start(tree), 2, 1, "1.5", "2i");
        final BaseNumber number = evaluate(tree, AngleType.RAD);
        // A complex item must survive the byte form next to a real one.
        final BaseNumber back = BaseNumber.fromData(BaseNumber.toData(number));
        assertEquals("1.5", Utils.display(back.getMatrixItems()[0], (byte) 9, false, false));
        assertEquals("2i", Utils.display(back.getMatrixItems()[1], (byte) 9, false, false));
        BaseNumber.put(number);
        BaseNumber.put(back);
    }
}
