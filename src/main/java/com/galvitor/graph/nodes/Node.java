/*
 * Models one element of an editable formula as a node in a doubly linked row of siblings, where
 * each node can own child rows whose first entries act as anchors. Editing calls (add, put,
 * addTree, remove) splice nodes into a row and mark layout stale. invalidate then walks upward
 * through parents so every enclosing row is re-measured. Layout runs through measureBaseline and
 * getSiblingsDimensions, which call measure on stale nodes, align a row on a shared baseline and
 * assign brace depths. Scale and text size flow from NodePreferences into each node's Paint, and
 * put copies the left neighbour's scale into inserted nodes.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.complexmath.BaseType;
import com.galvitor.graph.utils.Dimen;
import com.galvitor.graph.utils.RectF;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public abstract class Node implements Cloneable {
     static final float SCALE_MULTIPLIER = 0.8f;
     // Bounds used by setScale: any requested scale outside 0.2..1.7 is clamped to the nearest
     // bound, so 2.0 becomes 1.7.
     private static final float SCALE_THRESHOLD_MAX = 1.7f;
     private static final float SCALE_THRESHOLD_MIN = 0.2f;

     @NonNull
     final NodeType type;
     @NonNull
     final Paint paint;
    @Nullable
     Node prevNode;
    @Nullable
     Node nextNode;
    @Nullable
     Node parentNode;
    @NonNull
     final List<Node> childNodes;
    @NonNull
     final NodePreferences preferences;
    @NonNull
     private final RectF dimensions;
    // Starts at 1, so calling setScale(1) on a fresh node leaves the text size untouched.
    private float scale;
    @NonNull
     private final Paint debugPaint;
    // Stays false until a measure implementation calls setDimension. The layout helpers re-measure
    // any node where it is false, and invalidate stops early on such a node.
    private boolean valid;

     Node(@NonNull NodeType type, @NonNull NodePreferences preferences) {
        this.preferences = preferences;
        this.type = type;
        dimensions = new RectF();
        // Configured from preferences once; afterwards only the text size changes, through
        // setScale.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(preferences.getTextColor());
        paint.setTextSize(preferences.getFontSize());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setTypeface(preferences.getTypeface());
        paint.setHinting(Paint.HINTING_ON);
        debugPaint = new Paint();
        scale = 1;
        valid = false;
        // Each entry is the first node of a child row; duplicate and addTree read these rows by
        // index.
        childNodes = new ArrayList<>();
    }
    @Nullable
    public Node onSelect(float x, float y) {
        return inArea(x, y) ? this : null;
    }

     final boolean inArea(float x, float y) {
        return dimensions.inArea(x, y);
    }

     void drawRectDebug(@NonNull Canvas canvas, float x, float y) {
        // Draws the measured bounds shifted by the caller's offset x, y, using a default Paint.
        canvas.drawRect(getX() + x, getY() + y, getX() + getWidth() + x, getY() + getHeight() + y, debugPaint);
    }

    @NonNull
    public final Node add(@NonNull Node node) {
         // put links the node after this one; the invalidation below is what add adds. It
         // dereferences parentNode, so this node must belong to a parent row.
         put(node);

        parentNode.invalidate();

        //recalculate sub-positioning elements
        Node tmp = getFirstSibling();
        // Starts at the row head, so every sibling whose type depends on neighbour positions is
        // marked stale, not only those after the insertion point.
        do {
            if (tmp.type.needRecalculatePosition())
                tmp.invalidateOnlyThis();
            tmp = tmp.nextNode;
        } while (tmp != null);

        return node;
    }

    @NonNull
    public final Node put(@NonNull Node node) {
        if (nextNode != null) {
            node.nextNode = nextNode;
            nextNode.prevNode = node;
        } else
            node.nextNode = null;
        nextNode = node;
        node.prevNode = this;
        node.parentNode = parentNode;
        node.valid = false;
        node.setScale(scale);
        return node;
    }

    @NonNull
    public final Node addTree(@NonNull Node node) {
        Node last;
        // head is the first real entry after the anchor; the anchor itself is not moved.
        Node head = node.childNodes.get(0).nextNode;
        if (head != null && node.type == NodeType.MAIN) {
            last = node.childNodes.get(0).getLastSibling();
            if (nextNode != null) {
                last.nextNode = nextNode;
                nextNode.prevNode = last;
            } else
                last.nextNode = null;
            nextNode = head;
            head.prevNode = this;
            do {
                head.parentNode = parentNode;
                head = head.nextNode;
            } while (head != null);
        } else return this;
        parentNode.invalidate();

        //recalculate sub-positioning elements
        Node tmp = getFirstSibling();
        do {
            if (tmp.type.needRecalculatePosition())
                tmp.invalidateOnlyThis();
            tmp = tmp.nextNode;
        } while (tmp != null);


        return last;
    }

    @NonNull
    Node remove() {
        if (nextNode != null)
            nextNode.prevNode = prevNode;
        prevNode.nextNode = nextNode;

        parentNode.invalidate();

        //recalculate sub-positioning elements
        Node tmp = prevNode.getFirstSibling();
        do {
            if (tmp.type.needRecalculatePosition())
                tmp.invalidateOnlyThis();
            tmp = tmp.nextNode;
        } while (tmp != null);
        return prevNode;
    }

     final void invalidate() {
        // An already stale node is taken to have stale ancestors, so returning here stops the
        // upward walk; add and remove call this on the parent, which is how an edit reaches the
        // root.
        if (!valid)
            return;
        valid = false;
        //recalculate sub-positioning elements
        Node tmp = getFirstSibling();
        do {
            if (tmp.type.needRecalculatePosition())
                tmp.invalidateOnlyThis();
            tmp = tmp.nextNode;
        } while (tmp != null);

        if (parentNode != null)
            //invalidate parents
            parentNode.invalidate();
    }

     final void invalidateOnlyThis() {
        valid = false;
    }

     // Marks this node, every following sibling and all their descendants stale by recursing
     // through childNodes; siblings before this node are left as they are.
     final void invalidateTree() {
        Node tmp = this;
        do {
            tmp.invalidateOnlyThis();
            //recurrent call
            for (Node node : tmp.childNodes)
                node.invalidateTree();

            tmp = tmp.nextNode;
        } while (tmp != null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        //noinspection SimplifiableIfStatement
        if (o == null || getClass() != o.getClass())
            return false;
        return type == ((Node)o).type;
    }

    // Deep copy: type.createNode builds an empty node whose child anchors are matched by index
    // with this node's. Each non-EMPTY entry of each child row is duplicated recursively and
    // appended. anchor advances to the node that add returns, so order is kept.
    Node duplicate() {
        Node duplicate = type.createNode(preferences);
        for (int i = 0; i < childNodes.size(); i++) {
            Node tmp = getChildNodes(i);
            Node anchor = duplicate.getChildNodes(i);
            do {
                if (tmp.type != NodeType.EMPTY)
                    anchor = anchor.add(tmp.duplicate());
                tmp = tmp.nextNode;
            } while (tmp != null);
        }
        return duplicate;
    }

    @Override
    public String toString() {
        return type.getVisual();
    }

    /**
     * get definitive node type
     */
    @NonNull
    public final NodeType getType() {
        return type;
    }

    /**
     * @return unsigned a sign width size
     */
    public final float getWidth() {
        return dimensions.getWidth();
    }

    /**
     * @return unsigned a sign height size
     */
    public final float getHeight() {
        return dimensions.getHeight();
    }

    /**
     * @return x axes position
     */
    public final float getX() {
        return dimensions.getX();
    }

    /**
     * @return y axes position
     */
    public final float getY() {
        return dimensions.getY();
    }

    /**
     * @return current scale size
     */
    public final float getScale() {
        return scale;
    }

    /**
     * @return number of child nodes
     */
    public final int getChildCount() {
        return childNodes.size();
    }

    @NonNull
    public final Node getChildNodes(int id) {
        return childNodes.get(id);
    }


    /**
     * @return next node instance or null
     */
    @Nullable
    public final Node getNextNode() {
        return nextNode;
    }

    /**
     * find last sibling node
     */
    @NonNull
    public final Node getLastSibling() {
        Node node = this;
        while (node.nextNode != null)
            node = node.nextNode;
        return node;
    }

    /**
     * find first sibling node
     */
    @NonNull
    public final Node getFirstSibling() {
        Node node = this;
        while (node.prevNode != null)
            node = node.prevNode;
        return node;
    }

    /**
     * test whether the node is one of this node's siblings
     */
    final boolean isSibling(@Nullable Node node) {
        if (node == null) return false;
        Node tmpNode = getFirstSibling();
        do {
            if (tmpNode == node)
                return true;
            tmpNode = tmpNode.nextNode;
        } while (tmpNode != null);
        return false;
    }

    @CallSuper
    void setPosition(float x, float y) {
        dimensions.setXY(x, y);
    }

     final void setDimension(float width, float height) {
        // Setting the size is what marks a node valid, so every measure implementation has to end
        // here.
        dimensions.setWH(width, height);
        valid = true;
    }

     final void setScale(float scale) {
        if (scale < SCALE_THRESHOLD_MIN)
            scale = SCALE_THRESHOLD_MIN;
        else if (scale > SCALE_THRESHOLD_MAX)
            scale = SCALE_THRESHOLD_MAX;
        if (this.scale != scale) {
            //apply only different scale size
            this.scale = scale;
            // Text size is truncated to an int: font size 30 at scale 0.8 gives 24, and at scale
            // 0.75 the 22.5 becomes 22.
            paint.setTextSize((int) (scale * preferences.getFontSize()));
        }
    }

    public abstract void draw(@NonNull Canvas canvas, float x, float y);

    /**
     * measure implementation use {@link Node#setDimension(float, float)}
     */
    public abstract void measure();

    abstract float getBaselineLowerHeight();

    abstract float getBaselineUpperHeight();

    @Nullable
    abstract Node onTouch(float x, float y);

     // Lays out the row starting at node with its top-left at x, y. All nodes share the baseline
     // at y + offsetY, where offsetY is the largest upper height in the row. With upper heights 10
     // and 14, the first node goes to y + 4 and the second to y, while x advances by each width.
     static void measureBaseline(@NonNull Node node, float x, float y) {
        float offsetY = getSiblingsBaselineUpperOffset(node);
        Node tmp = node;

        //set position to all nodes
        float offsetX = 0;
        do {
            if (!tmp.valid)
                tmp.measure();
            tmp.setPosition(x + offsetX, y + offsetY - tmp.getBaselineUpperHeight());
            offsetX += tmp.getWidth();
            tmp = tmp.nextNode;
        } while (tmp != null);

        //brace validator
        int deep = 0;
        do {
            if (node.type.hasLeftBrace() || node.type.hasRightBrace()) {
                //recalculate brace deep
                BraceValidator braceValidator = (BraceValidator) node;
                if (node.type == NodeType.BRACE_RIGHT)
                    braceValidator.setDeep(--deep);
                else {
                    braceValidator.setDeep(deep);
                    deep++;
                }
                braceValidator.validateBrace();
            }
            node = node.nextNode;
        } while (node != null);
    }

    /**
     * @return obtain upper border from node siblings
     */
    private static float getSiblingsBaselineUpperOffset(@NonNull Node node) {
        // Starting at 0 means a row whose upper heights are all negative yields 0.
        float offset = 0;
        do {
            if (!node.valid)
                node.measure();
            float nodeUpper = node.getBaselineUpperHeight();
            if (nodeUpper > offset)
                offset = nodeUpper;

            node = node.nextNode;
        } while (node != null);
        return offset;
    }

    /**
     * avoid to loop two times for nodes
     * <p>
     * stores the dimension of the siblings in the existing Dimen object
     */
     static void getSiblingsDimensions(@NonNull Node node, @NonNull Dimen dimen) {
        // Width is the sum of all widths, and height is the largest upper plus the largest lower
        // height: nodes with (upper, lower) of (10, 4) and (14, 2) give height 18.
        float width = 0f, upper = 0f, lower = 0f;
        do {
            if (!node.valid)
                node.measure();
            float nodeUpper = node.getBaselineUpperHeight();
            float nodeLower = node.getBaselineLowerHeight();
            width += node.getWidth();
            if (nodeUpper > upper)
                upper = nodeUpper;
            if (nodeLower > lower)
                lower = nodeLower;
            node = node.nextNode;
        } while (node != null);

        dimen.width = width;
        dimen.height = upper + lower;
    }

    /**
     * setup digital number space
     */
    static void calculateNumberSpaces(@NonNull Node anchor) {
        // Scans the row after anchor for runs of consecutive NUMBER-subtype nodes. A BASE node
        // sets the base for the next run, and a NUMBER_DOT splits integer from fraction digits.
        // NUMBER_IMAGINARY and the dot are not counted. When a run ends, its counts go to
        // calcNumberSpace and the base resets to DEC.
        Node firstDigit = null, node = anchor.nextNode;
        BaseType type = BaseType.DEC;
        Node dot = null;
        int integerDigits = 0, fractionDigits = 0;
        while (node != null) {
            if (node.type.getSubType() == NodeType.Type.BASE)
                type = (BaseType) node.type.getTokenType();
            if (node.type.getSubType() == NodeType.Type.NUMBER) {
                // With several dots in one run the last one is kept, and every digit after the
                // first dot counts as fraction.
                if (node.type == NodeType.NUMBER_DOT)
                    dot = node;
                if (node.type != NodeType.NUMBER_IMAGINARY && node.type != NodeType.NUMBER_DOT) {
                    if (dot != null)
                        fractionDigits++;
                    else
                        integerDigits++;
                }
                if (firstDigit == null)
                    firstDigit = node;

                if (node.nextNode == null || node.nextNode.type.getSubType() != NodeType.Type.NUMBER) {

                    calcNumberSpace(type, integerDigits, fractionDigits, firstDigit, node, dot);

                    integerDigits = 0;
                    fractionDigits = 0;
                    firstDigit = null;
                    dot = null;
                    type = BaseType.DEC;
                }

            }
            node = node.nextNode;
        }
    }

    // Sets grouping flags on digits with setSpace, using type.groupSize. Without a dot, digits are
    // counted from the right end. In base 10 with a dot, the integer part is counted leftward from
    // the dot and the fraction rightward. A dot in any other base, or a part shorter than one
    // group, leaves that part's flags unchanged.
    private static void calcNumberSpace(BaseType type, int integerDigits, int fractionDigits, @NonNull Node firstDigit, @NonNull Node node, @Nullable Node dot) {
        if (dot == null) {
            //if number not exist fraction part
            if (integerDigits < type.groupSize)
                return;
            int i = 0;
            do {
                if (node.type != NodeType.NUMBER_IMAGINARY) {
                    Number number = (Number) node;
                    // With groupSize 3 and digits 1234567, indexes from the right run 0..6, so 4
                    // (i=3) and 1 (i=6) are flagged and the rest cleared.
                    if (i > 0 && i % type.groupSize == 0)
                        number.setSpace(true);
                    else
                        number.setSpace(false);
                    i++;
                }
                if (node == firstDigit)
                    break;
                node = node.prevNode;
            } while (node != null);
        } else if (type == BaseType.DEC) {
            if (integerDigits >= type.groupSize) {
                Node tmp = dot.prevNode;
                //no integer part before the dot
                if (tmp == null || tmp.type.getSubType() != NodeType.Type.NUMBER)
                    return;
                int i = 0;
                do {
                    if (tmp.type != NodeType.NUMBER_IMAGINARY) {
                        Number number = (Number) tmp;
                        if (i > 0 && i % type.groupSize == 0)
                            number.setSpace(true);
                        else
                            number.setSpace(false);
                        i++;
                    }
                    if (tmp == firstDigit)
                        break;
                    tmp = tmp.prevNode;
                } while (tmp != null);
            }
            if (fractionDigits >= type.groupSize) {
                Node tmp = dot.nextNode;
                if (tmp != null && tmp.type.getSubType() == NodeType.Type.NUMBER) {
                    int i = 0;
                    do {
                        if (tmp.type != NodeType.NUMBER_IMAGINARY) {
                            Number number = (Number) tmp;
                            // Flags every groupSize-th fraction digit except the last: with
                            // groupSize 3, fraction 1234567 flags 3 and 6, while fraction 123456
                            // flags only 3 because 6 is last.
                            if (i >= type.groupSize - 1 && i != fractionDigits - 1 && ((i + 1) % type.groupSize == 0))
                                number.setSpace(true);
                            else
                                number.setSpace(false);
                            i++;
                        }
                        if (tmp == node)
                            break;
                        tmp = tmp.nextNode;
                    } while (tmp != null);
                }
            }
        }
    }

}
