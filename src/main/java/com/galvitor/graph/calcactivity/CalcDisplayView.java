/*
 * A SurfaceView that hosts a CalcDisplay, forwards its public editing calls to it, and passes
 * touches and drawing to it. Touches, size changes and drawing each lock on the display object,
 * because the DisplayThread draws from its own thread. The display's change listener asks that
 * thread to redraw; the thread is created in surfaceCreated and is stopped and joined in
 * surfaceDestroyed. In the layout editor no display is built and only the base drawing runs.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galvitor.graph.R;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodePreferences;
import com.galvitor.graph.utils.DisplayThread;
import com.galvitor.graph.utils.OnResultChangeListener;
import com.galvitor.graph.utils.OnSelectListener;
import com.telbevan.AngleType;

/**
 * 1. When the surface is created the thread is created and started (surfaceCreated)
 * 2. The view size is set (surfaceChanged)
 * 3. The user touches the screen and the actions are executed (onTouch)
 * 4. When the touch is performed or the nodes changed the graphics change (onChange)
 * 5. And the view is redrawn (from (4) nodeTree.onChange->onChange->redraw)
 * 6. When the surface is destroyed the thread is stopped (surfaceDestroyed)
 */
public class CalcDisplayView extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback {

    @NonNull
    private final CalcDisplay display;
    private final int backgroundColor;
    @Nullable
    private DisplayThread thread;

    public CalcDisplayView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setOnTouchListener(this);

        // In edit mode the theme attributes and the display are not set up, and draw skips them.
        if (isInEditMode()) { //No display in the layout preview
            display = null;
            backgroundColor = 0;
            return;
        }

        //Get the background color
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.Display_Background, typedValue, true);
        backgroundColor = typedValue.data;

        //Initialize the Display and the Node tree
        display = new CalcDisplay(context);
        display.setOnChangeListener(() -> {
            // Redraw requests are ignored while no thread exists; surfaceChanged requests one once
            // the surface is ready.
            if (thread != null) {
                thread.redraw();
            }
        });
    }

    @NonNull
    public NodePreferences getPreferences() {
        return display.getPreferences();
    }

    @NonNull
    public Node getTree() {
        return display.getTree();
    }

    @Nullable
    public byte[] getExpression() {
        return display.getExpression();
    }

    /**
     * Evaluates the expression and passes the value to the registered result listeners.
     */
    public void result(boolean overwrite) {
        display.getResult(overwrite);
    }

    public void addNode(@NonNull Node node) {
        display.add(node);
    }

    public void addTree(@NonNull Node tree) {
        display.addTree(tree);
    }

    public void remove() {
        display.backspace();
    }

    public void clear() {
        display.clear();
    }

    public void select() {
        display.select();
    }

    public void cut() {
        display.cut();
    }

    public void copy() {
        display.copy();
    }

    public void paste() {
        display.paste();
    }

    public void undo() {
        display.undo();
    }

    public void redo() {
        display.redo();
    }

    public void setOnSelectListener(@NonNull OnSelectListener onSelectListener) {
        display.setOnSelectListener(onSelectListener);
    }

    public void addOnResultChangeListener(@NonNull OnResultChangeListener onResultChangeListener) {
        display.addOnResultChangeListener(onResultChangeListener);
    }

    public void setAutoBraces(boolean enabled) {
        display.setAutoBraces(enabled);
    }

    public void setAngleType(@NonNull AngleType angleType) {
        display.setAngleType(angleType);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Clearing this flag makes the view run its draw pass instead of skipping it.
        setWillNotDraw(false);
        thread = new DisplayThread(this);
        thread.start();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Taken under the same lock as drawing and touches, so the display never changes size in
        // the middle of a draw.
        synchronized (display) {
            display.surfaceChanged(width, height);
        }
        if (thread != null) {
            thread.redraw();
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        try {
            synchronized (display) {
                display.surfaceDestroyed();
            }
            // Drawing is stopped and the thread joined before returning, so nothing draws after
            // the surface is gone; an interrupted join is only printed.
            if (thread != null) {
                thread.stopDrawing();
                thread.join();
            }
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(@NonNull View v, @NonNull MotionEvent event) {
        synchronized (display) {
            display.onTouch(event);
        }
        // Returning true consumes every touch, so the later move and up events of the same gesture
        // keep arriving.
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        if (!isInEditMode()) {
            // The theme background is filled first, and the display draws over it.
            canvas.drawColor(backgroundColor);
            synchronized (display) {
                display.draw(canvas);
            }
        }
    }
}
