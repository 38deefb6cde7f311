/*
 * Binds each button of the scientific calculator layout to the kind of node it inserts into the
 * calculator display. The constructor fills two tables that map a button id to a NodeType, one for
 * taps and one for long presses, and passes the scientific layout id up to the base fragment.
 * onCreateView first runs the base setup, then walks both tables and attaches a listener to each
 * button id. Every press asks its NodeType for a new node built with the display's current
 * preferences and adds that node to the display. The trigonometric and hyperbolic keys insert
 * their inverse on long press, so sin gives asin.
 */
package com.galvitor.graph.calcactivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvitor.graph.R;
import com.galvitor.graph.nodes.NodeType;

public class CalculatorScientificFragment extends CalculatorFragment {

    /**
     * Tap table from layout button id to the NodeType inserted on a tap. It is keyed by resource
     * id, so putting the same id twice keeps only the later entry.
     */
    @NonNull
    private final SparseArray<NodeType> CLICK_ITEMS = new SparseArray<>();

    /**
     * Long-press table that reuses ids already in the tap table, so one key offers two node types.
     * For example, btn_pi taps to CONSTANT_PI and long-presses to CONSTANT_E.
     */
    @NonNull
    private final SparseArray<NodeType> LONG_CLICK_ITEMS;

    public CalculatorScientificFragment() {
        // The layout comes from the SCIENTIFIC entry of LayoutType, so that enum and this fragment
        // must agree on which layout holds these button ids.
        super(LayoutType.SCIENTIFIC.layoutID);

        CLICK_ITEMS.put(R.id.btn_0, NodeType.NUMBER_0);
        CLICK_ITEMS.put(R.id.btn_1, NodeType.NUMBER_1);
        CLICK_ITEMS.put(R.id.btn_2, NodeType.NUMBER_2);
        CLICK_ITEMS.put(R.id.btn_3, NodeType.NUMBER_3);
        CLICK_ITEMS.put(R.id.btn_4, NodeType.NUMBER_4);
        CLICK_ITEMS.put(R.id.btn_5, NodeType.NUMBER_5);
        CLICK_ITEMS.put(R.id.btn_6, NodeType.NUMBER_6);
        CLICK_ITEMS.put(R.id.btn_7, NodeType.NUMBER_7);
        CLICK_ITEMS.put(R.id.btn_8, NodeType.NUMBER_8);
        CLICK_ITEMS.put(R.id.btn_9, NodeType.NUMBER_9);
        CLICK_ITEMS.put(R.id.btn_dot, NodeType.NUMBER_DOT);
        CLICK_ITEMS.put(R.id.btn_x, NodeType.VARIABLE);
        CLICK_ITEMS.put(R.id.btn_percentage, NodeType.SIGN_PERCENTAGE);
        CLICK_ITEMS.put(R.id.btn_addition, NodeType.SIGN_PLUS);
        CLICK_ITEMS.put(R.id.btn_substraction, NodeType.SIGN_MINUS);
        CLICK_ITEMS.put(R.id.btn_multiplication, NodeType.SIGN_MULTIPLICATION);
        CLICK_ITEMS.put(R.id.btn_division, NodeType.SIGN_DIVISION);
        CLICK_ITEMS.put(R.id.btn_sin, NodeType.FUNCTION_SIN);
        CLICK_ITEMS.put(R.id.btn_cos, NodeType.FUNCTION_COS);
        CLICK_ITEMS.put(R.id.btn_tan, NodeType.FUNCTION_TAN);
        CLICK_ITEMS.put(R.id.btn_cot, NodeType.FUNCTION_COT);
        CLICK_ITEMS.put(R.id.btn_sec, NodeType.FUNCTION_SEC);
        CLICK_ITEMS.put(R.id.btn_csc, NodeType.FUNCTION_CSC);
        CLICK_ITEMS.put(R.id.btn_sinh, NodeType.FUNCTION_SINH);
        CLICK_ITEMS.put(R.id.btn_cosh, NodeType.FUNCTION_COSH);
        CLICK_ITEMS.put(R.id.btn_tanh, NodeType.FUNCTION_TANH);
        CLICK_ITEMS.put(R.id.btn_coth, NodeType.FUNCTION_COTH);
        CLICK_ITEMS.put(R.id.btn_sech, NodeType.FUNCTION_SECH);
        CLICK_ITEMS.put(R.id.btn_csch, NodeType.FUNCTION_CSCH);
        CLICK_ITEMS.put(R.id.btn_power_2, NodeType.POWER_TWO);
        CLICK_ITEMS.put(R.id.btn_power_3, NodeType.POWER_THREE);
        CLICK_ITEMS.put(R.id.btn_power_n, NodeType.POWER_EMPTY);
        CLICK_ITEMS.put(R.id.btn_log_10, NodeType.LOGARITHM_DECIMAL);
        CLICK_ITEMS.put(R.id.btn_ln, NodeType.FUNCTION_LN);
        CLICK_ITEMS.put(R.id.btn_pi, NodeType.CONSTANT_PI);
        CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.BRACE_LEFT);
        CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.BRACE_RIGHT);
        CLICK_ITEMS.put(R.id.btn_fraction, NodeType.FRACTION);

        // Long presses on the keys that are not trigonometric pair each key with a related form:
        // powers with roots, the braces with absolute value and factorial, and the fraction key
        // with the imaginary unit.
        LONG_CLICK_ITEMS = new SparseArray<>();
        LONG_CLICK_ITEMS.put(R.id.btn_sin, NodeType.FUNCTION_ASIN);
        LONG_CLICK_ITEMS.put(R.id.btn_cos, NodeType.FUNCTION_ACOS);
        LONG_CLICK_ITEMS.put(R.id.btn_tan, NodeType.FUNCTION_ATAN);
        LONG_CLICK_ITEMS.put(R.id.btn_cot, NodeType.FUNCTION_ACOT);
        LONG_CLICK_ITEMS.put(R.id.btn_sec, NodeType.FUNCTION_ASEC);
        LONG_CLICK_ITEMS.put(R.id.btn_csc, NodeType.FUNCTION_ACSC);
        LONG_CLICK_ITEMS.put(R.id.btn_sinh, NodeType.FUNCTION_ASINH);
        LONG_CLICK_ITEMS.put(R.id.btn_cosh, NodeType.FUNCTION_ACOSH);
        LONG_CLICK_ITEMS.put(R.id.btn_tanh, NodeType.FUNCTION_ATANH);
        LONG_CLICK_ITEMS.put(R.id.btn_coth, NodeType.FUNCTION_ACOTH);
        LONG_CLICK_ITEMS.put(R.id.btn_sech, NodeType.FUNCTION_ASECH);
        LONG_CLICK_ITEMS.put(R.id.btn_csch, NodeType.FUNCTION_ACSCH);
        LONG_CLICK_ITEMS.put(R.id.btn_power_2, NodeType.ROOT_TWO);
        LONG_CLICK_ITEMS.put(R.id.btn_power_3, NodeType.ROOT_THREE);
        LONG_CLICK_ITEMS.put(R.id.btn_power_n, NodeType.ROOT_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_log_10, NodeType.LOGARITHM_BINARY);
        LONG_CLICK_ITEMS.put(R.id.btn_ln, NodeType.LOGARITHM_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_pi, NodeType.CONSTANT_E);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.FUNCTION_ABS);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.SIGN_FACTORIAL);
        LONG_CLICK_ITEMS.put(R.id.btn_fraction, NodeType.NUMBER_IMAGINARY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call runs first, and the loops below then look every button up in the inherited
        // rootView. findViewById returns null for an id absent from that layout, so every id in
        // both tables has to exist in the scientific layout.
        super.onCreateView(inflater, container, savedInstanceState);
        for (int i = 0; i < CLICK_ITEMS.size(); i++) {
            // keyAt walks the SparseArray in ascending id order. The id and its NodeType are
            // copied into finals so that each lambda captures its own pair rather than the loop
            // index.
            final int    clickID       = CLICK_ITEMS.keyAt(i);
            final NodeType clickNodeType = CLICK_ITEMS.get(clickID);
            rootView.findViewById(clickID).setOnClickListener(v -> {
                // A fresh node is created on every press from the display's preferences at that
                // moment, so a preference change affects later presses without rebinding.
                calcDisplayView.addNode(clickNodeType.createNode(calcDisplayView.getPreferences()));
                // hapticFeedback is read when the tap happens, not when the listener is bound.
                if (hapticFeedback) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            });
        }
        for (int i = 0; i < LONG_CLICK_ITEMS.size(); i++) {
            final   int    clickID       = LONG_CLICK_ITEMS.keyAt(i);
            final NodeType clickNodeType = LONG_CLICK_ITEMS.get(clickID);
            rootView.findViewById(clickID).setOnLongClickListener(v -> {
                calcDisplayView.addNode(clickNodeType.createNode(calcDisplayView.getPreferences()));
                // Returning true marks the long press as consumed, so Android does not also
                // deliver the ordinary click and insert the tap node as well.
                return true;
            });
        }
        return rootView;
    }
}
