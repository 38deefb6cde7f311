package com.galvitor.graph.complexmath;

import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

import java.util.ArrayList;

/**
 * Stand-in for RenderScript script "main", which no machine here can compile or run: its result
 * invokable, on the CPU. The token program is the postfix list TokenParser.nodeToRenderScriptTokens
 * encodes, four floats a token (kind, arity and code bits; a number's real and imaginary parts),
 * decoded and evaluated through TokenParser.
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
        final ArrayList<BaseToken> program = decode(tokens);
        final double[] values = new double[graph.length / 4 + 1];
        for (int x = 0; x < values.length; x++) {
            values[x] = input[x * 4 + 1];
        }
        final BaseNumber[] results = new BaseNumber[values.length];
        TokenParser.getResult(program, values, results, angle);
        TokenParser.putNumberTokens(program);

        final double[] last = new double[2];
        final double[] next = new double[2];
        Utils.numberToDouble(results[0], last);
        for (int x = 0; x < graph.length / 4; x++) {
            Utils.numberToDouble(results[x + 1], next);
            segment(graph, x, last[0], next[0], deltaY);
            segment(graphComplex, x, last[1], next[1], deltaY);
            last[0] = next[0];
            last[1] = next[1];
        }
        for (final BaseNumber number : results) {
            BaseNumber.put(number);
        }
    }

    private static void segment(final float[] out, final int x, final double from, final double to, final float deltaY) {
        final boolean gap = Double.isNaN(from) || Double.isNaN(to);
        out[x * 4] = gap ? -2 : x;
        out[x * 4 + 1] = gap ? 0 : (float) (-from / deltaY);
        out[x * 4 + 2] = gap ? -1 : x + 1;
        out[x * 4 + 3] = gap ? 0 : (float) (-to / deltaY);
    }

    /**
     * The postfix tokens back from their encoding, for TokenParser to evaluate as it does on the CPU.
     */
    private static ArrayList<BaseToken> decode(final float[] tokens) {
        final ArrayList<BaseToken> program = new ArrayList<>();
        for (int i = 0; i < tokens.length / 4; i++) {
            program.add(token(Float.floatToRawIntBits(tokens[i * 4]), tokens[i * 4 + 1], tokens[i * 4 + 2]));
        }
        return program;
    }

    private static BaseToken token(final int code, final float real, final float imaginary) {
        if (code == BaseToken.TokenType.NUMBER.rsType) {
            return new NumberToken(BaseNumber.simplify(BaseNumber.getComplex(real, imaginary)));
        }
        if (code == BaseToken.TokenType.VARIABLE.rsType) {
            return new VariableToken();
        }
        for (final OperatorType type : OperatorType.values()) {
            if ((BaseToken.TokenType.OPERATOR.rsType | type.rsType) == code) {
                return new OperatorToken(type);
            }
        }
        for (final FunctionType type : FunctionType.values()) {
            if ((BaseToken.TokenType.FUNCTION.rsType | type.paramCount.rsType | type.rsType) == code) {
                return new FunctionToken(type);
            }
        }
        throw new IllegalArgumentException("script main has no token " + code);
    }
}
