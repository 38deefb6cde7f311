/*
 * Checks the dialogs and outside screens the calculator opens: saved answers, memory, matrix size
 * and result, the help page and the store link. Each test presses keys through Screens, then reads
 * the newest dialog from ShadowDialog or the next started intent from the activity's shadow. Tests
 * that rely on background work or posted callbacks idle the main looper before they assert.
 */
package com.galvitor.graph.calcactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvitor.graph.R;
import com.galvitor.graph.stubs.Screens;
import com.galvitor.graph.helpactivity.HelpActivity;
import com.galvitor.graph.nodes.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Builds a fresh row view for the given position and returns the text of its label.
     */
    private static String rowText(final ListView list, final int position) {
        final View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void answersListOnlyResultsOfEquals() {
        Screens<CalcActivity> app = Screens.start(CalcActivity.class);
        // Equals is pressed three times, but only two entries remain after the restart, newest
        // first. The last press recalls 9 through the ans key.
        app.press("btn_1", "btn_division", "btn_7", "btn_result", "btn_clear", "btn_9", "btn_result", "btn_clear", "btn_ans", "btn_result");
        assertEquals("9", app.result());
        app.stop();

        app = Screens.start(CalcActivity.class);
        app.press("btn_clear", "long:btn_ans");
        final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1: 9", rowText(list, 0));
        assertEquals("2: 0.142 857 143", rowText(list, 1));
        // Deleting the first row removes 9, and 1/7 moves up to position 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertEquals("1: 0.142 857 143", rowText(list, 0));
        // Clicking an entry inserts that answer into the expression and closes the list, leaving
        // one stored entry.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        app.press("btn_result");
        assertEquals("0.142 857 143", app.result());
    }

    @Test
    public void memory() throws InterruptedException {
        final Screens<CalcActivity> app = Screens.start(CalcActivity.class);
        app.press("btn_1", "btn_addition", "btn_2", "btn_memory");
        // btn_memory saves the current expression 1+2 and confirms it with a toast.
        assertEquals(app.activity().getString(R.string.memory_added), ShadowToast.getTextOfLatestToast());
        app.press("btn_clear", "long:btn_memory");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView list = dialog.findViewById(R.id.memory_list_view);
        final View row = list.getAdapter().getView(0, null, list);
        // The preview is imported and measured in the background, then handed to the row.
        final NodeView preview = row.findViewById(R.id.node);
        // Waits up to 200 × 10 ms. Each round idles the looper to deliver the background result,
        // then measures again at an exact 300 px width.
        for (int i = 0; i < 200 && preview.getMeasuredHeight() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            preview.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        }
        assertTrue(preview.getMeasuredHeight() > 0);
        assertEquals("1:", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Choosing the entry puts the stored 1+2 back into the expression, which evaluates to 3.
        list.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        app.press("btn_result");
        assertEquals("3", app.result());
    }

    @Test
    public void matrixSizeAndResult() {
        final Screens<CalcActivity> app = Screens.start(CalcActivity.class);
        app.press("long:btn_drg");
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final View grid = dialog.findViewById(R.id.matrix_resolution);
        final long time = SystemClock.uptimeMillis();
        // A move to 40% of the grid's width and height chooses the size that gives a 2×2 matrix,
        // with four cell children.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, grid.getWidth() * 0.4f, grid.getHeight() * 0.4f, 0));
        dialog.findViewById(R.id.ok).performClick();

        final CalcDisplayView display = (CalcDisplayView) app.display();
        final Node tree = display.getTree();
        // The matrix is the node after the first node of the main tree's first line.
        final Node matrix = tree.getChildNodes(0).getNextNode();
        assertEquals(4, matrix.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Each cell is tapped to place the cursor in it, then filled with 1 to 4 in order.
            app.tap(matrix.getChildNodes(i), tree);
            app.press("btn_" + (i + 1));
        }
        app.press("btn_result");
        assertEquals("Matrix[2x2]", app.result());
        final TableLayout table = (TableLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.matrix_result)).getChildAt(0);
        // Row 2, column 2 of the result table holds 4, the value typed into the last cell.
        assertEquals("4", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(2)).getText().toString());
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        final Screens<CalcActivity> app = Screens.start(CalcActivity.class);
        app.press("btn_help");
        final Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the help activity from the intent that was actually started, not from a new one.
        final HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        final WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        final String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/help/" + help.getString(R.string.app_help), url);
        // Opening the asset path named by the loaded URL fails if the page is not packaged. The
        // stream is then closed.
        try (InputStream asset = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertNotNull(asset);
        }
    }

    @Test
    public void supportUsOpensTheStore() {
        final Screens<CalcActivity> app = Screens.start(CalcActivity.class);
        app.press("btn_support_us");
        final Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The support key opens a view intent whose URI uses the market scheme.
        assertEquals("market", intent.getData().getScheme());
    }
}
