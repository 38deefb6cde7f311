/*
 * Lays out a grid of node chains between square brackets drawn as paths. setMatrix creates one
 * Empty-headed chain per cell in row-major order, along with size arrays. measure sizes every cell
 * and derives each column's width and each row's height. setPosition centres each cell within its
 * slot and builds the bracket paths. Touch and selection ask the cells first and then map the
 * point to a grid slot. duplicate rebuilds the same grid with copies of the cell contents.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.Dimen;
import com.galvitor.graph.utils.MatrixInterface;

import java.util.Arrays;

/**
 * Matrix of nodes.
 */
class Matrix extends Node implements MatrixInterface {
    /**
     * Bracket paths are kept in layout coordinates and only moved temporarily while drawing.
     */
    @NonNull
    private final Path leftBrace;
    @NonNull
    private final Paint bracePaint;
    @NonNull
    private final Path rightBrace;
    /**
     * Grid size is zero until setMatrix runs, so every array starts empty.
     */
    private byte cols = 0;
    private byte rows = 0;
    /**
     * Tallest cell in each row and widest cell in each column, rebuilt by each measure call.
     */
    @NonNull
    private float[] maxRowsHeight;
    @NonNull
    private float[] maxColsWidth;
    /**
     * One Dimen per cell, parallel to childNodes: index = row * cols + col.
     */
    @NonNull
    private Dimen[] dimens;
    private float scaledSpacePadding;
    private float width;
    private float height;

    /**
     * Default Constructor.
     *
     * @param type See {@link #type}.
     * @param prefs See {@link #preferences}.
     */
    Matrix(@NonNull final NodeType type, @NonNull final NodePreferences prefs) {
        super(type, prefs);
        leftBrace = new Path();
        rightBrace = new Path();
        maxRowsHeight = new float[rows];
        maxColsWidth = new float[cols];
        dimens = new Dimen[0];

        bracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bracePaint.setStrokeJoin(Paint.Join.ROUND);
        bracePaint.setStyle(Paint.Style.STROKE);
        bracePaint.setColor(prefs.getTextColor());
    }


    @Override
    public void setMatrix(final byte cols, final byte rows) {
        this.cols = cols;
        this.rows = rows;
        maxRowsHeight = new float[rows];
        maxColsWidth = new float[cols];
        dimens = new Dimen[cols * rows];

        // Each cell starts as an Empty node parented to this matrix at the current scale.
        for (int i = 0; i < dimens.length; ++i) {
            final Node n = NodeType.EMPTY.createNode(preferences);
            n.parentNode = this;
            n.setScale(getScale());
            childNodes.add(n);
            dimens[i] = new Dimen();
        }
    }


    @Override
    public byte getCols() {
        return cols;
    }


    @Override
    public byte getRows() {
        return rows;
    }

