/*
 * Programmer-layout calculator with hex digits, bitwise operators and number bases. It maps button
 * ids to NodeType values for taps and long presses and inserts the matching node into the display,
 * just as the matrix screen does. It also keeps a binary bit view in sync in both directions.
 * Toggling a bit shows the chosen integer as the result. Each non-graph result from the display
 * writes its bits back, or marks the bit view invalid when Utils.getBits returns null.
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
import com.galvitor.graph.complexmath.Utils;
import com.galvitor.graph.nodes.NodeType;
import com.telbevan.BaseNumber;

public class CalculatorProgrammerFragment extends CalculatorFragment {
    @NonNull
    private final SparseArray<NodeType> CLICK_ITEMS, LONG_CLICK_ITEMS;

    public CalculatorProgrammerFragment() {
        // The base class compares this id with the programmer layout id to turn on programmer
        // formatting for results.
        super(LayoutType.PROGRAMMER.layoutID);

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
        // Hex digits A to F.
        CLICK_ITEMS.put(R.id.btn_a, NodeType.NUMBER_A);
        CLICK_ITEMS.put(R.id.btn_b, NodeType.NUMBER_B);
        CLICK_ITEMS.put(R.id.btn_c, NodeType.NUMBER_C);
        CLICK_ITEMS.put(R.id.btn_d, NodeType.NUMBER_D);
        CLICK_ITEMS.put(R.id.btn_e, NodeType.NUMBER_E);
        CLICK_ITEMS.put(R.id.btn_f, NodeType.NUMBER_F);

        CLICK_ITEMS.put(R.id.btn_percentage, NodeType.SIGN_PERCENTAGE);
        CLICK_ITEMS.put(R.id.btn_addition, NodeType.SIGN_PLUS);
        CLICK_ITEMS.put(R.id.btn_substraction, NodeType.SIGN_MINUS);
        CLICK_ITEMS.put(R.id.btn_multiplication, NodeType.SIGN_MULTIPLICATION);
        CLICK_ITEMS.put(R.id.btn_division, NodeType.SIGN_DIVISION);

        // Bitwise and shift operators; AND, OR and XOR switch to binary, octal and hex base nodes
        // on long press.
        CLICK_ITEMS.put(R.id.btn_and, NodeType.SIGN_AND);
        CLICK_ITEMS.put(R.id.btn_or, NodeType.SIGN_OR);
        CLICK_ITEMS.put(R.id.btn_xor, NodeType.SIGN_XOR);
        CLICK_ITEMS.put(R.id.btn_shl, NodeType.SIGN_SHL);
        CLICK_ITEMS.put(R.id.btn_shr, NodeType.SIGN_SHR);

        CLICK_ITEMS.put(R.id.btn_power_n, NodeType.POWER_EMPTY);
        CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.BRACE_LEFT);
        CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.BRACE_RIGHT);
        CLICK_ITEMS.put(R.id.btn_fraction, NodeType.FRACTION);

        // Long-press alternates; every key here also has a tap entry in CLICK_ITEMS.
        LONG_CLICK_ITEMS = new SparseArray<>();

        LONG_CLICK_ITEMS.put(R.id.btn_power_n, NodeType.ROOT_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_shl, NodeType.LOGARITHM_EMPTY);
        LONG_CLICK_ITEMS.put(R.id.btn_shr, NodeType.FUNCTION_LN);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_left, NodeType.FUNCTION_ABS);
        LONG_CLICK_ITEMS.put(R.id.btn_brace_right, NodeType.SIGN_FACTORIAL);
        LONG_CLICK_ITEMS.put(R.id.btn_fraction, NodeType.SIGN_NOT);

        LONG_CLICK_ITEMS.put(R.id.btn_and, NodeType.BASE_BIN);
        LONG_CLICK_ITEMS.put(R.id.btn_or, NodeType.BASE_OCT);
        LONG_CLICK_ITEMS.put(R.id.btn_xor, NodeType.BASE_HEX);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Must run first so that rootView and calcDisplayView are assigned before the loops and
        // binaryView lookup use them.
        super.onCreateView(inflater, container, savedInstanceState);

        for (int i = 0; i < CLICK_ITEMS.size(); i++) {
            final int index = CLICK_ITEMS.keyAt(i);
            final NodeType type = CLICK_ITEMS.get(index);
            rootView.findViewById(index).setOnClickListener((view) -> {
                calcDisplayView.addNode(type.createNode(calcDisplayView.getPreferences()));
                if (hapticFeedback)
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        }
        for (int i = 0; i < LONG_CLICK_ITEMS.size(); i++) {
            final int index = LONG_CLICK_ITEMS.keyAt(i);
            final NodeType type = LONG_CLICK_ITEMS.get(index);
            rootView.findViewById(index).setOnLongClickListener((view) -> {
                calcDisplayView.addNode(type.createNode(calcDisplayView.getPreferences()));
                return true;
            });
        }

        final ProgrammerView binaryView = rootView.findViewById(R.id.binaryView);
        // A bit change turns the bit pattern's value into an integer, shows it in programmer
        // format and passes it to BaseNumber.put. Only the result view is updated; the expression
        // and answer history are left as they are.
        binaryView.setOnBitChangeListener(value -> {
            final BaseNumber result = BaseNumber.getInteger(value);
            displayResult(rootView.findViewById(R.id.resultTextView), result, true);
            BaseNumber.put(result);
        });
        calcDisplayView.addOnResultChangeListener((number, overwrite, graph) -> {
            // Graph results leave the bit view as it is.
            if (!graph) {
                String bits = Utils.getBits(number);
                if (bits != null)
                    binaryView.setBits(bits);
                else
                    binaryView.setInvalid();
            }
        });
        // The base class computed its first result before this listener existed, so this second
        // call fills the bit view at creation.
        calcDisplayView.result(false);

        return rootView;
    }
}
