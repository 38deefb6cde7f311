/*
 * Holds the expression tree shown on a calculator display, along with its pan offset and touch
 * state, and turns edits and touches into tree changes, view offsets and listener callbacks. Each
 * editing method changes the node tree, then repositions the view with autoCursorPosition, fires
 * the change listener so the owner redraws, and raises a deselect event. onTouch works as a small
 * state machine: one finger pans or counts as a tap, a second finger switches to pinch-zoom around
 * the fingers' midpoint, and after select() the next drag draws and applies a selection rectangle.
 * Offsets are clamped against screenWidth and screenHeight, which stay zero until surfaceChanged
 * supplies the view size. Results are computed only on request, by parsing the tree and passing
 * the value to every result listener.
 */
package com.galvitor.graph.calcactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.galvitor.graph.R;
import com.galvitor.graph.complexmath.TokenParser;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodePreferences;
import com.galvitor.graph.nodes.NodeTree;
import com.galvitor.graph.utils.OnChangeListener;
import com.galvitor.graph.utils.OnResultChangeListener;
import com.galvitor.graph.utils.OnSelectListener;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

import java.util.ArrayList;

/**
 * Manage the canvas and touches
 */
class CalcDisplay {

    /**
     * Both are derived from the longer screen side in the constructor, e.g. 1920 px gives PADDING
     * 19 and INFO_FONT_SIZE 48.
     */
    private final int PADDING;
    private final int INFO_FONT_SIZE;

    @NonNull
    private final NodePreferences preferences;
    @NonNull
    private final ArrayList<OnResultChangeListener> onResultChangeListeners = new ArrayList<>();

    @NonNull
    private final NodeTree nodeTree;  //All nodes to be drawn

    //Offset for the screen
    private float offsetX = 0;
    private float offsetY = 0;

    /**
     * These hold the view size set in surfaceChanged, not the display metrics read in the
     * constructor, and they are zero until that call.
     */
    private int screenWidth;      //Width of the view
    private int screenHeight;     //Height of the view

    //Touch values
    private boolean touchFlag;        //Touched?
    /**
     * A tap must end within 800 ms of this time to count as a click.
     */
    private long touchTime;           //Time of the start touch (for click detection)
    private boolean multiTouchFlag;   //Second touch?
    /**
     * Set by select(); while true, the next down, move and up events draw a selection rectangle
     * instead of panning.
     */
    private boolean selectingFlag;

    /**
     * Holds the latest pointer position on move and up events, which is compared with startTouch
     * to get the drag distance.
     */
    @NonNull
    private final PointF newOffset;
    /**
     * Also restored when a tap or a pinch begins, which undoes any small pan made by the first
     * finger.
     */
    @NonNull
    private final PointF oldOffset; //The offset position, where the user touched the screen
    /**
     * Pointer-down position; in selection mode it is one corner of the rectangle, and select()
     * resets it to (-1,-1).
     */
    @NonNull
    private final PointF startTouch;
    @NonNull
    private final PointF endTouch;
    /**
     * The tree scale when the pinch began; each move multiplies it by the current finger-distance
     * ratio.
     */
    private float startScale;
    @NonNull
    private final PointF multiTouchCenter; //Middle of the two touches
    private float multiTouchStartDistance;
    /**
     * The tree width when the pinch began, used to scale the offset about the pinch centre.
     */
    private float multiTouchWidth;

    @NonNull
    private final Paint selectPaint;
    @NonNull
    private final Paint debugPaint;

    /**
     * Passed to TokenParser on every evaluation; it defaults to RAD.
     */
    @NonNull
    private AngleType angleType;

    @Nullable
    private OnChangeListener onChangeListener;
    @Nullable
    private OnSelectListener onSelectListener;

