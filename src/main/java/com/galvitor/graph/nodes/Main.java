/*
 * Root node that holds the top level of an expression as a sibling chain hung from an Empty child.
 * measure sizes the chain, takes that size as its own and positions the tree at the origin. Touch
 * and selection are forwarded to each sibling in turn, and the chain head is the fallback.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.Dimen;

/**
 * Main node which root for all siblings.
 */
class Main extends Node {
    /**
     * Head of the top-level sibling chain; its scale follows this node's scale rather than a
     * preceding node's.
     */
    @NonNull
    private final Node subNode;
    @NonNull
    private final Dimen subNodeDimen;

    /**
     * Default constructor.
     *
     * @param type See {@link #type}.
     * @param prefs See {@link #preferences}.
     */
    Main(@NonNull final NodeType type, @NonNull final NodePreferences prefs) {
        super(type, prefs);
        subNode = new Empty(NodeType.EMPTY, prefs);
        subNode.parentNode = this;
        subNode.setScale(getScale());
        subNodeDimen = new Dimen();
        childNodes.add(subNode);
    }

    @Override
    public void measure() {
        subNode.setScale(getScale());
        calculateNumberSpaces(subNode);
        getSiblingsDimensions(subNode, subNodeDimen);
        setDimension(subNodeDimen.width, subNodeDimen.height);
        // Layout always restarts at (0, 0) after sizing, because the root has no parent to place
        // it.
        setPosition(0, 0);
    }


    @Override
    void setPosition(final float x, final float y) {
        super.setPosition(x, y);
        measureBaseline(subNode, x, y);
    }


    @Nullable
    @Override
    Node onTouch(final float x, final float y) {
        if (!inArea(x, y)) {
            return null;
        }

        Node node = subNode;

        do {
            Node n = node.onTouch(x, y);
            if (n != null) {
                return n;
            }
            node = node.nextNode;
        }
        while (null != node);

        // A touch inside the bounds that no sibling claims returns the chain head.
        return subNode;
    }


    @Nullable
    @Override
    public Node onSelect(float x, float y) {
        // Clamping pulls a point outside the bounds onto the nearest edge, so a drag past the
        // expression still selects a node instead of returning null.
        if (x < getX()) {
            x = getX();
        }

        if (x > getX() + getWidth()) {
            x = getX() + getWidth();
        }

        if (y < getY()) {
            y = getY();
        }

        if (y > getY() + getHeight()) {
            y = getY() + getHeight();
        }

        Node node = subNode;

        do {
            Node n = node.onSelect(x, y);

            if (n != null) {
                return n;
            }

            node = node.nextNode;
        }
        while (null != node);

        node = subNode;

        // When no child claims the point, the first sibling whose horizontal span holds x is
        // chosen; if none does, the chain head is.
        do {
            if (x > node.getX() && x <= node.getX() + node.getWidth()) {
                return node;
            }

            node = node.nextNode;
        }
        while (null != node);

        return subNode;
    }


    @Override
    public void draw(@NonNull final Canvas canvas, final float x, final float y) {
        Node node = subNode;
        do {
            node.draw(canvas, x, y);
            node = node.nextNode;
        }
        while (null != node);
    }


    @Override
    float getBaselineUpperHeight() {
        // The root is never placed on another node's baseline, so both baseline getters throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }


    @Override
    float getBaselineLowerHeight() {
        throw new UnsupportedOperationException();
    }
}
