/*
 * A SurfaceView that owns a GraphDisplay renderer and forwards surface size changes, destruction,
 * touch events, drawing and settings to it. Each forwarded call runs inside a lock on the
 * renderer, so those locked calls never interleave. A DisplayThread starts when the surface is
 * created and is stopped and joined when the surface is destroyed. In between, the renderer's
 * change listener and surfaceChanged ask it to redraw. In the layout editor no renderer is created
 * and the background is transparent.
 */
package com.galvitor.graph.graphactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galvitor.graph.R;
import com.galvitor.graph.utils.DisplayThread;
import com.telbevan.AngleType;

public class GraphDisplayView
        extends SurfaceView
        implements View.OnTouchListener, SurfaceHolder.Callback {

    private @NonNull final GraphDisplay display;

    // -- DISPLAY DATA ----------------------------------------------------------------------------

    @Nullable private DisplayThread thread;
    /**
     * Resolved once from the theme attribute Display_Background; transparent in edit mode.
     */
    private final int backgroundColor;

    // --------------------------------------------------------------------------------------------

    public GraphDisplayView(
            final Context context,
            AttributeSet attributeSet
    ) {
        super(context, attributeSet);
        // Registering the callback ties thread start and stop to the surface lifecycle methods
        // below.
        getHolder().addCallback(this);

        setOnTouchListener(this);

        if (isInEditMode()) {
            backgroundColor = Color.TRANSPARENT;
            display = null;
        } else {
            final TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(
                    R.attr.Display_Background, value, true
            );
            backgroundColor = value.data;
            // Renderer handle
            display = new GraphDisplay(context);
            // The listener redraws only while a thread exists. Changes made before surfaceCreated,
            // such as the expression set in onCreate, appear with the redraw that surfaceChanged
            // requests.
            display.setOnChangeListener(() -> {
                if (thread != null) {
                    thread.redraw();
                }
            });
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView sets willNotDraw by default; clearing it means the view's own draw pass is
        // no longer skipped.
        setWillNotDraw(false);

        // A new thread is made each time the surface appears, since the previous one was joined in
        // surfaceDestroyed.
        thread = new DisplayThread(this);
        thread.start();
    }

    @Override
    public void surfaceChanged(
            final @NonNull SurfaceHolder holder,
            final int format,
            final int width,
            final int height
    ) {
        // The renderer learns the new size before a redraw is requested, so the next frame uses
        // it.
        synchronized (display) { display.surfaceChanged(width, height); }

        if (thread != null) {
            thread.redraw();
        }
    }

    @Override
    public void surfaceDestroyed(
            final @NonNull SurfaceHolder holder
    ) {
        try {
            // The renderer is told first, then the thread is stopped and join waits for it to end.
            // No drawing outlives the surface, which must be unused once surfaceDestroyed returns.
            synchronized (display) { display.surfaceDestroyed(); }

            if (thread != null) {
                thread.stopDrawing();
                thread.join();
            }
        } catch (InterruptedException e) {
            // An interrupted join is only printed, and the method returns either way.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(
            final View view,
            final MotionEvent event
    ) {
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        synchronized (display) { display.onTouch(event); }
        return true;
    }

    @Override
    public void draw(final @NonNull Canvas canvas) {
        super.draw(canvas);

        if (isInEditMode()) return;

        // fill the background before drawing the graph
        canvas.drawColor(backgroundColor);

        // The same lock as the setters and onTouch keeps settings and gestures from changing the
        // renderer mid-frame.
        synchronized (display) { display.draw(canvas); }
    }

    // -- METHODS ---------------------------------------------------------------------------------

    public void setExpression(
            final @Nullable byte[] nodeExpression
    ) {
        // null is accepted here and passed through to the renderer.
        synchronized (display) { display.setExpression(nodeExpression); }
    }

    public void setAngleType(@NonNull AngleType angleType) {
        synchronized (display) { display.setAngleType(angleType); }
    }

    public void toggleDisplayFlags() {
        synchronized (display) { display.toggleDisplayFlags(); }
    }

    public void toggleDisplayAxes() {
        synchronized (display) { display.toggleDisplayAxes(); }
    }

    public void verticalCenter() {
        synchronized (display) { display.verticalCenter(); }
    }

    public boolean getDisplayFlags() {
        return display.getDisplayFlags();
    }

    public boolean getDisplayAxes() {
        return display.getDisplayAxes();
    }

}