    /**
     * The context is cast to Activity, so any other Context fails here with a ClassCastException.
     */
    CalcDisplay(@NonNull Context context) {

        //Get the real screen size
        Activity activity = (Activity) context;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        //Use the biggest dimension
        if (screenHeight > screenWidth) {
            // Keeping the larger dimension makes the node font size (screenWidth / 20, e.g. 96 for
            // 1920 px) and the padding the same in both orientations.
            screenWidth = screenHeight;
        }

        //Get the theme colors
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The single TypedValue is overwritten by each resolveAttribute, so each colour is copied
        // into its own local straight after resolution.
        theme.resolveAttribute(R.attr.Display_Text, typedValue, true);
        int textColor = typedValue.data;
        theme.resolveAttribute(R.attr.Display_Empty, typedValue, true);
        int emptyColor = typedValue.data;
        theme.resolveAttribute(R.attr.Display_Selection, typedValue, true);
        int selectionColor = typedValue.data;
        theme.resolveAttribute(R.attr.Display_Cursor, typedValue, true);
        int cursorColor = typedValue.data;
        theme.resolveAttribute(R.attr.Display_Sign, typedValue, true);
        int signColor = typedValue.data;

        //Set the preferences (font, sizes and colors)
        preferences = new NodePreferences(screenWidth / 20, Typeface.DEFAULT,
                textColor, emptyColor, selectionColor, cursorColor, signColor);
        PADDING = screenWidth / 100;
        INFO_FONT_SIZE = screenWidth / 40;

        //Create the points
        newOffset = new PointF();
        oldOffset = new PointF();
        startTouch = new PointF();
        endTouch = new PointF();
        multiTouchCenter = new PointF();

        //Initialize the paints
        selectPaint = new Paint();
        selectPaint.setColor(selectionColor);
        selectPaint.setStyle(Paint.Style.FILL);

        debugPaint = new Paint();
        debugPaint.setColor(selectionColor);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(1);

        this.touchFlag = false;
        this.multiTouchFlag = false;
        this.selectingFlag = false;
        this.angleType = AngleType.RAD;

        //Initialize the Node tree
        nodeTree = new NodeTree(context, preferences);
        // Changes raised inside the tree are forwarded to the owner's change listener, so it
        // redraws.
        nodeTree.setOnChangeListener(this::onChange);
    }

    /**
     * Evaluates the current tree and passes overwrite through to every result listener.
     */
    void getResult(boolean overwrite) {
        onResultChange(overwrite);
    }

    @NonNull
    NodePreferences getPreferences() {
        return preferences;
    }

    @NonNull
    Node getTree() {
        return nodeTree.getMain();
    }

    @Nullable
    byte[] getExpression() {
        return nodeTree.getExpression();
    }