    @Override
    public void measure() {
        setScale(prevNode.getScale());

        for (final Node n : childNodes) {
            n.setScale(getScale());
        }

        scaledSpacePadding = preferences.getSpacePadding() * getScale();

        // Each cell chain is measured into its own Dimen before the row and column maxima are
        // derived.
        for (int i = 0; i < childNodes.size(); i++) {
            calculateNumberSpaces(childNodes.get(i));
            getSiblingsDimensions(childNodes.get(i), dimens[i]);
        }

        // Reset so a cell that shrank since the last measure no longer keeps the old maximum.
        Arrays.fill(maxColsWidth, 0);
        Arrays.fill(maxRowsHeight, 0);
        int k = 0;

        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < cols; ++j) {
                if (dimens[k].height > maxRowsHeight[i]) {
                    maxRowsHeight[i] = dimens[k].height;
                }

                if (dimens[k].width > maxColsWidth[j]) {
                    maxColsWidth[j] = dimens[k].width;
                }

                ++k;
            }
        }

        // Total size is one padding plus each column and its trailing padding, and likewise for
        // rows. Example: columns 10 and 20 with padding 4 give 4 + 14 + 24 = 42.
        width = scaledSpacePadding;

        for (final float f : maxColsWidth) {
            width += f + scaledSpacePadding;
        }

        height = scaledSpacePadding;

        for (final float f : maxRowsHeight) {
            height += f + scaledSpacePadding;
        }

        bracePaint.setStrokeWidth(getScale() * preferences.getThickness());

        setDimension(width, height);
    }


    @Override
    void setPosition(final float x, final float y) {
        super.setPosition(x, y);

        float lastHeight = 0;
        int idx = 0;

        for (int i = 0; i < rows; ++i) {
            float lastWidth = 0;

            for (int j = 0; j < cols; ++j) {
                // Each cell is centred in its slot: its spare width and height are split in half
                // on each side.
                measureBaseline(
                        childNodes.get(idx),
                        x + scaledSpacePadding + lastWidth + (maxColsWidth[j] - dimens[idx].width) / 2,
                        y + scaledSpacePadding + lastHeight + (maxRowsHeight[i] - dimens[idx].height) / 2
                );

                lastWidth += maxColsWidth[j] + scaledSpacePadding;
                ++idx;
            }

            lastHeight += maxRowsHeight[i] + scaledSpacePadding;
        }

        // Paths are rebuilt on every reposition, so they follow the current size and scale.
        computePath(x, y);
    }


    @Nullable
    @Override
    Node onTouch(final float x, final float y) {
        if (!inArea(x, y)) {
            return null;
        }

        for (final Node b : childNodes) {
            Node n = b;

            do {
                Node node = n.onTouch(x, y);
                if (node != null) {
                    return node;
                }
                n = n.nextNode;
            }
            while (null != n);
        }

        // Each slot's hit area is widened by half a padding on each side, so touches on the gaps
        // still land in a cell.
        final float padding = getScale() * preferences.getSpacePadding();
        float minPosY = getY() + padding / 2;

        for (int i = 0; i < rows; ++i) {
            if (y < minPosY + maxRowsHeight[i] + padding) {
                float minPosX = getX() + padding / 2;

                for (int j = 0; j < cols; ++j) {
                    if (x < minPosX + maxColsWidth[j] + padding) {
                        // Within a slot, the left half selects the cell's first node and the right
                        // half selects its last sibling. Example: with cols 3, row 1, column 2
                        // maps to child 5.
                        if (x < minPosX + (maxColsWidth[j] + padding) / 2) {
                            return childNodes.get(i * cols + j);
                        }
                        return childNodes.get(i * cols + j).getLastSibling();
                    }
                    minPosX += maxColsWidth[j] + padding;
                }
            }
            minPosY += maxRowsHeight[i] + padding;

        }

        // A point past the last row or column falls back to the matrix itself.
        return this;
    }


    @Nullable
    @Override
    public Node onSelect(float x, float y) {
        if (!inArea(x, y)) {
            return null;
        }

        for (final Node b : childNodes) {
            Node n = b;

            do {
                Node node = n.onSelect(x, y);

                if (node != null) {
                    return node;
                }

                n = n.nextNode;
            }
            while (null != n);
        }

        final float padding = getScale() * preferences.getSpacePadding();
        float minPosY = getY() + padding / 2;

        for (int i = 0; i < rows; ++i) {
            if (y < minPosY + maxRowsHeight[i] + padding) {
                float minPosX = getX() + padding / 2;

                for (int j = 0; j < cols; ++j) {
                    // Selection uses the same slot mapping as onTouch.
                    if (x < minPosX + maxColsWidth[j] + padding) {
                        if (x < minPosX + (maxColsWidth[j] + padding) / 2) {
                            return childNodes.get(i * cols + j);
                        }
                        else {
                            return childNodes.get(i * cols + j).getLastSibling();
                        }
                    }

                    minPosX += maxColsWidth[j] + padding;
                }
            }

            minPosY += maxRowsHeight[i] + padding;

        }

        return this;
    }


    @Override
    public void draw(@NonNull final Canvas canvas, final float x, final float y) {
        Node n;

        for (final Node b : childNodes) {
            n = b;
            do {
                n.draw(canvas, x, y);
                n = n.nextNode;
            }
            while (null != n);
        }

        // On this one API level the paths are rebuilt at the drawing offset. Elsewhere they are
        // shifted by the offset, drawn, and shifted back, so the stored layout coordinates stay as
        // they were.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            computePath(getX() + x, getY() + y);
            canvas.drawPath(leftBrace, bracePaint);
            canvas.drawPath(rightBrace, bracePaint);
        }
        else {
            leftBrace.offset(x, y);
            canvas.drawPath(leftBrace, bracePaint);
            leftBrace.offset(-x, -y);

            rightBrace.offset(x, y);
            canvas.drawPath(rightBrace, bracePaint);
            rightBrace.offset(-x, -y);
        }
    }


    @Override
    float getBaselineUpperHeight() {
        return getHeight() / 2;
    }


    @Override
    float getBaselineLowerHeight() {
        return getHeight() / 2;
    }

    @Override
    Node duplicate() {
        // The copy gets the same grid, so each cell already has an Empty head to append to.
        Node n = type.createNode(preferences);
        ((Matrix) n).setMatrix(cols, rows);

        for (int i = 0; i < childNodes.size(); ++i) {
            Node current = getChildNodes(i);
            Node target = n.getChildNodes(i);

            // Empty placeholders are skipped. The value returned by add becomes the next insertion
            // point, so copied nodes keep their order within the cell.
            do {
                if (current.type != NodeType.EMPTY) {
                    target = target.add(current.duplicate());
                }
                current = current.nextNode;
            }
            while (null != current);
        }

        return n;
    }


    /**
     * Each bracket is three strokes: a top serif, a vertical bar half a padding in from the edge,
     * and a bottom serif. Example: with padding 4, the left bracket runs from x+6 to x+2 at the
     * top, down the full height, and back to x+6; the right bracket mirrors this from the width.
     */
    private void computePath(final float x, final float y) {
        leftBrace.reset();
        leftBrace.moveTo(x + scaledSpacePadding * 1.5f, y + scaledSpacePadding / 2);
        leftBrace.lineTo(x + scaledSpacePadding / 2, y + scaledSpacePadding / 2);
        leftBrace.lineTo(x + scaledSpacePadding / 2, y + height - scaledSpacePadding / 2);
        leftBrace.lineTo(x + scaledSpacePadding * 1.5f, y + height - scaledSpacePadding / 2);

        rightBrace.reset();
        rightBrace.moveTo(x + width - scaledSpacePadding * 1.5f, y + scaledSpacePadding / 2);
        rightBrace.lineTo(x + width - scaledSpacePadding / 2, y + scaledSpacePadding / 2);
        rightBrace.lineTo(x + width - scaledSpacePadding / 2, y + height - scaledSpacePadding / 2);
        rightBrace.lineTo(x + width - scaledSpacePadding * 1.5f, y + height - scaledSpacePadding / 2);
    }
}
