package com.galvitor.graph.complexmath;

import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

import java.util.Stack;

/**
 * Stand-in for RenderScript script "main", which no machine here can compile or run: its result
 * invokable, on the CPU. The token program is the postfix list TokenParser.nodeToRenderScriptTokens
 * encodes, four floats a token (kind, arity and code bits; a number's real and imaginary parts),
 * worked through the number library as OperatorToken and FunctionToken do.
 */
public final class MainScript {

    /**
     * For each x of input (the second of every four floats) the program's value is plotted as
     * ComplexMathResultParser.calculate plots it: segment x runs from (x, -y[x] / deltaY) to
     * (x + 1, -y[x + 1] / deltaY), the real part into graph, the imaginary one into graphComplex,
     * and a segment with a NaN end becomes (-2, 0, -1, 0). angleType is 1 DEG, 2 GRAD or 3 RAD.
     */
    public static void result(final float[] tokens, final float[] input, final float deltaY, final int angleType,
                              final float[] graph, final float[] graphComplex) {
        final AngleType angle = angleType == 1 ? AngleType.DEG : angleType == 2 ? AngleType.GRAD : AngleType.RAD;
        final double[] last = new double[2];
        final double[] next = new double[2];
        value(tokens, input[1], angle, last);
        for (int x = 0; x < graph.length / 4; x++) {
            value(tokens, input[(x + 1) * 4 + 1], angle, next);
            segment(graph, x, last[0], next[0], deltaY);
            segment(graphComplex, x, last[1], next[1], deltaY);
            last[0] = next[0];
            last[1] = next[1];
        }
    }

    private static void segment(final float[] out, final int x, final double from, final double to, final float deltaY) {
        final boolean gap = Double.isNaN(from) || Double.isNaN(to);
        out[x * 4] = gap ? -2 : x;
        out[x * 4 + 1] = gap ? 0 : (float) (-from / deltaY);
        out[x * 4 + 2] = gap ? -1 : x + 1;
        out[x * 4 + 3] = gap ? 0 : (float) (-to / deltaY);
    }

    private static void value(final float[] tokens, final double x, final AngleType angle, final double[] out) {
        final BaseNumber number = evaluate(tokens, x, angle);
        Utils.numberToDouble(number, out);
        BaseNumber.put(number);
    }

    private static BaseNumber evaluate(final float[] tokens, final double x, final AngleType angle) {
        final Stack<BaseNumber> stack = new Stack<>();
        for (int i = 0; i < tokens.length / 4; i++) {
            final int code = Float.floatToRawIntBits(tokens[i * 4]);
            if (code == BaseToken.TokenType.NUMBER.rsType) {
                stack.push(BaseNumber.simplify(BaseNumber.getComplex(tokens[i * 4 + 1], tokens[i * 4 + 2])));
            } else if (code == BaseToken.TokenType.VARIABLE.rsType) {
                stack.push(BaseNumber.simplify(BaseNumber.getReal(x)));
            } else if (!apply(code, stack, angle)) {
                return invalid(stack);
            }
        }
        return stack.size() == 1 ? BaseNumber.simplify(stack.pop()) : invalid(stack);
    }

    /**
     * Runs the operator or function the code names on the stack; false when it names none or
     * lacks operands.
     */
    private static boolean apply(final int code, final Stack<BaseNumber> stack, final AngleType angle) {
        for (final OperatorType type : OperatorType.values()) {
            if ((BaseToken.TokenType.OPERATOR.rsType | type.rsType) == code && stack.size() >= (type.unary ? 1 : 2)) {
                final OperatorToken token = new OperatorToken(type);
                final BaseNumber right = stack.pop();
                stack.push(type.unary ? token.getResult(right) : token.getResult(stack.pop(), right));
                return true;
            }
        }
        for (final FunctionType type : FunctionType.values()) {
            final boolean one = type.paramCount == FunctionType.ParamCountType.ONE;
            if ((BaseToken.TokenType.FUNCTION.rsType | type.paramCount.rsType | type.rsType) == code && stack.size() >= (one ? 1 : 2)) {
                final FunctionToken token = new FunctionToken(type);
                final BaseNumber last = stack.pop();
                stack.push(one ? token.getResult(last, angle) : token.getResult(last, stack.pop()));
                return true;
            }
        }
        return false;
    }

    private static BaseNumber invalid(final Stack<BaseNumber> stack) {
        for (final BaseNumber number : stack) {
            BaseNumber.put(number);
        }
        return BaseNumber.getNaN();
    }
}
