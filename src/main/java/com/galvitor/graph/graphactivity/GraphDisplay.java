/*
 * Plots a function of x on an Android canvas and lets the user pan and pinch-zoom the view. The
 * viewport is held in startPosX, deltaX, deltaY and offsetY. rsGetResult fills one x value per
 * pixel column and asks the result parser for line segments, one set for the real part and one for
 * the imaginary part; computeAxesPosition then places the axes and grid lines, and
 * calculateFlagData marks turning points. surfaceChanged must run before draw or onTouch because
 * it sizes every buffer. surfaceDestroyed saves the viewport, keyed by a hash of the expression
 * bytes, together with the two display toggles.
 */
package com.galvitor.graph.graphactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.galvitor.graph.R;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodePreferences;
import com.galvitor.graph.nodes.NodeUtils;
import com.galvitor.graph.utils.OnChangeListener;
import com.galvitor.graph.utils.StringUtils;
import com.telbevan.AngleType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the viewport and drawing buffers for one plot; the touch, draw and surface callbacks all
 * read and write these same fields.
 */
class GraphDisplay {
    /**
     * Marker float built from a fixed bit pattern; surfaceChanged writes it into slot 0 of every
     * four-float record of cachedInputData, beside the x value that rsGetResult writes into slot
     * 1.
     */
    private static final float TOKEN_NUMBER_ID = Float.intBitsToFloat(268435456);
    /**
     * These four sizes come from the longer screen side using integer division before the float
     * store; for a 1920 px side they are 128, 64, 19 and 38.
     */
    private final int SUBAXES_MIN_DISTANCE;  //minimal distance between subaxes (pixels)
    private final float AXIS_PADDING;
    private final float FLAG_PADDING;
    private final float FLAG_FONT_SIZE;

    /**
     * Thresholds on the two-finger bearing, which lies in [0, pi/2] because both deltas are
     * absolute. Below pi/8 (22.5 degrees) only x zooms, above 3pi/8 (67.5 degrees) only y zooms,
     * and in between both zoom.
     */
    private static final double MARGIN_X = Math.PI / 8;
    private static final double MARGIN_Y = 3 * Math.PI / 8;
    /**
     * Bounds for the value span covered by SUBAXES_MIN_DISTANCE pixels in pinch zoom, and for the
     * grid step in analyzeBestZoom.
     */
    private static final double MAX_RESOLUTION = 10000;
    private static final double MIN_RESOLUTION = 0.00005;

    /**
     * STORE_* keys hold the two toggles through loadData and saveData; LAST_* keys hold the
     * viewport through surfaceDestroyed and surfaceChanged, with doubles stored as raw long bits.
     */
    private static final String STORE_FLAGS = "STORE_FLAGS";
    private static final String STORE_AXES = "STORE_AXES";

    private static final String LAST_HASH = "LAST_HASH";
    private static final String LAST_WIDTH = "LAST_WIDTH";
    private static final String LAST_HEIGHT = "LAST_HEIGHT";
    private static final String LAST_OFFSET_Y = "LAST_OFFSET_Y";
    private static final String LAST_MIN = "LAST_MIN";
    private static final String LAST_DELTA_X = "LAST_DELTA_X";
    private static final String LAST_DELTA_Y = "LAST_DELTA_Y";

    @NonNull   private final Context context;
    @NonNull   private final BaseResultParser resultParser;
    @Nullable  private OnChangeListener onChangeListener;
    @NonNull   private final ArrayList<Flag> specialPoints;
    /**
     * Static scratch holding x in [0] and the function value in [1]; getPreciseValue fills it and
     * calculateFlagData reads it straight afterwards.
     */
    @NonNull   private static final float[] cachedPrecisePoint = new float[2];

    @NonNull   private final Paint graphPaint;
    @NonNull   private final Paint graphPaintComplex;
    @NonNull   private final Paint axesPaint;

    @NonNull   private final Paint helpAxesPaint; //helping axes and subaxes
    @NonNull   private final Paint axesTextPaint; //helping text on axes

    /**
     * Four floats per segment (x0, y0, x1, y1) as canvas.drawLines expects; the y values are drawn
     * after a translation by offsetY, and the array is sized width * 4 in surfaceChanged.
     */
    @NonNull   private float[] graphData;
    @NonNull   private float[] graphDataComplex;
    /**
     * (width + 1) records of four floats, so width columns produce width segments; slot 0 holds
     * the marker and slot 1 the x value.
     */
    @NonNull   private float[] cachedInputData;
    /**
     * Expression tree bytes; their Arrays.hashCode decides whether a saved viewport belongs to the
     * current expression.
     */
    @NonNull   private byte[] expression;
    /**
     * helpAxesX holds horizontal grid lines and helpAxesY holds vertical ones; unused records are
     * filled with -100 so they land off screen.
     */
    @NonNull   private float[] helpAxesX;
    @NonNull   private float[] helpAxesY;
    /**
     * Static array holding the x-axis segment in [0..3] and the y-axis segment in [4..7]; draw
     * reads [1] for the x-label row and [4] for the y-label column.
     */
    @NonNull   private static final float[] axes = new float[8];
    private boolean displayFlags;
    private boolean displayHelpAxes;

    private boolean useAntiAliasing; //true: enable antialiased drawing

    /**
     * offsetY is the pixel row of value zero, and the graph is drawn shifted by it. offsetX only
     * tracks finger travel for setOffset, while startPosX carries the real horizontal shift.
     */
    private int width;
    private int height;
    private double startPosX; //leftmost point
    private double deltaX; //resolution for axis x
    private double deltaY; //resolution for axis y
    private int offsetY;
    private int offsetX;

