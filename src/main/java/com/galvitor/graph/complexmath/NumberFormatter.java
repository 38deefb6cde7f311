/*
 * Turns integers, doubles and complex numbers into display strings, with digits grouped by spaces
 * and exponents written with HTML small and sup tags. formatInteger and formatComplex fill the
 * static buffer and call formatDouble, which builds into its own local builder. formatDouble
 * passes each mantissa to formatDecimal, which trims trailing zeros and groups the digits through
 * insertGroupSeparator. Every call that uses buffer shares that one builder.
 */
package com.galvitor.graph.complexmath;

import android.support.annotation.NonNull;

import java.util.Locale;

final class NumberFormatter {
    private static final char DECIMAL_SEPARATOR = '.';
    private static final char GROUP_SEPARATOR = ' ';

    @NonNull
    private static final StringBuilder buffer = new StringBuilder();

    @NonNull
    static String formatInteger(long value, byte precision, boolean scientific, boolean programmer) {
        buffer.setLength(0);
        // Values of a billion or more in magnitude go through formatDouble unless programmer is set.
        // Long.MIN_VALUE has a negative abs, so it stays on the integer path.
        if (Math.abs(value) >= 1000000000L && !programmer) {
            return formatDouble(value, precision, scientific);
        } else {
            buffer.append(Long.toString(value));
            insertGroupSeparator(buffer, true);
            return buffer.toString();
        }
    }


    @NonNull
    static String formatComplex(double real, double imag, byte precision, boolean scientific) {

        buffer.setLength(0);
        // Writes the real part, then the sign, then the magnitude of the imaginary part followed
        // by 'i', leaving out a coefficient of exactly 1. For example, (3, -1) gives "3 - i", (0,
        // -1) gives "-i" and (0, 0) gives "0".
        if (real != 0) {
            buffer.append(formatDouble(real, precision, scientific));
            if (imag != 0) {
                buffer.append(imag >= 0 ? " + " : " - ");
            } else {
                return buffer.toString();
            }
        } else {
            if (imag != 0) {
                if (imag < 0) {
                    buffer.append("-");
                }
            } else {
                return "0";
            }
        }
        if (Math.abs(imag) != 1) {
            buffer.append(formatDouble(Math.abs(imag), precision, scientific));
        }
        buffer.append('i');
        return buffer.toString();
    }

