package com.galvitor.graph.utils;

/**
 * Position and size of a node: the top-left corner and the width and height measured from it.
 */
public class RectF {
    private float x;
    private float y;
    private float width;
    private float height;

    public void setXY(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public void setWH(final float width, final float height) {
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Edges count as inside.
     */
    public boolean inArea(final float x, final float y) {
        return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
    }
}
