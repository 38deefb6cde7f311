/*
 * Shows a 64-bit integer in binary, hexadecimal and octal, and lets the user flip single bits by
 * tapping them. setBits parses a binary string into value and refreshes every view. setInvalid
 * fills all three with X and ignores taps until the next setBits. Each bit view has a
 * BitClickListener holding its bit number, which updates value, the hex and octal lines and the
 * registered OnBitChangeListener. buildLayout stacks six rows: hex, octal, upper 32 bits, their
 * labels, lower 32 bits, their labels.
 */
package com.galvitor.graph.calcactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvitor.graph.R;

import java.util.Locale;

/**
 * Programmer's view custom widget
 */

public class ProgrammerView extends LinearLayout {

    @Nullable
    private OnBitChangeListener listener;
    /**
     * Bit digit views in display order: index 0 shows bit 63, the most significant, and index 63
     * shows bit 0.
     */
    @NonNull
    private final TextView[] binaryTextViews = new TextView[64];
    /**
     * Both text fields are first created in the constructor and then replaced in buildLayout by
     * the instances actually added to the layout.
     */
    @NonNull
    private TextView hexTextView;
    @NonNull
    private TextView octTextView;
    /**
     * Current 64-bit value; bit n is shown by binaryTextViews[63 - n].
     */
    private long value = 0;
    /**
     * Set by setInvalid and cleared by setBits; while true, taps on bits are ignored.
     */
    private boolean invalid = false;
    /**
     * Theme colours resolved once: valid for bit digits, invalid for X marks and bit-number
     * labels, inactive for the hex and octal lines.
     */
    private final int colorValid;
    private final int colorInvalid;
    private final int colorInactive;

