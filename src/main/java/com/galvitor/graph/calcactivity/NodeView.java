/*
 * Custom view that draws one Node tree from its top-left corner, taking the full offered width and
 * the tree's measured height. A caller sets the tree with setTree and must then request layout, as
 * PostJob does, since setTree alone neither remeasures nor redraws.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galvitor.graph.nodes.Node;

/**
 * Display Node trees
 */
public class NodeView extends View {

    @Nullable
    private Node tree;

    public NodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Ensures onDraw is called for this view.
        setWillNotDraw(false);
    }

    public void setTree(@NonNull final Node tree) {
        this.tree = tree;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (tree == null) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        tree.measure();
        float height = tree.getHeight();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.round(height));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (tree == null) {
            return;
        }
        tree.draw(canvas, 0, 0);
    }
}
