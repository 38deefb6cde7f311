/*
 * Declares what the graph screen needs from an expression evaluator. It sets the expression and
 * angle unit and sizes the evaluator to a pixel width. It turns sampled x values into line
 * segments or maps an input array to outputs, and releases its resources when done.
 */
package com.galvitor.graph.graphactivity;

import android.support.annotation.NonNull;

import com.galvitor.graph.nodes.Node;
import com.telbevan.AngleType;

interface BaseResultParser {

    void setExpression(@NonNull Node nodeExpression);

    void setAngleType(@NonNull AngleType angleType);

    void resize(int newWidth);

    void calculate(
            final @NonNull float[] graphBounds,
            final float pixelDist,
            final @NonNull float[] resultX,
            final @NonNull float[] resultY
    );

    void calculatePrecise(
            final @NonNull double[] input,
            final @NonNull double[] output
    );

    void destroy();
}