    public ProgrammerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        hexTextView = new TextView(context, attrs);
        octTextView = new TextView(context, attrs);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.TextColor_Primary, typedValue, true);
        colorValid = typedValue.data;
        theme.resolveAttribute(R.attr.TextColor_Disabled, typedValue, true);
        colorInvalid = typedValue.data;
        theme.resolveAttribute(R.attr.TextColor_Secondary, typedValue, true);
        colorInactive = typedValue.data;
        // Runs after the colours are resolved because buildSub reads colorInvalid.
        buildLayout(context, attrs);
        setBits("0");
    }

    /**
     * Left-pads bits with zeros to 64 characters, then reads it right to left: character 63 - i
     * gives bit i, and any character other than '1' counts as 0. For example "101" gives value 5,
     * hex "0x0000 0000 0000 0005", and binary views 61 and 63 show 1.
     */
    public void setBits(@NonNull String bits) {
        value = 0;
        invalid = false;
        String zeroBits = String.format(Locale.ENGLISH, "%64s", bits).replace(' ', '0');
        for (int i = 0; i < zeroBits.length(); i++) {
            value |= ((zeroBits.charAt(63 - i) == '1' ? 1L : 0L) << i);
        }
        String hexString = Long.toHexString(value);
        String octString = Long.toOctalString(value);
        setHex(hexString);
        setOct(octString);
        // Binary views are refreshed from the padded string in the valid colour, replacing any X
        // colour left by setInvalid.
        for (int i = 0; i < zeroBits.length(); i++) {
            binaryTextViews[i].setText(String.valueOf(zeroBits.charAt(i)));
            binaryTextViews[i].setTextColor(colorValid);
        }
    }

    public void setInvalid() {
        for (TextView textView : binaryTextViews) {
            textView.setText("X");
            textView.setTextColor(colorInvalid);
        }
        // Sixteen X characters: the single X is right-aligned in 16 places and the padding spaces
        // become X, matching the setHex grouping.
        String hexInvalid = String.format(Locale.ENGLISH, "%16s", "X").toUpperCase().replace(' ', 'X');
        String str = String.format(Locale.ENGLISH, "0x%4s %4s %4s %4s",
                hexInvalid.substring(0, 4),
                hexInvalid.substring(4, 8),
                hexInvalid.substring(8, 12),
                hexInvalid.substring(12, 16));
        hexTextView.setText(str);
        hexTextView.setTextColor(colorInvalid);
        // Twenty-four X characters, matching the 24-digit octal grouping.
        String octInvalid = String.format(Locale.ENGLISH, "%24s", "X").toUpperCase().replace(' ', 'X');
        str = String.format(Locale.ENGLISH, "0o%3s %3s %3s %3s %3s %3s %3s %3s",
                octInvalid.substring(0, 3),
                octInvalid.substring(3, 6),
                octInvalid.substring(6, 9),
                octInvalid.substring(9, 12),
                octInvalid.substring(12, 15),
                octInvalid.substring(15, 18),
                octInvalid.substring(18, 21),
                octInvalid.substring(21, 24));
        octTextView.setText(str);
        octTextView.setTextColor(colorInvalid);
        // Set last; setBits is the only place that clears it.
        invalid = true;
    }

    public void setOnBitChangeListener(OnBitChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Pads the hex digits with zeros to 16 and splits them into four groups of four; for value
     * 255, "ff" becomes "0x0000 0000 0000 00FF".
     */
    private void setHex(@NonNull String hexString) {
        hexString = String.format(Locale.ENGLISH, "%16s", hexString).toUpperCase().replace(' ', '0');
        String str = String.format(Locale.ENGLISH, "0x%4s %4s %4s %4s",
                hexString.substring(0, 4),
                hexString.substring(4, 8),
                hexString.substring(8, 12),
                hexString.substring(12, 16));
        hexTextView.setText(str);
        hexTextView.setTextColor(colorInactive);
    }

    /**
     * Pads to 24 digits and splits them into eight groups of three; a 64-bit value has at most 22
     * octal digits, so the first group starts with two zeros. For value 8, "10" becomes "0o000 000
     * 000 000 000 000 000 010".
     */
    private void setOct(@NonNull String octString) {
        octString = String.format(Locale.ENGLISH, "%24s", octString).toUpperCase().replace(' ', '0');
        String str = String.format(Locale.ENGLISH, "0o%3s %3s %3s %3s %3s %3s %3s %3s",
                octString.substring(0, 3),
                octString.substring(3, 6),
                octString.substring(6, 9),
                octString.substring(9, 12),
                octString.substring(12, 15),
                octString.substring(15, 18),
                octString.substring(18, 21),
                octString.substring(21, 24));
        octTextView.setText(str);
        octTextView.setTextColor(colorInactive);
    }

    @SuppressLint("RtlHardcoded")
    private void buildLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        int i;

        float resultBinarySize = getResources().getDimension(R.dimen.resultBinarySize);
        float resultHexSize = getResources().getDimension(R.dimen.resultHexSize);
        float resultOctSize = getResources().getDimension(R.dimen.resultOctSize);

        for (i = 0; i < binaryTextViews.length; i++) {
            TextView textView = new TextView(context, attrs);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F));
            // View i shows bit 63 - i, so its listener gets that bit number; it fits in a byte
            // since the largest is 63.
            textView.setOnClickListener(new BitClickListener((byte)(binaryTextViews.length - 1 - i)));
            textView.setIncludeFontPadding(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultBinarySize);
            binaryTextViews[i] = textView;
        }

        LinearLayout hexLayout = new LinearLayout(context, attrs);
        hexLayout.setOrientation(LinearLayout.HORIZONTAL);
        hexLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
        addView(hexLayout);
        LinearLayout octLayout = new LinearLayout(context, attrs);
        octLayout.setOrientation(LinearLayout.HORIZONTAL);
        octLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.5F));
        addView(octLayout);
        LinearLayout upperBitsLayout = new LinearLayout(context, attrs);
        upperBitsLayout.setOrientation(LinearLayout.HORIZONTAL);
        upperBitsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
        addView(upperBitsLayout);
        LinearLayout upperLabelsLayout = new LinearLayout(context, attrs);
        upperLabelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        upperLabelsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.6F));
        addView(upperLabelsLayout);
        LinearLayout lowerBitsLayout = new LinearLayout(context, attrs);
        lowerBitsLayout.setOrientation(LinearLayout.HORIZONTAL);
        lowerBitsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
        addView(lowerBitsLayout);
        LinearLayout lowerLabelsLayout = new LinearLayout(context, attrs);
        lowerLabelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        lowerLabelsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.6F));
        addView(lowerLabelsLayout);

        // Upper labels read 63, 47 and 32; lower labels read 31, 15 and 0.
        buildSub(context, attrs, upperLabelsLayout, 32);
        buildSub(context, attrs, lowerLabelsLayout, 0);

        // Replaces the TextView made in the constructor, which was never added to a layout.
        hexTextView = new TextView(context, attrs);
        hexTextView.setTypeface(Typeface.MONOSPACE);
        hexTextView.setIncludeFontPadding(false);
        hexTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        hexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultHexSize);
        hexTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        hexLayout.addView(hexTextView);

        octTextView = new TextView(context, attrs);
        octTextView.setTypeface(Typeface.MONOSPACE);
        octTextView.setIncludeFontPadding(false);
        octTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
        octTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultOctSize);
        octTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        octLayout.addView(octTextView);

        // Views 0–31 (bits 63–32) fill the upper row, with a half-weight empty view after every
        // fourth one to separate nibbles, except after the last.
        for (i = 0; i < 32; i++) {
            upperBitsLayout.addView(binaryTextViews[i]);
            if (i % 4 == 3 && i < 31) {
                TextView textView = new TextView(context, attrs);
                textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));
                upperBitsLayout.addView(textView);
            }
        }

        // i continues from 32, so views 32–63 (bits 31–0) fill the lower row with the same
        // spacing.
        for (; i < 64; i++) {
            lowerBitsLayout.addView(binaryTextViews[i]);
            if (i % 4 == 3 && i < 63) {
                TextView textView = new TextView(context, attrs);
                textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));
                lowerBitsLayout.addView(textView);
            }
        }
    }


    @SuppressLint("RtlHardcoded")
    private void buildSub(@NonNull Context context, @Nullable AttributeSet attrs, @NonNull LinearLayout parent, int offset) {
        float resultSubSize = getResources().getDimension(R.dimen.resultSubSize);

        TextView textView = new TextView(context, attrs);
        textView.setText(String.valueOf(offset + 31));
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25F));
        textView.setTextColor(colorInvalid);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultSubSize);
        textView.setIncludeFontPadding(false);
        parent.addView(textView);

        textView = new TextView(context, attrs);
        textView.setText(String.valueOf(offset + 15));
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));
        textView.setTextColor(colorInvalid);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultSubSize);
        textView.setIncludeFontPadding(false);
        parent.addView(textView);

        textView = new TextView(context, attrs);
        textView.setText(String.valueOf(offset));
        textView.setGravity(Gravity.RIGHT | Gravity.TOP);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25F));
        textView.setTextColor(colorInvalid);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultSubSize);
        textView.setIncludeFontPadding(false);
        parent.addView(textView);
    }

    /**
     * Toggles one bit when its digit view is tapped.
     */
    private class BitClickListener implements View.OnClickListener {

        private final byte position;

        BitClickListener(byte position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if(!(view instanceof TextView)) {
                return;
            }
            if (invalid) {
                return;
            }
            TextView textView = (TextView)view;
            // The digit text decides the direction: "0" sets the bit and "1" clears it, so the
            // text and value stay in step.
            switch (textView.getText().toString()){
                case "0":
                case "X":
                    textView.setText("1");
                    value |= (1L << position);
                    break;
                case "1":
                    textView.setText("0");
                    value &= ~(1L << position);
                    break;
                default:
                    break;
            }
            // Hex and octal are rebuilt from the whole value, then the listener, if set, gets the
            // new value.
            setHex(Long.toHexString(value));
            setOct(Long.toOctalString(value));
            if (listener != null) {
                listener.onBitChange(value);
            }
        }
    }

    /**
     * Receives the full 64-bit value after each tapped bit change.
     */
    interface OnBitChangeListener {

        void onBitChange(long value);

    }
}
