/*
 * Drives the calculator activity under Robolectric and checks what the result line shows. Keys are
 * pressed by their view id names, and a "long:" prefix makes a press a long press. Each test
 * launches the activity through Screens. Several tests stop the activity and launch it again to
 * see what is restored. settings() opens the same preferences file the activity uses, so a test
 * can pick a keypad layout before start and read back saved values after stop.
 */
package com.galvitor.graph.calcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvitor.graph.R;
import com.galvitor.graph.stubs.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

    private static Screens<CalcActivity> start() {
        return Screens.start(CalcActivity.class);
    }

    /**
     * Opens the file named by CalcActivity.SHARED_PREFERENCES in private mode, the file the
     * activity itself reads and writes.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(CalcActivity.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void startsOnTheStandardLayoutWithZero() {
        final Screens<CalcActivity> app = start();
        // A fresh launch uses the standard layout, shows 0 and uses radians.
        assertTrue(((RadioButton) app.view("nav_layout_standard")).isChecked());
        assertEquals("0", app.result());
        assertEquals("RAD", ((TextView) app.view("angle")).getText().toString());
    }

    @Test
    public void resultShowsOnEquals() {
        final Screens<CalcActivity> app = start();
        // The result stays 0 until equals is pressed, so typing alone does not evaluate.
        app.press("btn_2", "btn_addition", "btn_3", "btn_multiplication", "btn_4");
        assertEquals("0", app.result());
        app.press("btn_result");
        // 14 rather than 20 shows that multiplication binds tighter than addition: 2 + 3×4 = 14.
        assertEquals("14", app.result());
        app.press("btn_clear", "btn_1", "btn_division", "btn_4", "btn_result");
        assertEquals("0.25", app.result());
        // The braces group the sum before the power: (2+3)² = 25.
        app.press("btn_clear", "btn_brace_left", "btn_2", "btn_addition", "btn_3", "btn_brace_right", "btn_power_n", "btn_2", "btn_result");
        assertEquals("25", app.result());
    }

    @Test
    public void longPressGivesTheSecondNode() {
        final Screens<CalcActivity> app = start();
        // Long presses reach each key's second function. The results are 3 from 9, 120 from 5, and
        // e from the pi key.
        app.press("long:btn_brace_right", "btn_9", "btn_result");
        assertEquals("3", app.result());
        app.press("btn_clear", "btn_5", "long:btn_fraction", "btn_result");
        assertEquals("120", app.result());
        app.press("btn_clear", "long:btn_pi", "btn_result");
        assertEquals("e", app.result());
    }

    @Test
    public void editing() {
        final Screens<CalcActivity> app = start();
        app.press("btn_1", "btn_2", "btn_remove", "btn_result");
        assertEquals("1", app.result());
        // Undo brings back the removed 2, and redo removes it again.
        app.press("btn_undo", "btn_result");
        assertEquals("12", app.result());
        app.press("btn_redo", "btn_result");
        assertEquals("1", app.result());
        app.press("btn_clear");
        assertEquals("0", app.result());

        app.press("btn_1", "btn_2", "btn_select_all");
        // A drag over the whole display extends the selection that select-all started.
        app.touch(0, 0, app.display().getWidth(), app.display().getHeight());
        app.press("btn_copy", "btn_paste", "btn_result");
        // Paste inserts the copied 12 beside the original rather than replacing it. The result
        // 1212 is shown with digits grouped in threes by a space.
        assertEquals("1 212", app.result());
        app.press("btn_select_all");
        app.touch(0, 0, app.display().getWidth(), app.display().getHeight());
        app.press("btn_cut", "btn_result");
        assertEquals("0", app.result());
    }

    @Test
    public void tapPlacesTheCursor() {
        final Screens<CalcActivity> app = start();
        app.press("btn_1", "btn_addition", "btn_2");
        // A tap at x = 1, halfway down, puts the cursor before the 1. The 5 then makes 51+2 = 53.
        app.touch(1, app.display().getHeight() / 2f, 1, app.display().getHeight() / 2f);
        app.press("btn_5", "btn_result");
        assertEquals("53", app.result());
    }

    @Test
    public void angleUnitCyclesAndIsKept() {
        Screens<CalcActivity> app = start();
        // It takes two presses to move from RAD to DEG, so the cycle has at least one unit between
        // them.
        app.press("btn_drg", "btn_drg");
        assertEquals("DEG", ((TextView) app.view("angle")).getText().toString());
        // sin 90 in degrees is 1.
        app.press("btn_sin", "btn_9", "btn_0", "btn_result");
        assertEquals("1", app.result());
        app.stop();

        app = start();
        assertEquals("DEG", ((TextView) app.view("angle")).getText().toString());
        // After the restart both the angle unit and the expression are restored, and the result is
        // shown again as 1.
        assertEquals("1", app.result());
        app.press("btn_drg");
        assertEquals("RAD", ((TextView) app.view("angle")).getText().toString());
        // Switching the unit re-evaluates the kept expression: sin of 90 radians is 0.893 996 664.
        assertEquals("0.893 996 664", app.result());
    }

    @Test
    public void scientificKeys() {
        // commit writes the layout before start, so the activity opens on the scientific keypad.
        settings().edit().putString("layout", "SCIENTIFIC").commit();
        final Screens<CalcActivity> app = start();
        app.press("btn_3", "btn_power_2", "btn_result");
        assertEquals("9", app.result());
        // The long press gives 27 → 3, log 100 is 2, and cosh 0 is 1.
        app.press("btn_clear", "long:btn_power_3", "btn_2", "btn_7", "btn_result");
        assertEquals("3", app.result());
        app.press("btn_clear", "btn_log_10", "btn_1", "btn_0", "btn_0", "btn_result");
        assertEquals("2", app.result());
        app.press("btn_clear", "btn_cosh", "btn_0", "btn_result");
        assertEquals("1", app.result());
        // The second functions of the brace keys give 5 from -5 and 24 from 4.
        app.press("btn_clear", "long:btn_brace_left", "btn_substraction", "btn_5", "btn_result");
        assertEquals("5", app.result());
        app.press("btn_clear", "btn_4", "long:btn_brace_right", "btn_result");
        assertEquals("24", app.result());
        app.press("btn_clear", "btn_2", "long:btn_fraction", "btn_result");
        assertEquals("2i", app.result());
    }

    @Test
    public void programmerKeysAndBitPanel() {
        settings().edit().putString("layout", "PROGRAMMER").commit();
        final Screens<CalcActivity> app = start();
        // The expected 6 matches 15 AND 6.
        app.press("long:btn_xor", "btn_f", "btn_and", "btn_6", "btn_result");
        assertEquals("6", app.result());
        final ViewGroup bits = app.view("binaryView");
        // Row 0 of the bit panel shows hexadecimal and row 1 octal, zero-padded to 64 bits.
        assertEquals("0x0000 0000 0000 0006", panelText(bits, 0));
        assertEquals("0o000 000 000 000 000 000 000 006", panelText(bits, 1));
        // Child 4 is a row of bit toggles. Clicking its last toggle sets the lowest bit, so 6
        // becomes 7.
        final ViewGroup lowBits = (ViewGroup) bits.getChildAt(4);
        lowBits.getChildAt(lowBits.getChildCount() - 1).performClick();
        assertEquals("7", app.result());

        app.press("btn_clear", "long:btn_and", "btn_1", "btn_1", "btn_shl", "btn_2", "btn_result");
        // 12 matches binary 11, which is 3, shifted left by 2.
        assertEquals("12", app.result());
        app.press("btn_clear", "btn_1", "btn_division", "btn_4", "btn_result");
        assertEquals("0.25", app.result());
        // A fractional result cannot be shown in bits, so the hex row shows X in place of each
        // digit.
        assertEquals("0xXXXX XXXX XXXX XXXX", panelText(bits, 0));
    }

    /**
     * Reads the label in the first child of the given bit-panel row.
     */
    private static String panelText(final ViewGroup bits, final int row) {
        return ((TextView) ((ViewGroup) bits.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    @Test
    public void settingsAreKept() {
        Screens<CalcActivity> app = start();
        app.press("btn_1", "btn_division", "btn_3");
        ((Spinner) app.view("nav_accuracy")).setSelection(0);
        // Runs the queued main-thread work so the spinner's new selection reaches the result
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("0.333", app.result());
        ((SwitchCompat) app.view("nav_engineering_notation")).setChecked(true);
        ((SwitchCompat) app.view("nav_auto_close_braces")).setChecked(false);
        ((SwitchCompat) app.view("nav_haptic_feedback")).setChecked(true);
        app.press("nav_layout_scientific");
        app.press("btn_power_2", "btn_result");
        // With engineering notation, (1/3)² = 0.111… is shown with an exponent that is a multiple
        // of three.
        assertEquals("111×10-3", app.result());
        app.stop();

        // stop has saved every setting. Accuracy position 0 is stored as DP3, and auto braces as
        // false.
        assertEquals("SCIENTIFIC", settings().getString("layout", null));
        assertEquals("DP3", settings().getString("accuracy", null));
        assertTrue(settings().getBoolean("engineering_notation", false));
        assertTrue(settings().getBoolean("haptic_feedback", false));
        assertEquals(false, settings().getBoolean("auto_braces", true));
        app = start();
        assertEquals(0, ((Spinner) app.view("nav_accuracy")).getSelectedItemPosition());
        // A sinh key is present only because the saved scientific layout was loaded again.
        assertNotEquals(null, app.view("btn_sinh"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lightThemeRecreatesTheActivity() {
        final Screens<CalcActivity> app = start();
        final CalcActivity dark = app.activity();
        // The light-theme item recreates the activity. The expression 12 survives, so the 3
        // appends to it and gives 123.
        app.press("btn_1", "btn_2", "btn_result", "nav_light_theme", "btn_3", "btn_result");
        assertTrue(settings().getBoolean("light_theme", false));
        assertNotEquals(dark, app.activity());
        assertEquals("123", app.result());
        final TextView result = app.view("resultTextView");
        // The result text is laid out at the view's width minus its padding. Native graphics mode
        // is needed so that these widths are real.
        assertEquals(result.getWidth() - result.getTotalPaddingLeft() - result.getTotalPaddingRight(), result.getLayout().getWidth());
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number. This counts the live ones.
     */
    private static long liveTimers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void expressionSurvivesARestart() throws InterruptedException {
        final long timers = liveTimers();
        Screens<CalcActivity> app = start();
        app.press("btn_7", "btn_addition", "btn_8");
        app.stop();
        // The cursor's blink timer ends with the display's surface.
        for (int i = 0; i < 100 && liveTimers() > timers; i++) {
            Thread.sleep(10);
        }
        assertTrue(liveTimers() <= timers);
        app = start();
        // The restored 7+8 is shown already evaluated.
        assertEquals("15", app.result());
        // The undo history is restored too. Two undos remove the 8 and the plus, leaving 7.
        app.press("btn_undo", "btn_undo", "btn_result");
        assertEquals("7", app.result());
    }
}