    @NonNull
    static String formatDouble(double value, byte precision, boolean scientific) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        } else if (value == 0) {
            return "0";
        }

        StringBuilder outputBuffer = new StringBuilder();

        if (scientific) {
            // Engineering notation: the exponent is floored to a multiple of 3. For 12345, log10
            // is about 4.09, so exp is 1, sciExpValue is 3 and sciValue is 12.345; for 0.005, exp
            // is -1 and the mantissa is 5.
            int exp = (int) Math.floor(Math.log10(value < 0 ? -value : value) / 3);
            int sciExpValue = exp * 3;
            double sciValue = value / Math.pow(10, sciExpValue);

            // precision is used as both the field width and the significant-digit count for %g.
            String decimalExp = String.format(Locale.ENGLISH, "%" + precision + "." + precision + "g", sciValue);
            formatDecimal(outputBuffer, decimalExp);

            // No ×10 suffix is added when exp is 0, which happens for magnitudes from 1 up to
            // 1000.
            if (exp != 0) {
                outputBuffer.append("<small>×10");
                outputBuffer.append("<sup><small>");
                outputBuffer.append(Integer.toString(sciExpValue));
                outputBuffer.append("</small></sup></small>");
            }
        } else {

            String decimalExp = String.format(Locale.ENGLISH, "%" + precision + "." + precision + "g", value);
            // %g switches to e notation for large or tiny values, as in "1.2346e+05"; splitting on
            // 'e' separates the mantissa from the signed exponent.
            String[] formattedDouble = decimalExp.split("e");
            if (formattedDouble.length == 1) {
                formatDecimal(outputBuffer, decimalExp);
            } else {
                formatDecimal(outputBuffer, formattedDouble[0]);

                outputBuffer.append("<small>×10");

                // The sign is kept only when it is negative, and leading zeros are skipped, so
                // "+05" renders as 5 and "-07" as -7.
                boolean isNegative = formattedDouble[1].charAt(0) == '-';
                int start = 1;
                while (start < formattedDouble[1].length() && formattedDouble[1].charAt(start) == '0') {
                    ++start;
                }
                outputBuffer.append("<sup><small>");
                if (isNegative) {
                    outputBuffer.append("-");
                }
                outputBuffer.append(String.valueOf(formattedDouble[1].substring(start, formattedDouble[1].length())));
                outputBuffer.append("</small></sup></small>");
            }
        }
        return outputBuffer.toString();
    }

    private static void formatDecimal(@NonNull StringBuilder outputBuffer, @NonNull String doubleInput) {
        // Trims trailing zeros after the point, then any point left dangling. "12.3400" keeps "12"
        // and "34", while "5.000" reduces last to 0 and takes the else branch, which gives "5".
        int last = doubleInput.length() - 1;
        int decimalSeparator = doubleInput.indexOf(DECIMAL_SEPARATOR);

        StringBuilder buffer1 = new StringBuilder();
        if (decimalSeparator >= 0) {
            while (last > 0 && doubleInput.charAt(last) == '0') {
                --last;
            }
            if (last > 0 && decimalSeparator == last) --last;
        }
        if (0 < decimalSeparator && decimalSeparator < last) {
            String[] decimalParts = doubleInput.split("\\.");
            buffer1.setLength(0);
            buffer1.append(decimalParts[0]);
            NumberFormatter.insertGroupSeparator(buffer1, true);
            outputBuffer.append(buffer1);

            outputBuffer.append(String.valueOf(DECIMAL_SEPARATOR));
            buffer1.setLength(0);
            // Only last - decimalSeparator fraction digits are copied, which drops the trimmed
            // zeros.
            buffer1.append(decimalParts[1], 0, last - decimalSeparator);
            NumberFormatter.insertGroupSeparator(buffer1, false);
            outputBuffer.append(buffer1);
        } else {
            buffer1.setLength(0);
            buffer1.append(doubleInput.substring(0, last + 1));
            NumberFormatter.insertGroupSeparator(buffer1, true);
            outputBuffer.append(buffer1);
        }
    }

    /**
     * fromRight groups digits in threes from the right, used for integer parts; otherwise from the
     * left, used for fractions. No separator goes next to a '-', so "-123456" becomes "-123 456".
     */
    private static void insertGroupSeparator(@NonNull StringBuilder outputBuffer, boolean fromRight) {
        if (fromRight) {
            // Walks leftwards and inserts at i; positions below i don't move, so the walk stays
            // valid. For "123456", a space goes in at index 3.
            for (int i = outputBuffer.length(), preceding = 0; i > 0; --i) {
                if (preceding == 3) {
                    if (i - 1 >= 0) {
                        if (!(outputBuffer.charAt(i - 1) == '-')) {
                            if (i < outputBuffer.length()) {
                                if (!(outputBuffer.charAt(i) == '-')) {
                                    outputBuffer.insert(i, GROUP_SEPARATOR);
                                }
                            }
                        }
                    }
                    preceding = 0;
                }
                ++preceding;
            }
        } else {
            // After an insert, preceding resets without counting the new space, and the next pass
            // steps past it, so "1234567" becomes "123 456 7".
            for (int i = 0, preceding = 0; i < outputBuffer.length(); ++i) {
                if (preceding == 3) {
                    if (i - 1 >= 0) {
                        if (!(outputBuffer.charAt(i - 1) == '-')) {
                            if (i < outputBuffer.length()) {
                                if (!(outputBuffer.charAt(i) == '-')) {
                                    outputBuffer.insert(i, GROUP_SEPARATOR);
                                }
                            }
                        }
                    }
                    preceding = 0;
                } else {
                    ++preceding;
                }
            }
        }
    }
}