    void add(@NonNull Node node) {
        nodeTree.add(node);
        // The offsets are adjusted before onChange so that the redraw it triggers uses the new
        // position.
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void addTree(@NonNull Node tree) {
        nodeTree.addTree(tree);
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void clear() {
        nodeTree.clear();
        autoCursorPosition(true);
        onChange();
        onDeselect();
        // Also pushes the value of the emptied tree to result listeners, with overwrite false.
        onResultChange(false);
    }

    void backspace() {
        nodeTree.remove();
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void undo() {
        nodeTree.undo();
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void redo() {
        nodeTree.redo();
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void cut() {
        nodeTree.cut();
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void copy() {
        // Copying leaves the tree unchanged, so no reposition or change event is needed.
        nodeTree.copy();
        onDeselect();
    }

    void paste() {
        nodeTree.paste();
        autoCursorPosition(true);
        onChange();
        onDeselect();
    }

    void select() {
        // Both corners are set to the same point, so the drawn rectangle is empty until the user
        // touches.
        startTouch.set(-1, -1);
        endTouch.set(-1, -1);
        selectingFlag = true;
        nodeTree.deselectArea();
        onSelect();
    }

    /**
     * Draw on the canvas
     *
     * @param canvas The canvas to draw
     */
    void draw(@NonNull Canvas canvas) {
        //Save position

        canvas.save();

        // Min and max are taken per axis so that dragging up or left still gives a rectangle with
        // positive size; it is drawn before the tree, so the nodes appear on top.
        if (selectingFlag) {
            canvas.drawRect(startTouch.x < endTouch.x ? startTouch.x : endTouch.x,
                    startTouch.y < endTouch.y ? startTouch.y : endTouch.y,
                    endTouch.x > startTouch.x ? endTouch.x : startTouch.x,
                    endTouch.y > startTouch.y ? endTouch.y : startTouch.y, selectPaint);
        }

        //Draw the Node tree
        nodeTree.draw(canvas, offsetX, offsetY);
        canvas.restore();
    }

    void setAngleType(@NonNull AngleType angleType) {
        this.angleType = angleType;
        // Changing the angle unit re-evaluates at once, because the result can depend on it.
        onResultChange(false);
    }

    void setAutoBraces(boolean enabled) {
        preferences.setAutoBraces(enabled);
    }

    void setOnChangeListener(@Nullable OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    void setOnSelectListener(@Nullable OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    void addOnResultChangeListener(@NonNull OnResultChangeListener onResultChangeListener) {
        onResultChangeListeners.add(onResultChangeListener);
    }

    void surfaceChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // The size is stored before positioning, because autoCursorPosition clamps against it.
        nodeTree.onEnter();
        autoCursorPosition(true);
        onChange();
    }

    void surfaceDestroyed() {
        nodeTree.onExit();
    }

    void onTouch(@NonNull MotionEvent event) {
        // Masking drops the pointer index, so a second finger arrives as ACTION_POINTER_DOWN
        // whatever its index is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: //Start touch
                // In selection mode only the corner is recorded; touchFlag stays false, so no pan
                // or tap follows.
                if (selectingFlag) {
                    startTouch.set(event.getX(), event.getY());
                } else {
                    startTouch.set(event.getX(), event.getY());
                    oldOffset.set(offsetX, offsetY);
                    touchTime = System.currentTimeMillis();
                    touchFlag = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //Second touch
                // A pinch starts only from an active one-finger pan with exactly two pointers
                // down, and the pan made so far is undone first.
                if (touchFlag && event.getPointerCount() == 2) {
                    multiTouchFlag = true;
                    touchFlag = false;
                    setOffset(oldOffset.x, oldOffset.y);
                    multiTouchStartDistance = (float) Math.sqrt(
                            Math.pow(event.getX(0) - event.getX(1), 2) +
                                    Math.pow(event.getY(0) - event.getY(1), 2));
                    multiTouchWidth = nodeTree.getWidth();
                    multiTouchCenter.set(
                            Math.abs(event.getX(0) + event.getX(1)) / 2,
                            Math.abs(event.getY(0) + event.getY(1)) / 2);
                    startScale = nodeTree.getScale();
                }
                break;
            case MotionEvent.ACTION_UP: //End touch
                newOffset.set(event.getX(), event.getY());

                // Counts as a tap if under 800 ms and under 20 px of movement on each axis, e.g.
                // down at (100,200) and up at (110,215) after 300 ms; the point is converted to
                // tree coordinates by subtracting the offset.
                if (touchFlag && System.currentTimeMillis() - touchTime < 800 &&
                        Math.abs(startTouch.x - newOffset.x) < 20 &&
                        Math.abs(startTouch.y - newOffset.y) < 20) {
                    if (!nodeTree.clicked(event.getX() - offsetX, event.getY() - offsetY)) {
                        // When clicked returns false, the view is repositioned and the tap's small
                        // pan is undone.
                        autoCursorPosition(true);
                        setOffset(oldOffset.x, oldOffset.y);
                        onChange();
                    }
                    nodeTree.deselectArea();
                    onDeselect();
                }

                if (selectingFlag) {
                    endTouch.set(event.getX(), event.getY());
                    selectArea(startTouch, endTouch);
                    onChange();
                }
                // Every mode ends on finger up, so a selection covers a single drag.
                touchFlag = false;
                selectingFlag = false;
                multiTouchFlag = false;
                break;
            case MotionEvent.ACTION_MOVE: //Moved
                // The offset follows the finger from where the touch began, e.g. oldOffset.x 10,
                // start 300, now 250 gives 10 - 50 = -40 before clamping.
                if (touchFlag) {
                    newOffset.set(event.getX(), event.getY());
                    setOffset(
                            oldOffset.x - (startTouch.x - newOffset.x),
                            oldOffset.y - (startTouch.y - newOffset.y));
                    onChange();
                }

                if (multiTouchFlag && event.getPointerCount() == 2) {
                    float currentTouchDistance = (float) Math.sqrt(
                            Math.pow(event.getX(0) - event.getX(1), 2) +
                                    Math.pow(event.getY(0) - event.getY(1), 2));
                    // Fingers moving from 200 px apart to 300 px apart give a ratio of 1.5, so the
                    // scale becomes 1.5 times startScale.
                    float ratio = currentTouchDistance / multiTouchStartDistance;
                    nodeTree.setScale(startScale * ratio);
                    // Repositions without chasing the cursor, so the zoom centre does not jump.
                    autoCursorPosition(false);
                    float widthRatio = nodeTree.getWidth() / multiTouchWidth;
                    // Scales the start offset about the pinch centre, e.g. oldOffset.x 10, centre
                    // 500 and widthRatio 1.5 give (10 - 500) * 1.5 + 500 = -235 before clamping.
                    setOffset(
                            (oldOffset.x - multiTouchCenter.x) * (widthRatio) + multiTouchCenter.x,
                            (oldOffset.y - multiTouchCenter.y) * (widthRatio) + multiTouchCenter.y);
                    onChange();
                }

                if (selectingFlag) {
                    endTouch.set(event.getX(), event.getY());
                    onChange();
                }
        }
    }

    //Event

    private void onChange() {
        if (onChangeListener != null) {
            onChangeListener.onChange();
        }
    }

    private void onDeselect() {
        if (onSelectListener != null) {
            onSelectListener.onDeselect();
        }
    }

    private void onSelect() {
        if (onSelectListener != null) {
            onSelectListener.onSelect();
        }
    }

    private void onResultChange(boolean overwrite) {
        // The third listener argument is true only when the tree has a variable and no matrix; the
        // result goes to BaseNumber.put only after every listener has run.
        BaseNumber result = TokenParser.getResult(nodeTree.getMain(), 0.0, angleType);
        for (OnResultChangeListener onResultChangeListener : onResultChangeListeners) {
            onResultChangeListener.onResultChange(result, overwrite, nodeTree.hasVariable() && !nodeTree.hasMatrix());
        }
        BaseNumber.put(result);
    }

    /**
     * Put the view in a good position (avoid big offsets)
     *
     * @param updateCursor Update the cursor position
     */
    private void autoCursorPosition(boolean updateCursor) {
        //Horizontal positioning
        if (nodeTree.getWidth() < screenWidth - PADDING * 2) { //Small displays
            // A tree narrower than the padded screen is pinned to the left padding, e.g. width 500
            // on a 1080 px screen with PADDING 10 gives offsetX 10.
            offsetX = PADDING;
        } else { //Big displays
            // A wider tree is pulled right so no gap shows at the right edge, e.g. width 1500 and
            // offsetX -600 give a right edge of 900, which is under 1070, so offsetX becomes -430.
            if (offsetX + nodeTree.getWidth() < screenWidth - PADDING) {
                offsetX = screenWidth - PADDING - nodeTree.getWidth();
            }
            if (updateCursor) {
                setCursorToVisibleArea();
            }
        }

        //Vertical positioning
        if (nodeTree.getHeight() < screenHeight - PADDING * 2) { //Small displays
            // A short tree is centred vertically, e.g. screenHeight 600, PADDING 10 and height 200
            // give 10 + (580 - 200) / 2 = 200.
            offsetY = PADDING + (screenHeight - PADDING * 2 - nodeTree.getHeight()) / 2f;
        } else { //Big displays
            if (offsetY + nodeTree.getHeight() < screenHeight - PADDING) {
                offsetY = PADDING + screenHeight - PADDING * 2 - nodeTree.getHeight();
            }
            // When both axes overflow, this runs twice, and the second call sees the offsets from
            // the first.
            if (updateCursor) {
                setCursorToVisibleArea();
            }
        }
    }

    /**
     * If the cursor is not visible, move the offset until it's visible
     */
    private void setCursorToVisibleArea() {
        Node cursor = nodeTree.getCursor();
        // The cursor box takes its horizontal extent from the cursor and its vertical extent from
        // its first sibling, so the whole row's height is kept visible.
        Node firstSibling = cursor.getFirstSibling();

        float x = offsetX + cursor.getX();
        float y = offsetY + firstSibling.getY();
        float width = cursor.getWidth();
        float height = firstSibling.getHeight();
        // The top limit leaves room for a line of info text: two paddings plus INFO_FONT_SIZE.
        if (!(x > PADDING && x + width < screenWidth - PADDING &&
                y > PADDING * 2 + INFO_FONT_SIZE &&
                y + height < screenHeight)) {
            if (x < PADDING) {
                // Each edge is shifted by its shortfall, e.g. x = -30 with PADDING 10 adds 40 to
                // offsetX.
                offsetX += PADDING - x;
            }
            if (x + width > screenWidth - PADDING) {
                offsetX += screenWidth - PADDING - (x + width);
            }
            if (y < PADDING * 2 + INFO_FONT_SIZE) {
                offsetY += PADDING * 2 + INFO_FONT_SIZE - y;
            }
            if (y + height > screenHeight - PADDING) {
                offsetY += screenHeight - PADDING - (y + height);
            }
        }
    }

    private void selectArea(@NonNull PointF start, @NonNull PointF end) {
        // The corners are in screen coordinates, and the current offsets let the tree map them
        // onto its nodes.
        nodeTree.selectArea(start, end, offsetX, offsetY);
        onDeselect();
    }

    /**
     * Set the offset for the tree on the display
     *
     * @param x New x offset
     * @param y New y offset
     */
    private void setOffset(float x, float y) {
        // Clamps only when the tree overflows, keeping x within [screenWidth - width - PADDING,
        // PADDING]; e.g. 1080, 1500, 10 give [-430, 10], so -500 becomes -430 and 50 becomes 10.
        if (nodeTree.getWidth() > screenWidth - PADDING * 2) {
            if (x > screenWidth - nodeTree.getWidth() - PADDING) {
                if (x < PADDING) {
                    offsetX = x;
                } else {
                    offsetX = PADDING;
                }
            } else {
                offsetX = screenWidth - nodeTree.getWidth() - PADDING;
            }
        }
        // Applies the same clamp vertically; if the tree fits, offsetY is left as
        // autoCursorPosition set it.
        if (nodeTree.getHeight() > screenHeight - PADDING * 2) {
            if (y > screenHeight - nodeTree.getHeight() - PADDING) {
                if (y < PADDING) {
                    offsetY = y;
                } else {
                    offsetY = PADDING;
                }
            } else {
                offsetY = screenHeight - nodeTree.getHeight() - PADDING;
            }
        }
    }
}
