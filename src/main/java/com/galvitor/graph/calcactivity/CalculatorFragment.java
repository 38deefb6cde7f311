/*
 * Abstract base for the calculator screens: a subclass passes in a layout id, and the constructor
 * fills three tables that map view ids to actions, one each for action-bar buttons, taps and long
 * presses. onCreateView inflates the layout, builds the answer history, the memory and their
 * adapters, binds every table entry to its view and wires the display's result listener. The
 * actions read calcDisplayView and rootView when they run, so they only work after onCreateView.
 * The angle unit is restored from shared preferences in onResume and written in onPause, after the
 * answers and memory are saved.
 */
package com.galvitor.graph.calcactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galvitor.graph.R;
import com.galvitor.graph.complexmath.Utils;
import com.galvitor.graph.graphactivity.GraphActivity;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.utils.OnSelectListener;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;
import com.telbevan.NumberType;

@SuppressWarnings("WeakerAccess")
abstract class CalculatorFragment extends Fragment {
    /**
     * Preferences file and key for the angle unit, which is stored as the AngleType constant name.
     */
    private static final String SHARED_PREFERENCES = "calculator_fragment";
    private static final String PREF_ANGLE = "angle";
    /**
     * Filled in the constructor, but each action reads calcDisplayView only when run, so none may
     * run before onCreateView assigns it.
     */
    @NonNull
    private final SparseArray<Runnable> RUN_ACTIONBAR;
    @NonNull
    private final SparseArray<Runnable> RUN_BUTTON;
    @NonNull
    private final SparseArray<Runnable> RUN_BUTTON_LONG;
    @LayoutRes
    private final int layoutID;
    CalcDisplayView calcDisplayView;
    View rootView;
    @Nullable
    private Answer answer;
    @Nullable
    private AnswerAdapter answerAdapter;
    @Nullable
    private Memory memory;
    @Nullable
    private MemoryAdapter memoryAdapter;

    /**
     * Largest text size for the result view, in pixels, read from the resultTextSize dimension in
     * onCreateView.
     */
    private int maxSize;

    private boolean autoBraces = true;
    private boolean engineeringNotation;
    boolean hapticFeedback = false;
    /**
     * Digit count passed to Utils.display; it starts at the digits of DP9.
     */
    private byte accuracy;
    @NonNull
    private AngleType angleType;

