/*
 * Evaluates typed expressions through the Expressions helpers and checks what the display shows.
 * It covers operator precedence, exact integer and fraction results, long overflow, complex
 * arithmetic, the three angle units and complex inverse trigonometry. It also covers named
 * constants, bitwise operators on radix literals, malformed input and the byte form of answers.
 */
package com.galvitor.graph.complexmath;

import static com.galvitor.graph.complexmath.Expressions.add;
import static com.galvitor.graph.complexmath.Expressions.append;
import static com.galvitor.graph.complexmath.Expressions.evaluate;
import static com.galvitor.graph.complexmath.Expressions.function;
import static com.galvitor.graph.complexmath.Expressions.power;
import static com.galvitor.graph.complexmath.Expressions.show;
import static com.galvitor.graph.complexmath.Expressions.tree;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodeType;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;
import com.telbevan.NumberType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenParserTest {

    @Test
    public void arithmeticKeepsPrecedenceAndExactness() {
        assertEquals("14", show("2+3×4"));
        assertEquals("20", show("(2+3)×4"));
        assertEquals("-7", show("-(3+4)"));
        assertEquals("0.25", show("1÷4"));
        final BaseNumber whole = evaluate(tree("0.5×4"), AngleType.RAD);
        // A decimal times an integer with a whole result comes back as an INTEGER, not as a
        // decimal type.
        assertEquals(NumberType.INTEGER, whole.getType());
        BaseNumber.put(whole);
        // Long.MAX_VALUE + 1 does not wrap around to a negative number; it is shown as about
        // 9.22×10¹⁸ in the display's markup.
        assertEquals("9.223 372 04<small>×10<sup><small>18</small></sup></small>", show("9223372036854775807+1"));
        // 512 is 2^(3^2) = 2^9, not (2^3)^2 = 64, so the stacked powers evaluate from the right.
        assertEquals("512", show(power(power(tree("2"), "3"), "2"), AngleType.RAD));
    }

    @Test
    public void complexNumbers() {
        assertEquals("2 + 3i", show("2+3i"));
        assertEquals("-1", show("i×i"));
        // (1+2i)(3−4i) ÷ 25 = (11+2i) ÷ 25.
        assertEquals("0.44 + 0.08i", show("(1+2i)÷(3+4i)"));
    }

    @Test
    public void trigonometryFollowsTheAngleUnit() {
        assertEquals("1", show(function(NodeType.FUNCTION_SIN, "90)"), AngleType.DEG));
        // 100 grad is a right angle, the same as 90°.
        assertEquals("1", show(function(NodeType.FUNCTION_SIN, "100)"), AngleType.GRAD));
        assertEquals("-1", show(function(NodeType.FUNCTION_COS, "π)"), AngleType.RAD));
        assertEquals("90", show(function(NodeType.FUNCTION_ASIN, "1)"), AngleType.DEG));
    }

    @Test
    public void negativeBasesAndInverseReciprocalsOfComplexValues() {
        // A negative base with a non-integer or complex exponent gives a complex result instead of
        // NaN.
        assertEquals("-7.966 178 3 - 3.797 398 7i", show(power(tree("(-2)"), "π"), AngleType.RAD));
        assertEquals("-0.066 483 654 - 0.055 224 040 7i", show(power(tree("(-2)"), "1+i"), AngleType.RAD));
        assertEquals("0.227 931 018 + 1.301 894 87i", show(function(NodeType.FUNCTION_ASEC, "0.5+0.1i)"), AngleType.RAD));
        // The real parts here and two lines up add to π/2, and the imaginary parts are negatives
        // of each other.
        assertEquals("1.342 865 31 - 1.301 894 87i", show(function(NodeType.FUNCTION_ACSC, "0.5+0.1i)"), AngleType.RAD));
        assertEquals("1.301 894 87 - 1.342 865 31i", show(function(NodeType.FUNCTION_ACSCH, "0.1+0.5i)"), AngleType.RAD));
    }

    @Test
    public void constantsStayNamedUntilUsed() {
        assertEquals("π", show("π"));
        // A constant is turned into digits once it takes part in arithmetic.
        assertEquals("6.283 185 31", show("2π"));
        assertEquals("7.389 056 1", show("e×e"));
    }

    @Test
    public void bitwiseShiftsAndRadixLiterals() {
        final Node hex = tree("");
        append(add(hex, NodeType.BASE_HEX), "FF&");
        // The hexadecimal and binary literals share one expression: FF & 1010 is 255 & 10 = 10.
        append(add(hex, NodeType.BASE_BIN), "1010");
        assertEquals("10", show(hex, AngleType.RAD));
        assertEquals("40", show("5«3"));
        assertEquals("3", show("6»1"));
        // A bitwise operator with a non-integer operand gives NaN.
        assertEquals("NaN", show("2.5|1"));
    }

    @Test
    public void malformedExpressionGivesNaN() {
        assertEquals("NaN", show("2+"));
        assertEquals("NaN", show("×3"));
    }

    @Test
    public void answersRoundTripThroughBytes() {
        // The cases cover an integer, a fraction, a complex number and a named constant, and each
        // must keep its type.
        for (final String text : new String[]{"42", "1÷4", "2+3i", "π"}) {
            final BaseNumber number = evaluate(tree(text), AngleType.RAD);
            final BaseNumber back = BaseNumber.fromData(BaseNumber.toData(number));
            assertEquals(number.getType(), back.getType());
            assertEquals(Utils.display(number, (byte) 9, false, false), Utils.display(back, (byte) 9, false, false));
            BaseNumber.put(number);
            BaseNumber.put(back);
        }
        final BaseNumber invalid = evaluate(tree("2+"), AngleType.RAD);
        // An invalid result has no byte form and cannot be stored as an answer.
        assertNull(BaseNumber.toData(invalid));
        assertFalse(Utils.canAddToAnswer(invalid));
    }
}
