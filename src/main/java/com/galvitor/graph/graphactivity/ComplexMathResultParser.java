/*
 * Evaluates an expression node, turned into postfix tokens by TokenParser, at one x value per
 * pixel column. The results become line segments, one set for the real part and one for the
 * imaginary part. resize must run before calculate, since it sizes the result and input caches to
 * width plus one samples. Every evaluated BaseNumber goes back to the pool with BaseNumber.put
 * once its doubles are read, and tmpOutput is the one two-slot buffer every conversion reuses.
 */
package com.galvitor.graph.graphactivity;

import android.support.annotation.NonNull;

import com.galvitor.graph.complexmath.BaseToken;
import com.galvitor.graph.complexmath.TokenParser;
import com.galvitor.graph.complexmath.Utils;
import com.galvitor.graph.nodes.Node;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

import java.util.ArrayList;

class ComplexMathResultParser implements BaseResultParser {

    // - CACHE ------------------------------------------------------------------------------------

    private @NonNull ArrayList<BaseToken> cachedTokens = new ArrayList<>();
    /**
     * Angle unit passed to each evaluation; it is radians until setAngleType changes it.
     */
    private @NonNull AngleType angleType = AngleType.RAD;
    /**
     * Each slot is refilled by TokenParser.getResult and returned to the BaseNumber pool after
     * reading, so its contents must not be read after the calculation that filled them.
     */
    private @NonNull BaseNumber[] cachedResult = new BaseNumber[0];
    private @NonNull double[] cachedInput = new double[0];

    // - TEMPORARY --------------------------------------------------------------------------------

    private @NonNull final double[] tmpOutput = new double[2];

    // - DATA -------------------------------------------------------------------------------------

    private int width;

    // - METHODS ----------------------------------------------------------------------------------

    @Override
    public void setExpression(
            @NonNull Node nodeExpression
    ) {
        // The previous expression's numbers go back to the pool.
        TokenParser.putNumberTokens(cachedTokens);
        cachedTokens = TokenParser.getPostfixTokens(nodeExpression);
    }

    @Override
    public void setAngleType(
            final @NonNull AngleType angleType
    ) {
        this.angleType = angleType;
    }

    @Override
    public void resize(
            final int newWidth
    ) {
        // width + 1 samples give width segments: with width 3, four x values produce segments 0-1,
        // 1-2 and 2-3.
        width = newWidth;
        final int length = width + 1;
        cachedResult = new BaseNumber[length];
        cachedInput = new double[length];
    }

    @Override
    public void calculate(
            final @NonNull float[] graphBounds,
            final float pixelDist,
            final @NonNull float[] resultX,
            final @NonNull float[] resultY
    ) {
        // graphBounds holds four values per column and the x value is the second of each group, so
        // it needs at least 4 * width + 2 entries.
        for (int i = 0; i < width + 1; i++) {
            // x value
            cachedInput[i] = graphBounds[i * 4 + 1];
        }

        TokenParser.getResult(cachedTokens, cachedInput, cachedResult, angleType);

        // The first sample is converted before the loop. After that, each sample's doubles are
        // carried over as the left end of the next segment, so every result is converted once.
        Utils.numberToDouble(cachedResult[0], tmpOutput);
        double realLast = tmpOutput[0];
        double imagLast = tmpOutput[1];

        for (int x = 0; x < width; x++) {
            final @NonNull BaseNumber current = cachedResult[x + 1];
            Utils.numberToDouble(current, tmpOutput);
            final double realNext = tmpOutput[0];
            final double imagNext = tmpOutput[1];

            // Segment x takes four slots: start column, start value, end column and end value,
            // with each value divided by pixelDist and negated.
            if (Double.isNaN(realLast) || Double.isNaN(realNext)) {
                // one value not set. Prevent drawing of this line
                resultX[x * 4    ] = -2;
                resultX[x * 4 + 1] =  0;
                resultX[x * 4 + 2] = -1;
                resultX[x * 4 + 3] =  0;
            } else {
                // A value v is stored as -v / pixelDist, so 2.0 with pixelDist 0.5 becomes -4.
                resultX[x * 4    ] = x;
                resultX[x * 4 + 1] = (float) (-realLast / pixelDist);
                resultX[x * 4 + 2] = x + 1;
                resultX[x * 4 + 3] = (float) (-realNext / pixelDist);
            }
            // The imaginary part is checked on its own, so a purely real result still yields a
            // line of zeros in resultY.
            if (Double.isNaN(imagLast) || Double.isNaN(imagNext)) {
                // one value not set. Prevent drawing of this line
                resultY[x * 4    ] = -2;;
                resultY[x * 4 + 1] =  0;
                resultY[x * 4 + 2] = -1;
                resultY[x * 4 + 3] =  0;
            } else {
                resultY[x * 4    ] = x;
                resultY[x * 4 + 1] = (float) (-imagLast / pixelDist);
                resultY[x * 4 + 2] = x + 1;
                resultY[x * 4 + 3] = (float) (-imagNext / pixelDist);
            }

            realLast = realNext;
            imagLast = imagNext;
        }

        // clear output number cache
        for (BaseNumber i : cachedResult) {
            // All width + 1 results go back to the pool, including the first one converted before
            // the loop.
            BaseNumber.put(i);
        }
    }
    
    @Override
    public void calculatePrecise(
            final @NonNull double[] input,
            final @NonNull double[] output
    ) {
        // Results reuse cachedResult, so input must not be longer than the width + 1 slots that
        // resize allocated. Only the real part of each result reaches output.
        TokenParser.getResult(cachedTokens, input, cachedResult, angleType);
            
        for (int i = 0; i < input.length; i++) {
            Utils.numberToDouble(cachedResult[i], tmpOutput);
            output[i] = tmpOutput[0];
            // Each result is pooled right after its real part is copied out.
            BaseNumber.put(cachedResult[i]);
        }
    }

    @Override
    public void destroy() {
        // The token numbers are returned to the pool first, and clearing the list then drops the
        // tokens themselves.
        TokenParser.putNumberTokens(cachedTokens);
        cachedTokens.clear();
    }

}