    CalculatorFragment(@LayoutRes int layoutID) {
        super();
        this.layoutID = layoutID;
        engineeringNotation = false;
        accuracy = AccuracyType.DP9.digits;
        angleType = AngleType.RAD;

        RUN_ACTIONBAR = new SparseArray<>();
        RUN_ACTIONBAR.append(R.id.btn_select_all, () -> calcDisplayView.select());
        RUN_ACTIONBAR.put(R.id.btn_cut, () -> calcDisplayView.cut());
        RUN_ACTIONBAR.put(R.id.btn_copy, () -> calcDisplayView.copy());
        RUN_ACTIONBAR.put(R.id.btn_paste, () -> calcDisplayView.paste());
        RUN_ACTIONBAR.put(R.id.btn_undo, () -> calcDisplayView.undo());
        RUN_ACTIONBAR.put(R.id.btn_redo, () -> calcDisplayView.redo());
        RUN_ACTIONBAR.put(R.id.btn_clear, () -> calcDisplayView.clear());
        RUN_ACTIONBAR.put(R.id.btn_remove, () -> calcDisplayView.remove());
        RUN_ACTIONBAR.put(R.id.btn_result, () -> calcDisplayView.result(true));

        RUN_BUTTON = new SparseArray<>();
        RUN_BUTTON.put(R.id.btn_memory, () -> {
            // Before onCreateView has built memory and its adapter, a tap does nothing. The toast
            // and list refresh happen only when add reports true.
            if (memory == null || memoryAdapter == null)
                return;
            final Node node = calcDisplayView.getTree();
            if (memory.add(node)) {
                memoryAdapter.notifyDataSetChanged();
                Context context = getContext();
                if (context != null)
                    Toast.makeText(context, getString(R.string.memory_added), Toast.LENGTH_SHORT).show();
            }
        });
        RUN_BUTTON.put(R.id.btn_ans, () -> {
            // Inserts the last answer into the display; answer exists only once onCreateView has
            // run.
            assert answer != null;
            answer.putLast(calcDisplayView);
        });
        // Cycles DEG to RAD to GRAD and back to DEG; for example, a tap while in RAD gives GRAD.
        // The new unit goes to both the display and the angle button's label.
        RUN_BUTTON.put(R.id.btn_drg, () -> {
            switch (angleType) {
                case DEG:
                    angleType = AngleType.RAD;
                    break;
                case RAD:
                    angleType = AngleType.GRAD;
                    break;
                case GRAD:
                    angleType = AngleType.DEG;
                    break;
                default:
                    throw new IllegalStateException();
            }
            calcDisplayView.setAngleType(angleType);
            ((Button) rootView.findViewById(R.id.angle)).setText(angleType.name());
        });

        RUN_BUTTON_LONG = new SparseArray<>();
        RUN_BUTTON_LONG.put(R.id.btn_memory, () -> {
            // Opens a dialog listing stored trees; choosing one inserts it into the display and
            // closes the dialog. It throws if pressed before onCreateView has built the adapter.
            if (memoryAdapter == null) throw new IllegalStateException();
            final Context context = getContext();
            if (context == null) return;
            final MemoryDialog dialog = new MemoryDialog(context);
            dialog.setTitle(getString(R.string.dialog_title_memory));
            dialog.setAdapter(memoryAdapter, (parent, view, position, id) -> {
                final Node node = memoryAdapter.getItem(position);
                if (node != null)
                    calcDisplayView.addTree(node);
                dialog.dismiss();
            });
            dialog.show();
        });
        RUN_BUTTON_LONG.put(R.id.btn_ans, () -> {
            // Same pattern for the answer history, shown through an AlertDialog list backed by
            // answerAdapter.
            if (answerAdapter == null) throw new IllegalStateException();
            final Context context = getContext();
            if (context == null) return;
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.dialog_title_answer));
            builder.setAdapter(answerAdapter, (dialog, which) -> {
                final Node node = answerAdapter.getItem(which);
                if (node != null)
                    calcDisplayView.addTree(node);
            });
            builder.show();
        });
        RUN_BUTTON_LONG.put(R.id.btn_drg, () -> {
            final Context context = getContext();
            if (context == null) return;
            new MatrixResolutionDialog(context, calcDisplayView).show();
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final Context context = getContext();
        // With no attached context, no view is built and null is returned.
        if (context == null) return null;

        rootView = inflater.inflate(layoutID, container, false);
        calcDisplayView = rootView.findViewById(R.id.display);
        // Applies brace and angle settings that may have been set before the view existed.
        calcDisplayView.setAutoBraces(autoBraces);
        calcDisplayView.setAngleType(angleType);
        ((Button) rootView.findViewById(R.id.angle)).setText(angleType.name());

        // Answer and memory are created again on each onCreateView, so their adapters always point
        // at the current display.
        answer = new Answer(context);
        memory = new Memory(context);
        answerAdapter = new AnswerAdapter(answer, calcDisplayView, context);
        memoryAdapter = new MemoryAdapter(memory, calcDisplayView, context);

        // getDimension already converts the dimension to pixels, matching the pixel unit used in
        // displayResult.
        maxSize = (int) context.getResources().getDimension(R.dimen.resultTextSize);

        // The key and runnable are copied into finals on each pass, so each listener runs its own
        // action and then gives haptic feedback if enabled.
        for (int i = 0; i < RUN_ACTIONBAR.size(); i++) {
            final int index = RUN_ACTIONBAR.keyAt(i);
            final Runnable run = RUN_ACTIONBAR.get(index);
            rootView.findViewById(index).setOnClickListener((view) -> {
                run.run();
                if (hapticFeedback)
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        }
        for (int i = 0; i < RUN_BUTTON.size(); i++) {
            final int index = RUN_BUTTON.keyAt(i);
            final Runnable run = RUN_BUTTON.get(index);
            rootView.findViewById(index).setOnClickListener((view) -> {
                run.run();
                if (hapticFeedback)
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            });
        }
        for (int i = 0; i < RUN_BUTTON_LONG.size(); i++) {
            final int index = RUN_BUTTON_LONG.keyAt(i);
            final Runnable run = RUN_BUTTON_LONG.get(index);
            // Returning true consumes the long press, so the ordinary click action on the same
            // button does not also fire.
            rootView.findViewById(index).setOnLongClickListener((view) -> {
                run.run();
                return true;
            });
        }

        // Lights up the select-all button while the display holds a selection and clears it when
        // the selection ends.
        final View btn_select = rootView.findViewById(R.id.btn_select_all);
        calcDisplayView.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelect() {
                btn_select.setActivated(true);
            }

            @Override
            public void onDeselect() {
                btn_select.setActivated(false);
            }
        });
        calcDisplayView.addOnResultChangeListener((number, overwrite, graph) -> {
            Context con = getContext();
            if (con == null) return;
            // A graph result opens GraphActivity with the expression and angle unit, then finishes
            // the host activity. Every other result is shown, added to the answer history and,
            // when overwrite is set and the result is a matrix, also shown in a dialog.
            if (graph && overwrite) {
                final Activity activity = getActivity();
                final Intent intent = new Intent(con, GraphActivity.class);
                intent.putExtra(CalcActivity.INTENT_EXPRESSION, calcDisplayView.getExpression());
                intent.putExtra(CalcActivity.INTENT_ANGLE, angleType);
                startActivity(intent);
                if (activity != null)
                    activity.finish();
            } else {
                // Programmer formatting is chosen by comparing this fragment's layout id with the
                // programmer layout's id.
                displayResult(rootView.findViewById(R.id.resultTextView), number, layoutID == LayoutType.PROGRAMMER.layoutID);
                assert answer != null;
                answer.add(number);
                if (overwrite && number.getType() == NumberType.MATRIX)
                    new MatrixResultDialog(con, number).show();
            }
        });
        // Computes an initial result so the result view is filled at creation. With overwrite
        // false, the graph branch is never taken and no matrix dialog opens.
        calcDisplayView.result(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved angle unit each time the fragment returns to the foreground.
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The asserts rely on onCreateView having built answer and memory before the first pause.
        assert answer != null;
        answer.save();
        assert memory != null;
        memory.save();
        save();
    }

    /**
     * Recomputing with result(false) redraws the current result in the new notation; before the
     * view exists, only the field changes.
     */
    void setEngineeringNotation(final boolean engineeringNotation) {
        this.engineeringNotation = engineeringNotation;
        if (calcDisplayView != null)
            calcDisplayView.result(false);
    }

    void setHapticFeedback(boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    /**
     * Like setEngineeringNotation, redraws with the new digit count once the display exists.
     */
    void setAccuracy(byte accuracy) {
        this.accuracy = accuracy;
        if (calcDisplayView != null)
            calcDisplayView.result(false);
    }

    void setAutoCloseBraces(final boolean autoBraces) {
        this.autoBraces = autoBraces;
        if (calcDisplayView != null)
            calcDisplayView.setAutoBraces(autoBraces);
    }

    @SuppressWarnings("deprecation")
    void displayResult(@NonNull final TextView textView, @NonNull final BaseNumber result, boolean programmer) {
        // From API N on, the two-argument fromHtml is used with flags 0; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(Utils.display(result, accuracy, engineeringNotation, programmer)));
        } else {
            textView.setText(Html.fromHtml(Utils.display(result, accuracy, engineeringNotation, programmer), 0));
        }
        // Auto-size steps 1 pixel at a time from 1 up to maxSize, which getDimension gives in pixels.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, maxSize, 1, TypedValue.COMPLEX_UNIT_PX);
    }

    private void load() {
        final Context context = getContext();
        if (context == null) return;

        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES,
                Context.MODE_PRIVATE
        );
        // Falls back to RAD when nothing is stored. valueOf throws if the stored text is not an
        // AngleType name.
        angleType = AngleType.valueOf(preferences.getString(PREF_ANGLE, AngleType.RAD.name()));

        // On the first resume after onCreateView this updates the display and the label; without a
        // view, only the field is set.
        if (calcDisplayView != null) {
            calcDisplayView.setAngleType(angleType);
            ((Button) rootView.findViewById(R.id.angle)).setText(angleType.name());
        }
    }

    private void save() {
        final Context context = getContext();
        if (context == null) return;

        SharedPreferences preferences = context.getSharedPreferences(
                SHARED_PREFERENCES,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_ANGLE, angleType.name());
        // apply writes the change in the background without blocking the pause.
        editor.apply();
    }
}
