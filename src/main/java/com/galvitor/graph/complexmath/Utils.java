/*
 * Converts calculator BaseNumber values into node trees, two-slot double arrays, display strings
 * and binary text. numberToNode is the main path. It dispatches on the number type, and for reals
 * and large integers it calls doubleToNode. doubleToNode formats the value with String.format %g
 * and passes the text to decimalToNode and stringToNode, which map each character to a NodeType
 * node chained after the previous one. Matrices recurse through numberToNode once per item. For a
 * scalar, a null or false result along this path means the number is INVALID or not finite, and no
 * tree comes back.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodePreferences;
import com.galvitor.graph.nodes.NodeType;
import com.galvitor.graph.utils.MatrixInterface;
import com.telbevan.BaseNumber;
import com.telbevan.ConstantType;

import java.util.Locale;

public final class Utils {

    /**
     * Only INTEGER numbers have a bit string. Long.toBinaryString gives the 64-bit two's
     * complement form for negatives, so -1 yields 64 ones. A type not named in the switch falls
     * out of it and reaches the throw.
     */
    @Nullable
    public static String getBits(
            final @NonNull BaseNumber number
    ) {
        switch (number.getType()) {
            case INTEGER: {
                return Long.toBinaryString(number.getInteger());
            }
            case REAL:
            case COMPLEX:
            case MATRIX:
            case CONSTANT:
            case INVALID:
                return null;
        }

        throw new IllegalStateException();
    }

    /**
     * A real is accepted only when finite, an integer only when non-zero. An invalid number is
     * always refused, and every other type is accepted.
     */
    public static boolean canAddToAnswer(
            final @NonNull BaseNumber number
    ) {
        // REAL and INTEGER are checked on their value; COMPLEX, MATRIX and CONSTANT all reach the
        // default and are accepted.
        switch (number.getType()) {
            case REAL: {
                final double value = number.getReal();
                return !Double.isInfinite(value) && !Double.isNaN(value);
            }
            case INTEGER: {
                return number.getInteger() != 0;
            }
            case INVALID:
                return false;
            default:
                return true;
        }
    }

    /**
     * Builds a MAIN node and writes the number into the chain that starts at its first child; a
     * non-null result is always that MAIN node. Returns null for INVALID and whenever doubleToNode
     * rejects a NaN or infinite part. An unknown type or constant throws.
     */
    @Nullable
    public static Node numberToNode(
            final @NonNull NodePreferences nodePreferences,
            final @NonNull BaseNumber number,
            final byte accuracy,
            final boolean scientific
    ) {
        final Node tree = NodeType.MAIN.createNode(nodePreferences);
        // target is the node after which the next piece is appended, and the cases below move it
        // forward as they add nodes.
        Node target = tree.getChildNodes(/* index= */ 0);

        switch (number.getType()) {
            case MATRIX: {
                final Node nodeMatrix =
                        NodeType.MATRIX.createNode(nodePreferences);
                final BaseNumber[] items = number.getMatrixItems();
                final byte cols = number.getCols();
                final byte rows = number.getRows();
                // Without items the MAIN node comes back with nothing added, not null.
                if (items == null) {
                    return tree;
                }

                ((MatrixInterface) nodeMatrix).setMatrix(cols, rows);

                // Item i is written into child i of the matrix node, in the order getMatrixItems
                // returns them. An item that converts to null leaves that cell without content
                // instead of failing the whole matrix.
                for (int i = 0; i < items.length; i++) {
                    final Node itemTree = numberToNode(
                            nodePreferences,
                            items[i],
                            accuracy,
                            scientific
                    );
                    if (itemTree != null) {
                        final Node nodeItem = nodeMatrix.getChildNodes(i);
                        nodeItem.addTree(itemTree);
                    }
                }

                target.add(nodeMatrix);
                break;
            }
            case COMPLEX: {
                final double re = number.getReal();
                final double im = number.getImag();

                // The real part is written only when it is non-zero, followed by a sign node
                // chosen by the imaginary part. A zero real part with a negative imaginary part
                // gets just a leading minus, and with a non-negative one no sign is written.
                if (re != 0) {
                    if (!doubleToNode(nodePreferences, target, accuracy, scientific, re)) return null;
                    // getLastSibling moves past the digits doubleToNode just appended, and the
                    // sign node returned by add becomes the new target.
                    target = target.getLastSibling().add(
                            (im >= 0
                    ?       NodeType.SIGN_PLUS
                    :       NodeType.SIGN_MINUS
                    ).createNode(nodePreferences));
                } else if (im < 0) {
                    target = target.add(
                            NodeType.SIGN_MINUS.createNode(nodePreferences)
                    );
                }

                // The magnitude comes before the imaginary unit unless it is exactly 1, and
                // Math.abs is used because the sign was already placed. So 3 - 1i becomes 3,
                // minus, i, and 0 + 2.5i becomes 2.5 then i.
                if (Math.abs(im) != 1) {
                    if (!doubleToNode(nodePreferences, target, accuracy, scientific, Math.abs(im))) return null;
                    target = target.getLastSibling();
                }

                target.add(NodeType.NUMBER_IMAGINARY.createNode(nodePreferences));
                break;
            }
            case REAL: {
                if (!doubleToNode(
                        nodePreferences, target, accuracy, scientific, number.getReal()
                )) return null;
                break;
            }
            case INTEGER: {
                final long integer = number.getInteger();
                // Integers below one billion in magnitude are written digit by digit exactly, so
                // 123456789 stays whole. From 1000000000 upward they go through doubleToNode and
                // follow accuracy and scientific like a real.
                if (Math.abs(integer) < /* 1e9 */ 1_000_000_000) {
                    stringToNode(nodePreferences, target, Long.toString(integer));
                } else {
                    if (!doubleToNode(
                            nodePreferences, target, accuracy, scientific, integer
                    )) return null;
                }
                break;
            }
            case CONSTANT:
                // Only PI and E have nodes; any other constant throws.
                switch (number.getConstant()) {
                    case PI: {
                        target.add(NodeType.CONSTANT_PI.createNode(nodePreferences));
                        break;
                    }
                    case E: {
                        target.add(NodeType.CONSTANT_E.createNode(nodePreferences));
                        break;
                    }
                    default: throw new IllegalStateException();
                }
                break;
            case INVALID: return null;
            default: throw new IllegalStateException();
        }

        return tree;
    }

    /**
     * Save the given BaseNumber into a given double array
     * @param out {@code double[]} at least length 2 to receive values
     */
    public static void numberToDouble(
            final @NonNull BaseNumber number,
            final @NonNull double[] out
    ) {
        // out[0] receives the real part and out[1] the imaginary part. INVALID becomes NaN in both
        // slots, which callers can test to skip a value. A matrix has no single value and is
        // refused with IllegalArgumentException.
        switch (number.getType()) {
            case REAL:
            case INTEGER:
                out[0] = number.getReal();
                out[1] = 0;
                break;
            case CONSTANT:
                // Constants contribute their numeric value field, not their visual text.
                out[0] = number.getConstant().value;
                out[1] = 0;
                break;
            case COMPLEX:
                out[0] = number.getReal();
                out[1] = number.getImag();
                break;
            case INVALID:
                out[0] = Double.NaN;
                out[1] = Double.NaN;
                break;
            case MATRIX:
                throw new IllegalArgumentException();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Matrices are shown only by size, columns first, so 2 columns and 3 rows give Matrix[2x3].
     * The programmer flag reaches only the integer formatter, and INVALID is shown as NaN.
     */
    @NonNull
    public static String display(
            final @NonNull BaseNumber number,
            final byte accuracy,
            final boolean scientific,
            final boolean programmer
    ) {
        switch (number.getType()) {
            case REAL: {
                return NumberFormatter.formatDouble(
                        number.getReal(), accuracy, scientific
                );
            }
            case MATRIX: {
                return
                        "Matrix[" + number.getCols() +
                        "x" + number.getRows() +
                        "]";
            }
            case COMPLEX: {
                return NumberFormatter.formatComplex(
                        number.getReal(),
                        number.getImag(),
                        accuracy,
                        scientific
                );
            }
            case INTEGER: {
                return NumberFormatter.formatInteger(
                        number.getInteger(), accuracy, scientific, programmer
                );
            }
            case CONSTANT: {
                return number.getConstant().visual;
            }
            case INVALID: {
                return "NaN";
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Convert a string to single nodes.
     * Example: "123" tree will be 1->2->3 child nodes of parent node: 0
     * 3 child nodes of parent node: 0          0
     *                               |         /
     *                               1        1
     * the value "123" will be       |        |
     * converted to a tree    =>     2        2
     *                               |        |
     *                               3        3
     *
     * @param pref node preferences to create the child nodes
     * @param target starting position and previous node
     * @param numText text to convert
     */
    private static void stringToNode(
            final @NonNull NodePreferences pref,
            final @NonNull Node target,
            final @NonNull String numText
    ) {
        Node t = target;

        for (int i = 0; i < numText.length(); i++) {
            final @Nullable NodeType nodeType =
                    NodeType.fromName(String.valueOf(numText.charAt(i)));

            // Characters that NodeType.fromName does not know are dropped without a node and do
            // not advance t, and an empty string adds nothing.
            if (nodeType == null) {
                continue;
            }

            // Each new node is added after the previous one, which keeps the digits in text order.
            t = t.add(nodeType.createNode(pref));
        }
    }

    /**
     * Convert a given double {@code number} to a node tree. Scientific and rounding accuracy is supported.
     * Example: 123 will be 1->2->3 child nodes of parent node: 0
     * 3 child nodes of parent node: 0          0
     *                               |         /
     *                               1        1
     * the value "123" will be       |        |
     * converted to a tree    =>     2        2
     *                               .        .
     *                               3        3
     * @param pref node preferences to create the child nodes
     * @param target starting position
     * @param accuracy accuracy for formatting. Also determines the maximum amount of digits
     *                 after the comma sign
     * @param scientific whether scientific format (x * 10^y) or not
     * @param number the real number to format and convert to the tree representation
     * @return false if the number is NaN or infinite
     */
    private static boolean doubleToNode(
            final @NonNull NodePreferences pref,
            final @NonNull Node target,
            final byte accuracy,
            final boolean scientific,
            final double number
    ) {
        if (Double.isNaN(number) || Double.isInfinite(number)) { return false; }

        // 0.00 special case
        if (number == 0) {
            // Zero skips formatting and the logarithm below, where log10(0) would be negative
            // infinity; it becomes a single 0 node.
            target.add(NodeType.NUMBER_0.createNode(pref));
            return true;
        }

        if (scientific) {
            // log10 needs a positive argument, and the sign stays in number so it reaches the
            // mantissa.
            final double absoluteNumber = number < 0 ? -number : number;

            // The exponent is rounded down to a multiple of three. 12345 has log10 of about 4.09
            // and floor(1.36) is 1, so digits is 3 and the mantissa is 12.345. 0.0042 has log10 of
            // about -2.38 and floor(-0.79) is -1, giving digits -3 and mantissa 4.2.
            int digits = 3 * (int) Math.floor(Math.log10(absoluteNumber) / 3);

            // format the real number part (Add '.' sign handling of decimal places)
            final double realNumber = number / Math.pow(10, digits);
            // The mantissa is formatted to accuracy significant digits, then decimalToNode trims
            // trailing zeros; 12.345 at accuracy 5 becomes the nodes 1, 2, dot, 3, 4, 5.
            decimalToNode(pref, target, String.format(Locale.ENGLISH,
                    "%" + accuracy + "." + accuracy + "g", realNumber
            ));

            // t starts at the last mantissa node so the exponent part follows it.
            Node t = target.getLastSibling();

            // only insert these chars on non-zero exponents
            if (digits != 0) {
                // string format: "*10^x"
                t = t.add(NodeType.SIGN_MULTIPLICATION.createNode(pref));
                t = t.add(NodeType.NUMBER_1.createNode(pref));
                t = t.add(NodeType.NUMBER_0.createNode(pref));
                final Node power = NodeType.POWER_EMPTY.createNode(pref);
                // The text of Integer.toString(digits), including its '-' character when negative,
                // is converted into the power node's first child. The power node is then appended
                // after the 10.
                stringToNode(pref, power.getChildNodes(0), Integer.toString(digits));
                t.add(power);
            }
        } else {
            // Java's %g writes plain digits unless the rounded value reaches 10 to the power of
            // accuracy or is below 10^-4. In those cases it appends an e and a signed exponent of
            // at least two digits, such as 1.500e-07.
            String numberString = String.format(Locale.ENGLISH,
                    "%" + accuracy + "." + accuracy + "g", number
            );

            // Splitting on e separates mantissa and exponent; with no e there is a single part.
            final String[] numPart = numberString.split("e");

            // string does not contain 'e' -> plain digit-only number
            if (numPart.length == 1) {
                decimalToNode(pref, target, numberString);
            } else {
                decimalToNode(pref, target, numPart[0]);
                Node t = target.getLastSibling();

                // string format: "*10^x"
                t = t.add(NodeType.SIGN_MULTIPLICATION.createNode(pref));
                t = t.add(NodeType.NUMBER_1.createNode(pref));
                t = t.add(NodeType.NUMBER_0.createNode(pref));
                final Node power = NodeType.POWER_EMPTY.createNode(pref);

                // negative exponent handling
                if (numPart[1].charAt(0) == '-') {
                    power.getChildNodes(0).add(NodeType.SIGN_MINUS.createNode(pref));
                }

                // skip the exponent sign and ignore leading zeros
                int skipZeros = 1;
                while (skipZeros < numPart[1].length() && numPart[1].charAt(skipZeros) == '0') {
                    skipZeros++;
                }

                // Digits go after the last node of the power's first child, which is the minus
                // when one was added.
                stringToNode(pref,
                        power.getChildNodes(0).getLastSibling(),
                        numPart[1].substring(skipZeros, numPart[1].length())
                );
                t.add(power);
            }
        }

        return true;
    }

    /**
     * Writes formatted number text, dropping trailing zeros after a decimal point and a point that
     * has no digits left after it. index ends on the last character kept. Zeros in text without a
     * point are never trimmed, so 100 stays 100.
     */
    private static void decimalToNode(
            final NodePreferences pref,
            final Node target,
            final String numberText
    ) {
        // trim right zeros
        int index = numberText.length() - 1;
        final int commaPosition = numberText.indexOf(".");
        if (commaPosition >= 0) {
            while (index > 0 && numberText.charAt(index) == '0') index--;
            // 5.000 trims back to the point at index 1, which equals commaPosition, so index
            // becomes 0 and only 5 is written.
            if (index > 0 && commaPosition == index) index--;
        }

        // The digits-only path is taken when there is no point, when the point is the first
        // character, or when trimming left nothing after it.
        if (commaPosition <= 0 || commaPosition >= index) {
            // no decimal places left -> digits only
            stringToNode(pref, target, numberText.substring(0, index + 1));
        } else {
            // number contains decimal places -> x.yz
            final String[] parts = numberText.split("\\.");
            stringToNode(pref, target, parts[0]);
            // The point node follows the last integer digit and becomes the anchor for the
            // fraction digits.
            final Node last = target.getLastSibling().add(NodeType.NUMBER_DOT.createNode(pref));
            // 12.3400 keeps index at 4 with the point at 2, so the fraction is cut to its first 2
            // characters and the result is 12.34.
            stringToNode(pref, last, parts[1].substring(0, index - commaPosition));
        }
    }
}
