/*
 * Matrix-layout calculator built on the shared fragment. The constructor maps button ids to
 * NodeType values in two tables, one for taps and one for long presses. onCreateView lets the base
 * class inflate and wire the shared buttons, then gives each mapped button a listener. The
 * listener builds a node from its type with the display's preferences and inserts it. Buttons
 * found in both tables carry a second function; for example, a long press on sin inserts asin and
 * a long press on pi inserts e.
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

public class CalculatorMatrixFragment extends CalculatorFragment {
    @NonNull
    private final SparseArray<NodeType> CLICK_ITEMS, LONG_CLICK_ITEMS;

    public CalculatorMatrixFragment() {
        // The matrix layout id is passed to the base constructor, which inflates it in
        // onCreateView.
        super(LayoutType.MATRIX.layoutID);

        CLICK_ITEMS = new SparseArray<>();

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

        // The x button inserts a variable node.
        CLICK_ITEMS.put(R.id.btn_x, NodeType.VARIABLE);

        CLICK_ITEMS.put(R.id.btn_percentage, NodeType.SIGN_PERCENTAGE);
        CLICK_ITEMS.put(R.id.btn_addition, NodeType.SIGN_PLUS);
        CLICK_ITEMS.put(R.id.btn_substraction, NodeType.SIGN_MINUS);
        CLICK_ITEMS.put(R.id.btn_multiplication, NodeType.SIGN_MULTIPLICATION);
        CLICK_ITEMS.put(R.id.btn_division, NodeType.SIGN_DIVISION);

        CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.BRACE_LEFT);
        CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.BRACE_RIGHT);
        CLICK_ITEMS.put(R.id.btn_fraction, NodeType.FRACTION);
        CLICK_ITEMS.put(R.id.btn_sin, NodeType.FUNCTION_SIN);
        CLICK_ITEMS.put(R.id.btn_cos, NodeType.FUNCTION_COS);
        CLICK_ITEMS.put(R.id.btn_tan, NodeType.FUNCTION_TAN);
        CLICK_ITEMS.put(R.id.btn_power_n, NodeType.POWER_EMPTY);
        CLICK_ITEMS.put(R.id.btn_ln, NodeType.FUNCTION_LN);
        CLICK_ITEMS.put(R.id.btn_pi, NodeType.CONSTANT_PI);

        // Matrix functions; their long presses, set below, give powers, roots, a binary logarithm
        // and an inverse power instead.
        CLICK_ITEMS.put(R.id.btn_determinant, NodeType.FUNCTION_DET);
        CLICK_ITEMS.put(R.id.btn_trace, NodeType.FUNCTION_TRACE);

        CLICK_ITEMS.put(R.id.btn_transpose, NodeType.TRANSPOSE);
        CLICK_ITEMS.put(R.id.btn_adjugate, NodeType.FUNCTION_ADJUGATE);
        CLICK_ITEMS.put(R.id.btn_rank, NodeType.FUNCTION_RANK);
        CLICK_ITEMS.put(R.id.btn_gauss, NodeType.FUNCTION_GAUSS);

        // Every key here is also a key in CLICK_ITEMS, so these buttons do one thing on tap and
        // another on long press.
        LONG_CLICK_ITEMS = new SparseArray<>();

        LONG_CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.FUNCTION_ABS);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.SIGN_FACTORIAL);
        LONG_CLICK_ITEMS.put(R.id.btn_fraction, NodeType.NUMBER_IMAGINARY);
        LONG_CLICK_ITEMS.put(R.id.btn_sin, NodeType.FUNCTION_ASIN);
        LONG_CLICK_ITEMS.put(R.id.btn_cos, NodeType.FUNCTION_ACOS);
        LONG_CLICK_ITEMS.put(R.id.btn_tan, NodeType.FUNCTION_ATAN);
        LONG_CLICK_ITEMS.put(R.id.btn_power_n, NodeType.ROOT_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_ln, NodeType.LOGARITHM_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_pi, NodeType.CONSTANT_E);

        LONG_CLICK_ITEMS.put(R.id.btn_determinant, NodeType.POWER_TWO);
        LONG_CLICK_ITEMS.put(R.id.btn_trace, NodeType.POWER_THREE);

        LONG_CLICK_ITEMS.put(R.id.btn_transpose, NodeType.ROOT_TWO);
        LONG_CLICK_ITEMS.put(R.id.btn_adjugate, NodeType.ROOT_THREE);
        LONG_CLICK_ITEMS.put(R.id.btn_rank, NodeType.LOGARITHM_BINARY);
        LONG_CLICK_ITEMS.put(R.id.btn_gauss, NodeType.POWER_INV);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Must come first: it inflates the layout and assigns rootView and calcDisplayView, which
        // the loops below use. The returned view is the one held in rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        for (int i = 0; i < CLICK_ITEMS.size(); i++) {
            final int index = CLICK_ITEMS.keyAt(i);
            final NodeType type = CLICK_ITEMS.get(index);
            rootView.findViewById(index).setOnClickListener((view) -> {
                // A new node is created on every tap from the display's current preferences, so
                // each insertion is a separate node.
                calcDisplayView.addNode(type.createNode(calcDisplayView.getPreferences()));
                if (hapticFeedback)
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        }
        for (int i = 0; i < LONG_CLICK_ITEMS.size(); i++) {
            final int index = LONG_CLICK_ITEMS.keyAt(i);
            final NodeType type = LONG_CLICK_ITEMS.get(index);
            // Returning true consumes the long press, so the tap insertion does not also happen.
            rootView.findViewById(index).setOnLongClickListener((view) -> {
                calcDisplayView.addNode(type.createNode(calcDisplayView.getPreferences()));
                return true;
            });
        }

        return rootView;
    }
}
