package com.galvitor.graph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galvitor.graph.nodes.Node;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app's screens as a person does: starts an activity with its surfaces delivered, as
 * the window system would, presses views by id name and stops the activity so state is saved.
 */
public class Screens<T extends Activity> {
    private final ActivityController<T> controller;
    public final T activity;

    public Screens(final ActivityController<T> controller) {
        this.controller = controller.setup();
        activity = this.controller.get();
        createSurface();
    }

    /**
     * What the window system does once a SurfaceView is laid out.
     */
    public void createSurface() {
        ShadowLooper.idleMainLooper();
        for (final SurfaceHolder.Callback callback : callbacks()) {
            final SurfaceHolder holder = display().getHolder();
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, display().getWidth(), display().getHeight());
        }
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> Screens<T> start(final Class<T> activityClass) {
        return new Screens<>(Robolectric.buildActivity(activityClass));
    }

    public SurfaceView display() {
        return view("display");
    }

    private Iterable<SurfaceHolder.Callback> callbacks() {
        return shadowOf(display()).getFakeSurfaceHolder().getCallbacks();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(final String name) {
        return (V) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Presses each named view in turn; "long:btn_sin" long-presses it.
     */
    public Screens<T> press(final String... names) {
        for (final String name : names) {
            if (name.startsWith("long:")) {
                view(name.substring(5)).performLongClick();
            } else {
                view(name).performClick();
            }
            ShadowLooper.idleMainLooper();
        }
        return this;
    }

    public String result() {
        return ((TextView) view("resultTextView")).getText().toString();
    }

    /**
     * A finger put down at one point of the display and lifted at another.
     */
    public void touch(final float x0, final float y0, final float x1, final float y1) {
        final long time = SystemClock.uptimeMillis();
        display().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        display().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x1, y1, 0));
        display().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the middle of a node of the calculator's expression. The display lays a tree that fits
     * out at its padding (a hundredth of the larger screen side) and centres it vertically.
     */
    public void tap(final Node node, final Node tree) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int padding = Math.max(metrics.widthPixels, metrics.heightPixels) / 100;
        final float x = padding + node.getX() + node.getWidth() / 2;
        final float y = padding + (display().getHeight() - padding * 2 - tree.getHeight()) / 2f + node.getY() + node.getHeight() / 2;
        touch(x, y, x, y);
    }

    /**
     * Pauses, stops and destroys the activity, with its surfaces destroyed first.
     */
    public void stop() {
        for (final SurfaceHolder.Callback callback : callbacks()) {
            callback.surfaceDestroyed(display().getHolder());
        }
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
