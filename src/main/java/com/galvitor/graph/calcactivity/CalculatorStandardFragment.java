/*
 * Binds each button of the standard calculator layout to the node type it inserts into the
 * calculator display, using a smaller key set than the scientific screen. The constructor fills an
 * id-to-NodeType table for taps and another for long presses, then hands the standard layout id to
 * the base fragment. onCreateView runs the base setup and then attaches listeners, and each
 * listener builds a node with the display's preferences and adds it. The long presses here differ
 * from the scientific screen: the left brace yields a square power, the right brace a square root
 * and the fraction key a factorial.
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

public class CalculatorStandardFragment extends CalculatorFragment {

    @NonNull
    private final SparseArray<NodeType> CLICK_ITEMS = new SparseArray<>();

    /**
     * Long-press table over a subset of the tap ids. Keys missing from it, such as the digits and
     * operators, get no long-press action.
     */
    @NonNull
    private final SparseArray<NodeType> LONG_CLICK_ITEMS;

    public CalculatorStandardFragment() {
        // Uses the STANDARD entry of LayoutType, whose orientation value is
        // SCREEN_ORIENTATION_USER, unlike the portrait value of the other entries.
        super(LayoutType.STANDARD.layoutID);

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
        CLICK_ITEMS.put(R.id.btn_power_n, NodeType.POWER_EMPTY);
        CLICK_ITEMS.put(R.id.btn_ln, NodeType.FUNCTION_LN);
        CLICK_ITEMS.put(R.id.btn_pi, NodeType.CONSTANT_PI);
        CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.BRACE_LEFT);
        CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.BRACE_RIGHT);
        CLICK_ITEMS.put(R.id.btn_fraction, NodeType.FRACTION);

        LONG_CLICK_ITEMS = new SparseArray<>();
        LONG_CLICK_ITEMS.put(R.id.btn_sin, NodeType.FUNCTION_ASIN);
        LONG_CLICK_ITEMS.put(R.id.btn_cos, NodeType.FUNCTION_ACOS);
        LONG_CLICK_ITEMS.put(R.id.btn_tan, NodeType.FUNCTION_ATAN);
        LONG_CLICK_ITEMS.put(R.id.btn_power_n, NodeType.ROOT_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_ln, NodeType.LOGARITHM_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_pi, NodeType.CONSTANT_E);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.POWER_TWO);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.ROOT_TWO);
        LONG_CLICK_ITEMS.put(R.id.btn_fraction, NodeType.SIGN_FACTORIAL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        for (int i = 0; i < CLICK_ITEMS.size(); i++) {
            final int clickID = CLICK_ITEMS.keyAt(i);
            final NodeType clickNodeType = CLICK_ITEMS.get(clickID);
            // A tap listener is bound only for an id that resolves to a view in the inflated
            // layout, so a tap id absent from that layout is skipped instead of failing.
            if (rootView.findViewById(clickID) != null) {
                rootView.findViewById(clickID).setOnClickListener(v -> {
                    // Each tap makes a new node from the preferences current at tap time, and the
                    // haptic setting is also checked on each tap.
                    calcDisplayView.addNode(clickNodeType.createNode(calcDisplayView.getPreferences()));
                    if (hapticFeedback) {
                        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                });
            }
        }
        for (int i = 0; i < LONG_CLICK_ITEMS.size(); i++) {
            final   int    clickID       = LONG_CLICK_ITEMS.keyAt(i);
            final NodeType clickNodeType = LONG_CLICK_ITEMS.get(clickID);
            // Returning true from the long-press listener consumes the event, so the tap node is
            // not inserted as well.
            rootView.findViewById(clickID).setOnLongClickListener(v -> {
                calcDisplayView.addNode(clickNodeType.createNode(calcDisplayView.getPreferences()));
                return true;
            });
        }
        return rootView;
    }
}
