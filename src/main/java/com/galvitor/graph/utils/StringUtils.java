package com.galvitor.graph.utils;

import android.support.annotation.NonNull;

/**
 * Number formatting for labels drawn every frame, without the cost of String.format.
 */
public final class StringUtils {

    /**
     * Appends value rounded to the given number of decimals: 2.5 with 3 gives "2.500", -0.25
     * with 1 gives "-0.3".
     */
    public static void fastFormat(@NonNull final StringBuilder builder, final double value, final int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            builder.append(value);
            return;
        }
        long scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        final long scaled = Math.round(Math.abs(value) * scale);
        if (value < 0 && scaled != 0) {
            builder.append('-');
        }
        builder.append(scaled / scale);
        if (decimals > 0) {
            builder.append('.');
            final String fraction = Long.toString(scaled % scale);
            for (int i = fraction.length(); i < decimals; i++) {
                builder.append('0');
            }
            builder.append(fraction);
        }
    }
}
