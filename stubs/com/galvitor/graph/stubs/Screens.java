package com.galvitor.graph.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvitor.graph.nodes.Node;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Android's window system and a person's finger, which Robolectric does not have:
 * starts an activity, hands each laid-out SurfaceView its surface, presses views by id name and
 * stops the activity, surfaces first, so state is saved as on a device.
 */
public class Screens<T extends Activity> {
    private final ActivityController<T> controller;
    private final Set<SurfaceView> surfaces = new HashSet<>();

    public Screens(final ActivityController<T> controller) {
        this.controller = controller.setup();
        updateSurfaces();
    }

    /**
     * The controller's current activity: a new one after the activity recreated itself.
     */
    public T activity() {
        return controller.get();
    }

    public static <T extends Activity> Screens<T> start(final Class<T> activityClass) {
        return new Screens<>(Robolectric.buildActivity(activityClass));
    }

    /**
     * What the window system does after a layout pass: a SurfaceView that appeared gets its
     * surface, with its laid-out size, and loses it as it leaves the window. Half a second passes
     * first, as it does between two presses, so delayed work (a layout switch or a theme switch's
     * recreation) is done.
     */
    private void updateSurfaces() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        final List<SurfaceView> shown = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), shown);
        for (final SurfaceView view : shown) {
            if (surfaces.add(view)) {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(final View attached) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(final View detached) {
                        destroy(view);
                    }
                });
                for (final SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(view.getHolder());
                    callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void destroy(final SurfaceView view) {
        if (!surfaces.remove(view)) {
            return;
        }
        for (final SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    private static void collect(final View view, final List<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    public SurfaceView display() {
        return view("display");
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(final String name) {
        final T activity = activity();
        return (V) activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Presses each named view in turn; "long:btn_sin" long-presses it.
     */
    public Screens<T> press(final String... names) {
        for (final String name : names) {
            final boolean longPress = name.startsWith("long:");
            final View view = view(longPress ? name.substring(5) : name);
            if (view == null) {
                throw new IllegalArgumentException("No view " + name + " on " + activity().getLocalClassName());
            }
            if (longPress) {
                view.performLongClick();
            } else {
                view.performClick();
            }
            updateSurfaces();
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
        final DisplayMetrics metrics = activity().getResources().getDisplayMetrics();
        final int padding = Math.max(metrics.widthPixels, metrics.heightPixels) / 100;
        final float x = padding + node.getX() + node.getWidth() / 2;
        final float y = padding + (display().getHeight() - padding * 2 - tree.getHeight()) / 2f + node.getY() + node.getHeight() / 2;
        touch(x, y, x, y);
    }

    /**
     * Pauses, stops and destroys the activity, with its surfaces destroyed first.
     */
    public void stop() {
        for (final SurfaceView view : new ArrayList<>(surfaces)) {
            destroy(view);
        }
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