    /**
     * Decimal places for label text; getStepX and getStepY set these each time they compute a
     * step.
     */
    private int helpAxesAccuracyTextX;
    private int helpAxesAccuracyTextY;
    private double helpAxesStepX;
    private double helpAxesStepY;

    //Data for calculations
    @NonNull private final PointF startTouch;
    /**
     * Offsets captured at ACTION_DOWN; every pan move and the pinch vertical anchor are measured
     * from these, not from the previous move.
     */
    @NonNull private final Point oldOffset;
    @NonNull private final PointF multiTouchCenter;
    /**
     * Computed from absolute finger deltas, so it always lies between 0 and pi/2.
     */
    private double bearing; //bearing of second finger compared to first finger
    private double multiTouchStartDeltaX;
    private double multiTouchStartDeltaY;
    /**
     * Finger distance when the second finger lands; each move divides the current distance by it
     * to get the zoom factor.
     */
    private float multiTouchStartDistance; //used in pinch zoom
    private boolean touchFlag;
    private boolean multiTouchFlag;

    @NonNull private final StringBuilder stringBuilder = new StringBuilder();

    /**
     * The context must be an Activity, because the cast below throws otherwise.
     */
    GraphDisplay(@NonNull Context context) {
        this.context = context;

        final Activity activity = (Activity) context;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Sizes are scaled from the longer side, so they do not change when the device rotates.
        int length = height > width ? height : width;

        SUBAXES_MIN_DISTANCE = length / 15;
        AXIS_PADDING = length / 30;
        FLAG_PADDING = length / 100;
        FLAG_FONT_SIZE = length / 50;

        specialPoints = new ArrayList<>();

        //set default colors and parameters
        TypedValue typedValue = new TypedValue();
        // One TypedValue is reused for every lookup, so each colour is copied out before the next
        // resolveAttribute overwrites it.
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.Graph_Paint, typedValue, true);
        int graphPaintColor = typedValue.data;
        theme.resolveAttribute(R.attr.Graph_PaintImag, typedValue, true);
        int graphPaintComplexColor = typedValue.data;
        theme.resolveAttribute(R.attr.Graph_Axes, typedValue, true);
        int axesPaintColor = typedValue.data;
        theme.resolveAttribute(R.attr.Graph_AxesHelp, typedValue, true);
        int helpAxesPaintColor = typedValue.data;
        theme.resolveAttribute(R.attr.Graph_AxesText, typedValue, true);
        int axesTextPaintColor = typedValue.data;


        this.graphPaint = new Paint();
        graphPaint.setColor(graphPaintColor);
        graphPaint.setStrokeWidth(2.0f);

        this.graphPaintComplex = new Paint();
        graphPaintComplex.setColor(graphPaintComplexColor);
        graphPaintComplex.setStrokeWidth(1.0f);

        this.axesPaint = new Paint();
        axesPaint.setStrokeWidth(2.0f);
        axesPaint.setColor(axesPaintColor);

        this.helpAxesPaint = new Paint();
        helpAxesPaint.setColor(helpAxesPaintColor);

        // Text is always antialiased; the graph paints get their setting in draw from
        // useAntiAliasing.
        this.axesTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axesTextPaint.setTextSize(FLAG_FONT_SIZE);
        axesTextPaint.setColor(axesTextPaintColor);

        useAntiAliasing = true;

        // Empty buffers let draw and the toggles run before surfaceChanged without indexing past
        // any array.
        this.expression = new byte[0];
        this.graphData = new float[0];
        this.graphDataComplex = new float[0];
        this.cachedInputData = new float[0];
        this.helpAxesX = new float[0];
        this.helpAxesY = new float[0];

        this.startTouch = new PointF();
        this.oldOffset = new Point();
        this.multiTouchCenter = new PointF();
        this.touchFlag = false;
        this.multiTouchFlag = false;

