/*
 * Drives the app as a person would: it types an expression on the calculator, follows the started
 * intent into GraphActivity and reads the graph display's private fields by reflection. It checks
 * the plotted parabola, the flags at its vertex, the flags after the surface is lost and returned,
 * panning and centering, the axes toggle, the back button, and that a pan is kept after the
 * activity stops. All screens come through Screens, which gives each SurfaceView its surface after
 * every press.
 */
package com.galvitor.graph.graphactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.renderscript.Allocation;
import android.renderscript.BaseObj;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvitor.graph.stubs.Screens;
import com.galvitor.graph.calcactivity.CalcActivity;
import com.telbevan.AngleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {

    /**
     * Types x² on the calculator and presses =, as a person does, and returns the intent that
     * the calculator starts.
     */
    private static Intent parabola() {
        return typed("btn_x", "btn_power_n", "btn_2", "btn_result");
    }

    private static Intent typed(final String... keys) {
        final Screens<CalcActivity> calculator = Screens.start(CalcActivity.class);
        calculator.press(keys);
        // Pressing = on an expression with x finishes the calculator and starts the graph.
        assertTrue(calculator.activity().isFinishing());
        return shadowOf(calculator.activity()).getNextStartedActivity();
    }

    private static Screens<GraphActivity> graph(final Intent intent) {
        return new Screens<>(Robolectric.buildActivity(GraphActivity.class, intent));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(final Object object, final String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        final Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    private static GraphDisplay display(final Screens<GraphActivity> graph) throws ReflectiveOperationException {
        // graph.display() is the SurfaceView with id "display", and its own field "display" holds
        // the GraphDisplay.
        return field(graph.display(), "display");
    }

    /**
     * The y of each segment's left end, in pixels below the x axis, as the view draws it.
     */
    private static float[] curve(final Screens<GraphActivity> graph) throws ReflectiveOperationException {
        // Each segment takes four floats, x0, y0, x1 and y1, as MainScript.result writes them.
        final float[] lines = field(display(graph), "graphData");
        final float[] y = new float[lines.length / 4];
        for (int i = 0; i < y.length; i++) {
            // Segment i must start at x = i, so the segments run one pixel apart in order, with no
            // gaps marked by −2.
            assertEquals(i, lines[i * 4], 0);
            y[i] = lines[i * 4 + 1];
        }
        return y;
    }

    @Test
    public void equalsWithXPlotsTheGraph() throws ReflectiveOperationException {
        final Intent intent = parabola();
        assertEquals(GraphActivity.class.getName(), intent.getComponent().getClassName());
        // The calculator passes its angle unit along with the expression.
        assertEquals(AngleType.RAD, intent.getSerializableExtra("INTENT_ANGLE"));

        final float[] y = curve(graph(intent));
        // x runs symmetrically around 0, so the parabola's vertex lies in the middle, where the
        // curve is highest on screen, and every second difference is the same.
        final int middle = (y.length - 1) / 2;
        assertEquals(0, y[middle], 0.5);
        // The two ends must match within 2%, so the x range is symmetric.
        assertEquals(y[0], y[y.length - 1], Math.abs(y[0]) * 0.02);
        // MainScript.result stores −value ÷ deltaY, so a positive x² at the edges shows as a large
        // negative y.
        assertTrue(y[0] < -100);
        // For a quadratic sampled at equal steps, y[i+1] − 2y[i] + y[i−1] is the same for every i,
        // and it is non-zero unless the curve is a straight line.
        final float second = y[2] - 2 * y[1] + y[0];
        assertNotEquals(0, second, 1e-6);
        for (int i = 1; i < y.length - 1; i++) {
            // The tolerance is 5% plus 1e-3, for float rounding.
            assertEquals(second, y[i + 1] - 2 * y[i] + y[i - 1], Math.abs(second) * 0.05 + 1e-3);
        }
    }

    @Test
    public void flagsLabelTheVertex() throws ReflectiveOperationException {
        final Screens<GraphActivity> graph = graph(parabola());
        graph.press("btn_flags");
        assertTrue(graph.view("btn_flags").isActivated());
        final List<Flag> flags = field(display(graph), "specialPoints");
        // x² has exactly one special point: its vertex.
        assertEquals(1, flags.size());
        // Removing "-" lets a negative zero, shown as "-0.000", pass too.
        assertEquals("X: 0.000", field(flags.get(0), "textX").toString().replace("-", ""));
        assertEquals("Y: 0.000", field(flags.get(0), "textY").toString().replace("-", ""));
        graph.press("btn_flags");
        // flags is the list the field held before, so turning flags off must clear that same list
        // in place.
        assertTrue(flags.isEmpty());
    }

    @Test
    public void flagsAreRightAfterTheSurfaceReturns() throws ReflectiveOperationException {
        final Screens<GraphActivity> graph = graph(typed("btn_x", "btn_multiplication", "btn_x", "btn_substraction", "btn_4", "btn_result"));
        final SurfaceView view = graph.display();
        // Home, the calculator computes meanwhile, and back.
        for (final SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(view.getHolder());
        }
        // A computation in another calculator meanwhile must not change what this graph's flags
        // report.
        Screens.start(CalcActivity.class).press("btn_7", "btn_multiplication", "btn_9", "btn_result");
        for (final SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        graph.press("btn_flags");
        final List<Flag> flags = field(display(graph), "specialPoints");
        // x×x − 4 has its vertex at y = −4.
        assertEquals("Y: -4.000", field(flags.get(0), "textY").toString());
    }

    @Test
    public void centerFitsTheCurveAndAxesToggle() throws ReflectiveOperationException {
        final Screens<GraphActivity> graph = graph(parabola());
        final GraphDisplay display = display(graph);
        final int fitted = field(display, "offsetY");
        // A vertical drag of 300 pixels, from y 100 to y 400, must move offsetY by exactly 300.
        graph.touch(100, 100, 100, 400);
        assertEquals(fitted + 300, (int) field(display, "offsetY"));
        graph.press("btn_center");
        assertEquals(fitted, (int) field(display, "offsetY"));

        final boolean axes = graph.view("btn_axes").isActivated();
        graph.press("btn_axes");
        assertNotEquals(axes, graph.view("btn_axes").isActivated());
        // The button's activated state and the display's own flag must agree after the toggle.
        assertEquals(graph.view("btn_axes").isActivated(), display.getDisplayAxes());
    }

    @Test
    public void backReturnsToTheCalculator() {
        final Screens<GraphActivity> graph = graph(parabola());
        graph.press("btn_back");
        assertEquals(CalcActivity.class.getName(), shadowOf(graph.activity()).getNextStartedActivity().getComponent().getClassName());
        // Back must both start the calculator and finish the graph.
        assertTrue(graph.activity().isFinishing());
    }

    @Test
    public void viewIsKeptForTheSameExpression() throws ReflectiveOperationException {
        final Intent intent = parabola();
        Screens<GraphActivity> graph = graph(intent);
        // A horizontal drag of 100 pixels to the left pans the graph.
        graph.touch(300, 300, 200, 300);
        final float[] moved = curve(graph);
        final double start = field(display(graph), "startPosX");
        final Allocation samples = field(field(display(graph), "resultParser"), "graphDataAllocation");
        graph.stop();
        // The allocations sized for the surface are released with it.
        final Field destroyed = BaseObj.class.getDeclaredField("mDestroyed");
        destroyed.setAccessible(true);
        // RenderScript's private mDestroyed flag shows that stopping released the allocation.
        assertTrue(destroyed.getBoolean(samples));

        // A new GraphActivity built from the same intent must come back with the same pan and the
        // same curve.
        graph = graph(intent);
        assertEquals(start, (double) field(display(graph), "startPosX"), 1e-9);
        assertArrayEquals(moved, curve(graph), 1e-3f);
        assertNotNull(graph.activity());
        assertFalse(graph.activity().isFinishing());
    }
}