        // Uses the RenderScript parser on API 18 and later and the ComplexMath parser on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            resultParser = new RenderScriptResultParser(context);
        } else { // fall back to ComplexMath
            resultParser = new ComplexMathResultParser();
        }

        // Only the flag and grid toggles are restored here; the viewport waits for surfaceChanged,
        // which knows the size.
        loadData();
    }

    /**
     * Set expression to be drawn.
     * Old expression will be cleared.
     *
     * @param expression expression in Tree format
     */
    void setExpression(@Nullable byte[] expression) {
        // A null argument keeps the current expression but still notifies the listener.
        if (expression != null) {
            this.expression = expression;
            Node expressionTree = NodeUtils.importTree(expression, new NodePreferences(32, Typeface.DEFAULT, 0,0, 0,0, 0));
            if (expressionTree != null)
                resultParser.setExpression(expressionTree);
        }

        if (onChangeListener != null)
            onChangeListener.onChange();
    }

    void setAngleType(@NonNull AngleType angleType) {
        resultParser.setAngleType(angleType);
    }

    /**
     * Turning flags on computes them immediately from the current graphData; turning them off
     * hands the existing flags back.
     */
    void toggleDisplayFlags() {
        displayFlags = !displayFlags;
        if (!displayFlags)
            clearFlagData();
        else
            calculateFlagData();

        if (onChangeListener != null)
            onChangeListener.onChange();
    }

    void toggleDisplayAxes() {
        displayHelpAxes = !displayHelpAxes;

        if (onChangeListener != null)
            onChangeListener.onChange();
    }

    boolean getDisplayFlags() {
        return displayFlags;
    }

    boolean getDisplayAxes() {
        return displayHelpAxes;
    }

    /**
     * Refits the vertical scale to the current curve without moving it along the x axis.
     */
    void verticalCenter() {
        analyzeBestZoom();

        if (onChangeListener != null)
            onChangeListener.onChange();
    }

    /**
     * Set listener for any change that happens involving the graph
     *
     * @param onChangeListener listener to be set
     */
    void setOnChangeListener(@NonNull OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Resize buffers and restore last state of GraphView from preferences
     */
    void surfaceChanged(int width, int height) {
        // offsetX starts from zero because it only measures finger travel; the horizontal position
        // lives in startPosX.
        this.width = width;
        this.height = height;
        offsetX = 0;
        // surfaceDestroyed gave the parser's tokens back, so the expression is handed over again.
        setExpression(expression);

        graphData = new float[this.width * 4];
        graphDataComplex = new float[this.width * 4];
        // The line count is height / SUBAXES_MIN_DISTANCE + 1. For example, 1000 / 128 + 1 gives 8
        // lines, which is 32 floats. This is enough because getStepY never returns less than its
        // input, so grid lines are at least SUBAXES_MIN_DISTANCE pixels apart.
        helpAxesX = new float[(this.height/ SUBAXES_MIN_DISTANCE + 1) * 4];
        helpAxesY = new float[(this.width/ SUBAXES_MIN_DISTANCE + 1) * 4];
        cachedInputData = new float[(this.width + 1) * 4];
        // Only slot 0 is set here; rsGetResult overwrites slot 1 on every recompute.
        for (int i = 0; i < this.width + 1; i++)
            cachedInputData[i * 4] = TOKEN_NUMBER_ID;

        resultParser.resize(this.width);

        boolean shouldAutoScaleAxes = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        // Integer.MAX_VALUE means nothing was saved, so an expression whose hash equals that value
        // is also treated as unsaved.
        int lastHash = sharedPreferences.getInt(LAST_HASH, Integer.MAX_VALUE);
        if (lastHash != Integer.MAX_VALUE && lastHash == Arrays.hashCode(expression)) {
            int fallbackWidth = sharedPreferences.getInt(LAST_WIDTH, width);
            int fallbackHeight = sharedPreferences.getInt(LAST_HEIGHT, height);
            int fallbackOffsetY = sharedPreferences.getInt(LAST_OFFSET_Y, height / 2);
            double min = Double.longBitsToDouble(sharedPreferences.getLong(LAST_MIN, Double.doubleToRawLongBits(Double.NaN)));
            double xres = Double.longBitsToDouble(sharedPreferences.getLong(LAST_DELTA_X, Double.doubleToRawLongBits(Double.NaN)));
            double yres = Double.longBitsToDouble(sharedPreferences.getLong(LAST_DELTA_Y, Double.doubleToRawLongBits(Double.NaN)));

            // Falls back to x in [-5, 5] with square pixels when a stored value is missing or the
            // stored width is below 10.
            if (Double.isNaN(min) || Double.isNaN(xres) || Double.isNaN(yres) || fallbackWidth < 10) {
                startPosX = -5.0;
                deltaX = 10.0f / this.width;
                deltaY = deltaX;
                offsetY = this.height / 2;
            } else {
                // Keeps the old screen centre in the middle. For example, min -10, old width 1000
                // and xres 0.02 give centre 0; with a new width of 500, startPosX becomes -5.
                // offsetY likewise keeps the origin row's distance from the screen centre.
                startPosX = min + fallbackWidth * xres / 2 - this.width * xres / 2;
                deltaX = xres;
                deltaY = yres;
                offsetY = fallbackOffsetY - fallbackHeight / 2 + this.height / 2;
            }
        } else {
            if (lastHash == Integer.MAX_VALUE)
                Log.w(getClass().getSimpleName(), "Cannot load temporary data!");

            // With no matching saved state, the view shows x in [-10, 10] and the y scale is
            // fitted after the first calculation.
            startPosX = -10.0;
            deltaX = (2.0 * 10) / this.width;
            deltaY = deltaX;
            offsetY = this.height / 2;
            shouldAutoScaleAxes = true;
        }

        // graphData must be filled before analyzeBestZoom and calculateFlagData read it.
        // computeAxesPosition follows both so the grid matches the final scale.
        rsGetResult();
        if (shouldAutoScaleAxes)
            analyzeBestZoom();
        computeAxesPosition();
        calculateFlagData();
    }

    /**
     * Save current state of GraphView to preferences
     */
    void surfaceDestroyed() {
        // The viewport is written with commit, which is synchronous and reports failure; saveData
        // uses apply instead.
        SharedPreferences.Editor editor = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putInt(LAST_HASH, Arrays.hashCode(expression));
        editor.putInt(LAST_WIDTH, width);
        editor.putInt(LAST_HEIGHT, height);
        editor.putInt(LAST_OFFSET_Y, offsetY);
        editor.putLong(LAST_MIN, Double.doubleToRawLongBits(startPosX));
        editor.putLong(LAST_DELTA_X, Double.doubleToRawLongBits(deltaX));
        editor.putLong(LAST_DELTA_Y, Double.doubleToRawLongBits(deltaY));
        if (!editor.commit())
            Log.w(getClass().getSimpleName(), "Cannot store temporary data!");

        // Flags are handed back and the parser destroyed only after the state is saved;
        // surfaceChanged later gives the expression to the parser again.
        clearFlagData();
        saveData();
        resultParser.destroy();
    }

    /**
     * Draw the graph
     * @param canvas canvas for drawing
     */
    public void draw(@NonNull Canvas canvas) {
        //Draw helping axes
        if (displayHelpAxes) {
            // Drawing order puts the grid underneath, then the axes, then the imaginary part, then
            // the real part on top.
            canvas.drawLines(helpAxesX, helpAxesPaint);
            canvas.drawLines(helpAxesY, helpAxesPaint);
        }

        //Draw axes
        canvas.drawLines(axes, axesPaint);

        graphPaint.setAntiAlias(useAntiAliasing);
        graphPaintComplex.setAntiAlias(useAntiAliasing);

        //Plot graph
        canvas.translate(0, offsetY);
        canvas.drawLines(graphDataComplex, graphPaintComplex);
        canvas.drawLines(graphData, graphPaint);
        canvas.translate(0, -offsetY);

        //Draw text of subaxes
        for (int i = 0; i < helpAxesY.length / 4; i++) {
            // Unused vertical grid records sit at x = -100, so their labels are drawn off screen.
            stringBuilder.setLength(0);
            // A column's x value is startPosX + pixel * deltaX, the same formula rsGetResult uses.
            formatValueX(stringBuilder, startPosX + helpAxesY[i * 4] * deltaX);
            canvas.drawText(stringBuilder, 0, stringBuilder.length(), helpAxesY[i * 4] + 1.0f, axes[1] - 2.0f, axesTextPaint);
        }
        for (int i = 0; i < helpAxesX.length / 4; i++) {
            if (!Float.isNaN(helpAxesX[i * 4 + 1])) {
                stringBuilder.setLength(0);
                // A row's value is (offsetY - row) * deltaY. For example, offsetY 500, row 372 and
                // deltaY 0.01 give 1.28 before it is rounded to the step.
                formatValueY(stringBuilder, (offsetY - helpAxesX[i * 4 + 1]) * deltaY);
                float width = axesTextPaint.measureText(stringBuilder, 0, stringBuilder.length());
                // Labels go right of the y axis when it is in the left half of the screen,
                // otherwise left of it, offset by the measured text width.
                canvas.drawText(stringBuilder, 0, stringBuilder.length(), axes[4] < this.width / 2 ? axes[4] + 1 : axes[4] - width - 2, helpAxesX[i * 4 + 1] - 2, axesTextPaint);
            }
        }

        //Draw flags for special points
        if (displayFlags) {
            canvas.translate(0, offsetY);
            for (int i = 0; i < specialPoints.size(); i++)
                specialPoints.get(i).draw(canvas, FLAG_PADDING, FLAG_FONT_SIZE);
            canvas.translate(0, -offsetY);
        }
    }

    /**
     * Handle touch events
     * @param event touch event
     */
    public void onTouch(@NonNull MotionEvent event) {
        // The action mask strips the pointer index, so ACTION_POINTER_DOWN matches for any added
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startTouch.set(event.getX(), event.getY());
                oldOffset.set(offsetX, offsetY);
                touchFlag = true;
                // Antialiasing stays off while a finger is down and is turned back on at
                // ACTION_UP or ACTION_CANCEL. Flags are dropped during the gesture and recomputed
                // on release.
                useAntiAliasing = false;
                // Flags are cleared here and rebuilt at ACTION_UP or ACTION_CANCEL.
                clearFlagData();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only while a one-finger drag is active and exactly two pointers
                // are down; a third finger is ignored.
                if (touchFlag && event.getPointerCount() == 2) {
                    double deltaX = Math.abs(event.getX(1) - event.getX(0));
                    double deltaY = Math.abs(event.getY(1) - event.getY(0));
                    bearing = Math.atan2(deltaY, deltaX);
                    multiTouchFlag = true;
                    touchFlag = false;
                    multiTouchStartDistance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                    multiTouchCenter.set(Math.abs(event.getX(0) + event.getX(1)) / 2, Math.abs(event.getY(0) + event.getY(1)) / 2);
                    multiTouchStartDeltaX = this.deltaX;
                    multiTouchStartDeltaY = this.deltaY;
                    // Moves back to the offsets from ACTION_DOWN, which undoes any pan made before
                    // the second finger arrived.
                    setOffset(oldOffset.x, oldOffset.y);
                    clearFlagData();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The new offset is the offset at ACTION_DOWN plus total finger travel. The
                // listener is called only when setOffset reports a change.
                if (touchFlag && setOffset(oldOffset.x - (int) (startTouch.x - event.getX()), oldOffset.y - (int) (startTouch.y - event.getY()))
                        && onChangeListener != null)
                    onChangeListener.onChange();
                if (multiTouchFlag && event.getPointerCount() == 2) {
                    // scale is the current finger distance over the starting distance. For
                    // example, moving from 200 to 300 px gives 1.5, and resolution becomes the
                    // start value divided by 1.5, which zooms in.
                    double scale = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2)) / multiTouchStartDistance; //hand zoom
                    // This is the x value under the pinch centre using the current view. startPosX
                    // is then chosen so that the same value stays under the centre; for example,
                    // startPosX -10, deltaX 0.02 and centre 500 give 0, and with deltaX 0.01
                    // startPosX becomes -5.
                    double multiTouchStartX = startPosX + multiTouchCenter.x * deltaX;
                    // These locals shadow the fields and hold the value span across
                    // SUBAXES_MIN_DISTANCE pixels; a zoom step whose span leaves the resolution
                    // limits is skipped.
                    double deltaX = (multiTouchStartDeltaX / scale) * SUBAXES_MIN_DISTANCE;
                    double deltaY = (multiTouchStartDeltaY / scale) * SUBAXES_MIN_DISTANCE;

                    if (bearing < MARGIN_X) {
                        if (deltaX >= MIN_RESOLUTION && deltaX <= MAX_RESOLUTION) {
                            this.deltaX = multiTouchStartDeltaX / scale;
                            startPosX = multiTouchStartX - multiTouchCenter.x * this.deltaX;
                        }
                    } else if (bearing > MARGIN_Y) {
                        if (deltaY >= MIN_RESOLUTION && deltaY <= MAX_RESOLUTION) {
                            this.deltaY = multiTouchStartDeltaY / scale;
                            // The origin row scales about the centre row from its gesture-start
                            // position. For example, centre 400, start offset 600 and scale 2 give
                            // 800.
                            offsetY = (int) (multiTouchCenter.y + (oldOffset.y - multiTouchCenter.y) * scale);
                        }
                    } else {
                        if (deltaX >= MIN_RESOLUTION && deltaX <= MAX_RESOLUTION && deltaY >= MIN_RESOLUTION && deltaY <= MAX_RESOLUTION) {
                            this.deltaX = multiTouchStartDeltaX / scale;
                            this.deltaY = multiTouchStartDeltaY / scale;
                            startPosX = multiTouchStartX - multiTouchCenter.x * this.deltaX;
                            offsetY = (int) (multiTouchCenter.y + (oldOffset.y - multiTouchCenter.y) * scale);
                        }
                    }

                    rsGetResult();
                    computeAxesPosition();

                    if (onChangeListener != null)
                        onChangeListener.onChange();
                }
                break;

            // Cancel and lift are handled the same way: both gesture modes end, antialiasing
            // returns and flags are recomputed.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchFlag = false;
                multiTouchFlag = false;
                useAntiAliasing = true;

                calculateFlagData();

                if (onChangeListener != null)
                    onChangeListener.onChange();
                break;
        }
    }

    /**
     * Calculate position of help axes and update helpAxesX and helpAxesY
     */
    private void computeAxesPosition() {
        //Draw axes
        float xAxisRow = offsetY;

        //Padding of x axis
        if (xAxisRow < AXIS_PADDING)
            xAxisRow = AXIS_PADDING;
        // Clamping keeps an axis that would be off screen visible at AXIS_PADDING from the edge.
        if (xAxisRow > height - AXIS_PADDING)
            xAxisRow = height - AXIS_PADDING;
        axes[0] = 0;
        axes[1] = xAxisRow;
        axes[2] = width;
        axes[3] = xAxisRow;

        //Padding of y axis
        float yAxisColumn = (float) (-startPosX / deltaX);
        // Column of x = 0 is -startPosX / deltaX. For example, -(-10) / 0.02 gives 500.
        if (yAxisColumn < AXIS_PADDING)
            yAxisColumn = AXIS_PADDING;
        if (yAxisColumn > width - AXIS_PADDING)
            yAxisColumn = width - AXIS_PADDING;
        axes[4] = yAxisColumn;
        axes[5] = 0;
        axes[6] = yAxisColumn;
        axes[7] = height;

        //Draw help axes and subaxes
        helpAxesStepX = getStepX(deltaX * SUBAXES_MIN_DISTANCE);
        // The grid step comes from the span of SUBAXES_MIN_DISTANCE pixels. subStepX is the step
        // spread over that many pixels and serves as the tolerance for finding a column near a
        // multiple of the step.
        double subStepX = helpAxesStepX / SUBAXES_MIN_DISTANCE;
        double helpAxisStepXInPixels = helpAxesStepX / deltaX;
        int offsetXSteps = 0;
        // Scans at most one step of columns for the first x within tolerance of a multiple of the
        // step, choosing that column or the next, whichever remainder is smaller, as the first
        // grid line.
        for (int i = 0; i < helpAxisStepXInPixels; i++) {
            if (Math.abs((startPosX + deltaX * i) % helpAxesStepX) < subStepX) {
                if (Math.abs((startPosX + deltaX * i) % helpAxesStepX) < Math.abs((startPosX + deltaX * (i + 1)) % helpAxesStepX))
                    offsetXSteps = i;
                else
                    offsetXSteps = i + 1;
                break;
            }
        }

        helpAxesStepY = getStepY(deltaY * SUBAXES_MIN_DISTANCE);
        // Negated value at the top row; only remainder magnitudes are compared, so the sign does
        // not change which row is chosen.
        double axisPositionStart = -offsetY * deltaY;
        double subStepY = helpAxesStepY / SUBAXES_MIN_DISTANCE;
        double helpAxesStepYInPixels = helpAxesStepY / deltaY;
        int offsetYSteps = 0;
        for (int i = 0; i < helpAxesStepYInPixels; i++) {
            if (Math.abs((axisPositionStart + deltaY * i) % helpAxesStepY) < subStepY) {
                if (Math.abs((axisPositionStart + deltaY * i) % helpAxesStepY) < Math.abs((axisPositionStart + deltaY * (i + 1)) % helpAxesStepY))
                    offsetYSteps = i;
                else
                    offsetYSteps = i + 1;
                break;
            }
        }

        // Resetting all records first keeps lines from an earlier, denser grid from staying on
        // screen.
        Arrays.fill(helpAxesX, -100.0f);
        Arrays.fill(helpAxesY, -100.0f);
        // Each record is a full-width horizontal line, spaced helpAxesStepYInPixels apart,
        // starting at the row found above.
        for (int i = 0; i < Math.ceil(height / helpAxesStepYInPixels); i++) {
            helpAxesX[i * 4] = 0;
            helpAxesX[i * 4 + 1] = (float) (offsetYSteps + i * helpAxesStepYInPixels);
            helpAxesX[i * 4 + 2] = width;
            helpAxesX[i * 4 + 3] = helpAxesX[i * 4 + 1];
        }
        for (int i = 0; i < Math.ceil(width / helpAxisStepXInPixels); i++) {
            helpAxesY[i * 4] = (float) (offsetXSteps + i * helpAxisStepXInPixels);
            helpAxesY[i * 4 + 1] = 0;
            helpAxesY[i * 4 + 2] = helpAxesY[i * 4];
            helpAxesY[i * 4 + 3] = height;
        }
    }

    /**
     * Calculate step value for axes label. This method shouldn't be called
     * if step value is less than zero.
     *
     * @param startStep estimated step size
     * @return step value
     */
    private double getStepY(double startStep) {
        // Non-positive input logs and yields 1; infinite or NaN input is returned unchanged and
        // leaves the accuracy field untouched.
        if (startStep <= 0) {
            Log.e(getClass().getSimpleName(), "getStep: Input value is less than zero!");
            return 1;
        }
        if (Double.isInfinite(startStep) || Double.isNaN(startStep))
            return startStep;

        //Parse input
        double num;
        if (startStep > 1.0f) {
            // getStepY writes helpAxesAccuracyTextY, which formatValueY reads together with
            // helpAxesStepY. getStepX and formatValueX form the other pair.
            helpAxesAccuracyTextY = 0;
            num = 1.0f;
            // Both loops bring startStep into [0.1, 1] and keep num as the matching power of ten.
            // Only the shrinking loop adds decimal places.
            while (startStep > 1) {
                startStep /= 10.0f;
                num *= 10;
            }
        } else {
            helpAxesAccuracyTextY = 0;
            num = 1.0f;
            while(startStep < 1.0 / 10) {
                startStep *= 10.0f;
                num /= 10.0f;
                helpAxesAccuracyTextY++;
            }
        }

        //Calculate better estimate
        if(startStep < 1.0f / 2) {
            // The result is num, num / 2 or num / 4, each at least the input. For example, 0.37
            // becomes 0.5 with one decimal place, 230 becomes 250, and 0.037 becomes 0.05 with two
            // decimal places.
            if(startStep < 1.0f / 4) {
                num *= 1.0f / 4.0f;
                helpAxesAccuracyTextY += 2;
            } else {
                num *= 1.0f / 2.0f;
                helpAxesAccuracyTextY += 1;
            }
        }

        return num;
    }

    /**
     * Calculate step value for axes label. This method shouldn't be called
     * if step value is less than zero.
     *
     * @param startStep estimated step size
     * @return step value
     */
    private double getStepX(double startStep) {
        // Same algorithm as getStepY, but it writes helpAxesAccuracyTextX, which formatValueX
        // reads with helpAxesStepX.
        if (startStep <= 0) {
            Log.e(getClass().getSimpleName(), "getStep: Input value is less than zero!");
            return 1;
        }
        if (Double.isInfinite(startStep) || Double.isNaN(startStep))
            return startStep;

        //Napakovanie vstupnej hodnoty
        double num;
        if (startStep > 1.0f) {
            helpAxesAccuracyTextX = 0;
            num = 1.0f;
            while (startStep > 1) {
                startStep /= 10.0f;
                num *= 10;
            }
        } else {
            helpAxesAccuracyTextX = 0;
            num = 1.0f;
            while(startStep < 1.0 / 10) {
                startStep *= 10.0f;
                num /= 10.0f;
                helpAxesAccuracyTextX++;
            }
        }

        //Vypocitanie lepsieho odhadu krokovej hodnoty
        if(startStep < 1.0f / 2) {
            if(startStep < 1.0f / 4) {
                num *= 1.0f / 4.0f;
                helpAxesAccuracyTextX += 2;
            } else {
                num *= 1.0f / 2.0f;
                helpAxesAccuracyTextX += 1;
            }
        }

        return num;
    }

    /**
     * Set current screen offset from position of origin
     *
     * @param x screen offset in x axis
     * @param y screen offset in y axis
     * @return true: offset was changed, false: offset is unchanged
     */
    private boolean setOffset(int x, int y) {
        // Moving the finger right lowers startPosX. For example, 10 px at deltaX 0.02 shifts it by
        // 0.2. Horizontal moves recompute the curve, but vertical moves only re-place the axes,
        // because draw applies offsetY as a translation.
        if (x - this.offsetX > 0) {
            int deltaDistance = x - this.offsetX;
            startPosX -= deltaDistance * deltaX;

            this.offsetX = x;
            this.offsetY = y;

            rsGetResult();
            computeAxesPosition();
            return true;
        } else if (this.offsetX - x > 0) {
            int deltaDistance = this.offsetX - x;
            startPosX += deltaDistance * deltaX;
            this.offsetX = x;
            this.offsetY = y;

            rsGetResult();
            computeAxesPosition();
            return true;
        } else if (offsetY != y) {
            this.offsetY = y;
            computeAxesPosition();
            return true;
        }

        return false;
    }

    /**
     * Calculate positions of special points and add them to list
     */
    private void calculateFlagData() {
        // Does nothing while flags are hidden, so every caller can invoke it freely.
        if (!displayFlags) {
            return;
        }
        clearFlagData();

        int xMaxBlocked = 0;
        int xMinBlocked = 0;

        //Calculate special values
        for (int i = 0; i < graphData.length / 4 - 3; i++) {
            //Step in x direction
            int pos = i * 4;
            // Compares the start y of three consecutive segments; the loop bound keeps pos + 9
            // inside the array, and segments with an infinite y are skipped.
            float prev = graphData[pos + 1];
            float current = graphData[pos + 4 + 1];
            float next = graphData[pos + 4 * 2 + 1];

            if (Double.isInfinite(prev) || Double.isInfinite(current) || Double.isInfinite(next))
                continue;

            // xMinBlocked and xMaxBlocked hold back the next flag of the same kind until the scan
            // passes the placed flag's width plus 5 columns.
            if (xMinBlocked <= i && prev < current && current > next) { //local maximum
                // The base is the x of column i by rsGetResult's formula, and the search covers
                // the two columns that follow.
                if (!getPreciseValue(startPosX + deltaX * i, Flag.FlagType.XY_BOTTOM)) //find exact position of value
                    continue;

                // The flag's pixel y is -value / deltaY, the same frame the labels use relative to
                // the offsetY row.
                Flag f = Flag.get(graphData[pos + 4], (float) (-cachedPrecisePoint[1] / deltaY), cachedPrecisePoint[0], cachedPrecisePoint[1],
                        Flag.FlagType.XY_BOTTOM, FLAG_PADDING, FLAG_FONT_SIZE);

                boolean intersection = false;
                for (int k = 0; k < specialPoints.size(); k++) {
                    if (Rect.intersects(f.getRect(), specialPoints.get(k).getRect()))
                        intersection = true;
                }

                // A flag that overlaps any flag already placed is handed back through Flag.put
                // instead of being kept.
                if (!intersection) {
                    specialPoints.add(f);
                    xMinBlocked = f.getRect().width() + i + 5;
                } else
                    Flag.put(f);
            }
            // Because of the && chain, getPreciseValue runs only once the shape test and the
            // blocking check pass.
            if (xMaxBlocked <= i && prev > current && current < next && getPreciseValue(startPosX + deltaX * i, Flag.FlagType.XY_TOP)) { //local minimum
                Flag f = Flag.get(graphData[pos + 4], (float) (-cachedPrecisePoint[1] / deltaY), cachedPrecisePoint[0], cachedPrecisePoint[1],
                        Flag.FlagType.XY_TOP, FLAG_PADDING, FLAG_FONT_SIZE);

                boolean intersection = false;
                for (int k = 0; k < specialPoints.size(); k++) {
                    if (Rect.intersects(f.getRect(), specialPoints.get(k).getRect()))
                        intersection = true;
                }

                if (!intersection) {
                    specialPoints.add(f);
                    xMaxBlocked = i + f.getRect().width() + 5;
                } else
                    Flag.put(f);
            }
        }
    }

    /**
     * Clear all special points
     */
    private void clearFlagData() {
        // Hands every flag back through Flag.put before emptying the list.
        for (int i = 0; i < specialPoints.size(); i++)
            Flag.put(specialPoints.get(i));
        specialPoints.clear();
    }

    /**
     * Find precise position of a local extremum
     *
     * @param base starting value
     * @param type flag type (top or bottom)
     * @return true if an extremum was found; its position is stored in cachedPrecisePoint
     */
    private boolean getPreciseValue(double base, Flag.FlagType type) {
        // Forward differences with a step of 0.001 deltaX at both ends of [base, base + 2 deltaX];
        // if both slopes have the same sign there is no turning point and the method returns
        // false.
        tmpInput[0] = base;
        tmpInput[1] = base + deltaX * 0.001;
        resultParser.calculatePrecise(tmpInput, tmpOutput);
        tmpInput[0] = base + deltaX * 2 - deltaX * 0.001;
        tmpInput[1] = base + deltaX * 2;
        resultParser.calculatePrecise(tmpInput, tmpOutput2);
        if ((tmpOutput[0] < tmpOutput[1] && tmpOutput2[0] < tmpOutput2[1]) || (tmpOutput[0] > tmpOutput[1] && tmpOutput2[0] > tmpOutput2[1]))
            return false;

        double oldAbsDelta = 1.0;
        int maxIterations = 50;
        double currStart = base;
        double delta = deltaX;
        // Halving search: each pass probes the slope at currStart + delta. XY_TOP advances while
        // the value rises and XY_BOTTOM while it falls. The advances add up to less than 2 deltaX,
        // so the search stays inside the checked interval; it stops after 50 passes or when the
        // difference repeats exactly.
        for (int i = 0; i < maxIterations; i++) {
            tmpInput[0] = currStart + delta;
            tmpInput[1] = currStart + delta * 1.001;
            resultParser.calculatePrecise(tmpInput, tmpOutput);

            if (tmpOutput[0] < tmpOutput[1] && type == Flag.FlagType.XY_TOP)
                currStart += delta;
            if (tmpOutput[0] > tmpOutput[1] && type == Flag.FlagType.XY_BOTTOM)
                currStart += delta;

            delta /= 2;

            double newAbsDelta = Math.abs(tmpOutput[0] - tmpOutput[1]);
            if (newAbsDelta == oldAbsDelta)
                break;
            oldAbsDelta = newAbsDelta;
        }

        // Stores currStart + delta (after the last halving) as x and the value at the last probe
        // as y.
        cachedPrecisePoint[0] = (float) (currStart + delta);
        cachedPrecisePoint[1] = (float) tmpOutput[0];
        return true;
    }

    /**
     * Analyze graph and update scale for y axis. Then refresh result and axes position.
     */
    private void analyzeBestZoom() {
        // Looks at the start y of every second segment; if both arrays are NaN everywhere it
        // returns and the scale is left unchanged.
        int index = 1;
        while(Double.isNaN(graphData[index]) && Double.isNaN(graphDataComplex[index])) {
            index += 2 * 4;
            if (index > graphData.length)
                return;
        }

        double newMax;
        if (!Double.isNaN(graphData[index]))
            newMax = graphData[index];
        else
            newMax = graphDataComplex[index];
        if (!Double.isNaN(graphDataComplex[index]) && !Double.isNaN(graphData[index])) {
            if (graphData[index] > graphDataComplex[index])
                newMax = graphDataComplex[index];
        }
        double newMin = newMax;

        //Find maximum and minimum value in graph array
        for (int i = index; i < graphData.length; i += 2 * 4) {
            if (graphData[i] != Double.NaN) {
                if (graphData[i] < newMin)
                    newMin = graphData[i];
                if (graphData[i] > newMax)
                    newMax = graphData[i];
            }
            if (graphDataComplex[i] != Double.NaN && graphDataComplex[i] != 0) {
                if (graphDataComplex[i] < newMin)
                    newMin = graphDataComplex[i];
                if (graphDataComplex[i] > newMax)
                    newMax = graphDataComplex[i];
            }
        }

        // yres is the factor that fits the current pixel range into the height minus two grid
        // spacings. For example, a range of 2000 px with height 1000 and spacing 128 gives 2000 /
        // 744, about 2.69.
        double yres = (newMax - newMin) / (height - SUBAXES_MIN_DISTANCE * 2);
        // The step is computed only to check the new scale against the resolution limits. Its side
        // effect on helpAxesAccuracyTextY is overwritten by the later computeAxesPosition.
        double step = getStepY(deltaY * yres * SUBAXES_MIN_DISTANCE);
        // A flat curve gives a zero range; the factor then stays 1 and the range is widened
        // slightly so offsetY centres the line.
        if (yres == 0) {
            yres = 1;
            newMax += 0.1;
            newMin -= 0.1;
        }
        // After rescaling, newMax and newMin are converted into the new pixel units before
        // centring.
        if (step > MIN_RESOLUTION && step < MAX_RESOLUTION) {
            deltaY *= yres;
            newMax /= yres;
            newMin /= yres;
        }

        // This equals height / 2 - (newMax + newMin) / 2, which puts the middle of the range at
        // the screen centre. For example, height 1000 with range -200 to 100 gives 550.
        if (step < MAX_RESOLUTION)
            offsetY = (int) Math.round((height / 2 + (newMax - newMin) / 2 - newMax));
        else
            offsetY = height / 2;

        rsGetResult();
        computeAxesPosition();
        calculateFlagData();
    }

    // Text output (for labels)

    /**
     * Append formatted value to StringBuilder
     *
     * @param bufferedString StringBuilder to append number
     * @param value value to be appended
     */
    private void formatValueX(@NonNull StringBuilder bufferedString, double value) {
        // Snaps the value to the nearest multiple of the step, so 1.27 with a step of 0.25 shows
        // as 1.25. Zero appends nothing, which leaves the origin label blank.
        value = ((int) Math.round(value / helpAxesStepX)) * helpAxesStepX;
        if (value == 0)
            return;

        if (value == (long) value)
            bufferedString.append((int) value);
        else
            StringUtils.fastFormat(bufferedString, value, helpAxesAccuracyTextX);
    }

    /**
     * Append formatted value to StringBuilder
     *
     * @param bufferedString StringBuilder to append number
     * @param value value to be appended
     */
    private void formatValueY(@NonNull StringBuilder bufferedString, double value) {
        // Same snapping as formatValueX, but using the y step and the y decimal places.
        value = ((int) Math.round(value / helpAxesStepY)) * helpAxesStepY;
        if (value == 0)
            return;

        if (value == (long) value)
            bufferedString.append((int) value);
        else
            StringUtils.fastFormat(bufferedString, value, helpAxesAccuracyTextY);
    }

    /**
     * Load Graph stored data from last application session
     */
    private void loadData() {
        // Defaults hide the flags and show the grid.
        SharedPreferences sharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            Log.e(getClass().getSimpleName(), "Cannot load shared preferences from context");
            return;
        }

        displayFlags = sharedPreferences.getBoolean(STORE_FLAGS, false);
        displayHelpAxes = sharedPreferences.getBoolean(STORE_AXES, true);
    }

    /**
     * Save Graph stored data for next application session
     */
    private void saveData() {
        // apply writes in the background and reports no failure.
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.putBoolean(STORE_FLAGS, displayFlags);
        sharedPreferencesEditor.putBoolean(STORE_AXES, displayHelpAxes);
        sharedPreferencesEditor.apply();
    }

    /**
     * Fill cachedInputData with relevant data and calculate graph data.
     */
    private void rsGetResult() {
        // Column i gets x = startPosX + i * deltaX, stored as a float in slot 1. Width + 1 values
        // are needed because width segments each need a start and an end.
        for (int i = 0; i < width + 1; i++)
            cachedInputData[i * 4 + 1] = (float) (startPosX + deltaX * i);
        resultParser.calculate(cachedInputData, (float) deltaY, graphData, graphDataComplex);
    }

    /**
     * Static scratch buffers used by getPreciseValue for two inputs and two outputs per
     * calculatePrecise call.
     */
    @NonNull private static final double[] tmpInput = new double[2];
    @NonNull private static final double[] tmpOutput = new double[2];
    @NonNull private static final double[] tmpOutput2 = new double[2];
}
