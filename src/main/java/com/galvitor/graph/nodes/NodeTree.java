/*
 * Keeps an editable expression tree rooted at a Main node, with a cursor node that marks where
 * input goes and an optional range of sibling nodes that is the selection. Every editing call
 * (add, addTree, remove, clear, cut, paste) changes the tree around the cursor or selection,
 * clears the selection, records the whole tree in History and re-measures it so that layout is
 * current before draw. undo, redo and the constructor swap in a tree from History through
 * importObject, which carries the current scale over. A java.util.Timer toggles the cursor paint
 * on its own thread and asks the listener to redraw. The timer is cancelled in onExit and
 * restarted in onEnter or on a touch, and the scale is kept in SharedPreferences between sessions.
 */
package com.galvitor.graph.nodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.utils.OnChangeListener;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class NodeTree
{
    /**
     * Milliseconds between cursor colour toggles, so one full on/off blink takes 1600 ms.
     */
    private static final int CURSOR_BLINK_DELAY = 800;
    /**
     * Bar width before scaling; draw multiplies it by the cursor node's scale.
     */
    private static final float CURSOR_WIDTH = 3;
    private static final String SCALE = "scale";

    @NonNull
    private final Context context;
    @NonNull
    private final NodePreferences preferences;
    @NonNull
    private final History history;
    @NonNull
    private Main node;
    /**
     * New input is attached to this node through cursor.add, so it is the node just before the
     * insertion point.
     */
    @NonNull
    private Node cursor;
    @NonNull
    private final Paint cursorPaint;

    private final int cursorColor;
    /**
     * Tells whether selection holds a valid range; when false, the contents of selection are
     * ignored.
     */
    private boolean selectedFlag;
    @NonNull
    private final Node[] selection;
    @Nullable
    private byte[] clipboard;
    @NonNull
    private final Paint selectPaint;
    @NonNull
    private Timer cursorTimer;
    @Nullable
    private OnChangeListener changeListener;

    /**
     * load runs before importObject, so the saved scale is already on the fresh Main when
     * importObject copies it onto the tree taken from History. The timer starts with no delay, and
     * its first run shows the cursor colour.
     */
    public NodeTree(@NonNull Context context, @NonNull NodePreferences preferences)
    {
        this.context = context;
        this.preferences = preferences;
        this.history = new History(context, preferences);
        this.node = new Main(NodeType.MAIN, preferences);

        this.cursorColor = preferences.getCursorColor();
        this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.cursorPaint.setColor(cursorColor);
        this.cursor = node.childNodes.get(0);
        this.cursorTimer = new Timer();
        this.cursorTimer.scheduleAtFixedRate(new CursorTask(), 0, CURSOR_BLINK_DELAY);

        this.selectedFlag = false;
        this.selection = new Node[2];
        this.selectPaint = new Paint();
        this.selectPaint.setColor(preferences.getSelectionColor());
        this.selectPaint.setStyle(Paint.Style.FILL);

        load();
        importObject(history.getCurrent());
        node.measure();
    }

    public void add(@NonNull Node node)
    {
        NodeType type = node.type;

        // A selection made of a single EMPTY node holds nothing, so it is treated as no selection
        // at all.
        if (selectedFlag && selection[0] == selection[1] && selection[1].type == NodeType.EMPTY)
        {
            selectedFlag = false;
        }

        // Filled only by the ROOT and FRACTION branches below, which serialize the selection
        // before they delete it.
        byte[] selectionData = null;

        if (selectedFlag)
        {
            // First pass: this rearranges the selection for the kind of node being inserted and
            // moves cursor to where the second switch will attach it.
            switch (node.type.getSubType())
            {
                case BRACE:
                {
                    // An EMPTY first member is the placeholder at the head of the row, so the
                    // brace goes after it; otherwise it goes after the node just before the
                    // selection. Either way the brace ends up right in front of the selected
                    // range.
                    if (selection[0].type == NodeType.EMPTY)
                        selection[0].add(NodeType.BRACE_LEFT.createNode(preferences));
                    else
                        selection[0].prevNode.add(NodeType.BRACE_LEFT.createNode(preferences));

                    // The passed brace node itself is not inserted here; the selection is wrapped
                    // in a new left and right pair and the method returns early, after the same
                    // history and measure steps as the normal end.
                    cursor = selection[1].add(NodeType.BRACE_RIGHT.createNode(preferences));

                    selectedFlag = false;
                    history.add(this.node);
                    this.node.measure();
                    return;
                }
                case FUNCTION:
                case LOGARITHM:
                {
                    // Only the closing brace is added now. The function or logarithm itself is
                    // attached at cursor by the second switch, just in front of the selection, so
                    // together they enclose it as an argument.
                    selection[1].add(NodeType.BRACE_RIGHT.createNode(preferences));

                    if (selection[0].type == NodeType.EMPTY)
                        cursor = selection[0];
                    else
                        cursor = selection[0].prevNode;

                    break;
                }
                case POWER:
                {
                    // A single selected node takes the power directly after it. A longer range is
                    // first wrapped in braces so that the power applies to all of it, and the
                    // power then follows the closing brace.
                    if (selection[0] == selection[1])
                    {
                        cursor = selection[0];
                    }
                    else
                    {
                        if (selection[0].type == NodeType.EMPTY)
                            selection[0].add(NodeType.BRACE_LEFT.createNode(preferences));
                        else
                            selection[0].prevNode.add(NodeType.BRACE_LEFT.createNode(preferences));

                        cursor = selection[1].add(NodeType.BRACE_RIGHT.createNode(preferences));
                    }

                    break;
                }
                case ROOT:
                case FRACTION:
                {
                    // The range is serialized before it is removed, so it can be rebuilt inside
                    // the new root or fraction. copySiblings gives null when the range ends in an
                    // EMPTY node, and then nothing is moved inside.
                    selectionData = copySiblings(selection[0], selection[1], preferences);
                    cursor = removeSiblings(selection[0], selection[1]);

                    break;
                }
                default:
                {
                    cursor = removeSiblings(selection[0], selection[1]);

                    break;
                }
            }
        }

        // Second pass: this attaches the new structure at cursor and decides where the cursor
        // lands inside or after it.
        switch (node.type.getSubType())
        {
            case POWER:
            {
                // Every power type is built from POWER_EMPTY, and the exponent, the first child,
                // is filled according to the requested type.
                Node power = NodeType.POWER_EMPTY.createNode(preferences);
                cursor.add(power);

                switch (type)
                {
                    case POWER_EMPTY:
                    {
                        // With nothing prefilled, the cursor goes into the exponent; the filled
                        // variants leave it after the power.
                        this.cursor = power.childNodes.get(0);
                        break;
                    }
                    case POWER_TWO:
                    {
                        power.childNodes.get(0).add(NodeType.NUMBER_2.createNode(preferences));
                        this.cursor = power;
                        break;
                    }
                    case POWER_THREE:
                    {
                        power.childNodes.get(0).add(NodeType.NUMBER_3.createNode(preferences));
                        this.cursor = power;
                        break;
                    }
                    case POWER_INV:
                    {
                        // add is chained on the node it returns, so the exponent becomes minus
                        // followed by 1, that is -1.
                        power.childNodes.get(0).add(NodeType.SIGN_MINUS.createNode(preferences))
                                .add(NodeType.NUMBER_1.createNode(preferences));
                        this.cursor = power;
                        break;
                    }
                    default:
                    {
                        throw new IllegalStateException();
                    }
                }

                break;
            }
            case ROOT:
            {
                Node root = NodeType.ROOT_EMPTY.createNode(preferences);
                cursor.add(root);

                switch (type)
                {
                    case ROOT_EMPTY:
                    {
                        // An empty root leaves the cursor in the first child for the user to type
                        // an index. The prefilled ones put 2 or 3 there and move on to the second
                        // child.
                        this.cursor = root.childNodes.get(0);
                        break;
                    }
                    case ROOT_TWO:
                    {
                        root.childNodes.get(0).add(NodeType.NUMBER_2.createNode(preferences));
                        this.cursor = root.childNodes.get(1);
                        break;
                    }
                    case ROOT_THREE:
                    {
                        root.childNodes.get(0).add(NodeType.NUMBER_3.createNode(preferences));
                        this.cursor = root.childNodes.get(1);
                        break;
                    }
                    default:
                    {
                        throw new IllegalStateException();
                    }
                }

                // selectionData is non-null only when the ROOT branch above serialized a selection.
                // It becomes the radicand, and the cursor moves past the root.
                if (selectedFlag && selectionData != null)
                {
                    Node tree = NodeUtils.importTree(selectionData, preferences);

                    if (tree != null)
                    {
                        root.childNodes.get(1).addTree(tree);
                        this.cursor = root;
                    }
                }

                break;
            }
            case LOGARITHM:
            {
                Node logarithm = NodeType.LOGARITHM_EMPTY.createNode(preferences);
                cursor.add(logarithm);

                // With a selection, the closing brace was already placed after the selected range
                // by the first switch, so an automatic one here would make two.
                if (!selectedFlag && preferences.getAutoBraces())
                    logarithm.add(NodeType.BRACE_RIGHT.createNode(preferences));

                switch (type)
                {
                    case LOGARITHM_EMPTY:
                    {
                        this.cursor = logarithm.childNodes.get(0);
                        break;
                    }
                    case LOGARITHM_BINARY:
                    {
                        logarithm.childNodes.get(0).add(NodeType.NUMBER_2.createNode(preferences));
                        this.cursor = logarithm;
                        break;
                    }
                    case LOGARITHM_DECIMAL:
                    {
                        // Base ten is built as two digit nodes: 1, with 0 added after it.
                        Node digit = NodeType.NUMBER_1.createNode(preferences);
                        logarithm.childNodes.get(0).add(digit);
                        digit.add(NodeType.NUMBER_0.createNode(preferences));
                        this.cursor = logarithm;
                        break;
                    }
                    default:
                    {
                        throw new IllegalStateException();
                    }
                }

                // The selected range is now the argument, so the cursor jumps past it to the node
                // that follows its last member.
                if (selectedFlag)
                    this.cursor = selection[1].nextNode;

                break;
            }
            case FUNCTION:
            {
                cursor.add(node);

                // When braces are automatic, a closing brace is added after the function, and the
                // cursor stays on the function so typing lands between the two.
                if (!selectedFlag && preferences.getAutoBraces())
                    node.add(NodeType.BRACE_RIGHT.createNode(preferences));

                if (selectedFlag)
                    this.cursor = selection[1].nextNode;
                else
                    this.cursor = node;

                break;
            }
            case FRACTION:
            {
                cursor.add(node);
                // The cursor starts in the first child. If a serialized selection was rebuilt into
                // that child, it moves to the second child instead.
                cursor = node.childNodes.get(0);

                if (selectedFlag && selectionData != null)
                {
                    Node tree = NodeUtils.importTree(selectionData, preferences);

                    if (tree != null)
                    {
                        node.childNodes.get(0).addTree(tree);
                        cursor = node.childNodes.get(1);
                    }
                }

                break;
            }
            case BRACE:
            {
                cursor.add(node);

                // Only a left brace gets an automatic partner. The cursor stays on the left brace,
                // so typing goes between the pair.
                if (preferences.getAutoBraces() && node.type == NodeType.BRACE_LEFT)
                    node.add(NodeType.BRACE_RIGHT.createNode(preferences));

                this.cursor = node;
                break;
            }
            default:
            {
                cursor.add(node);
                this.cursor = node;
                break;
            }
        }

        // Shared tail of every path but the brace-with-selection return: clear the selection,
        // record a snapshot for undo, and lay the tree out again.
        selectedFlag = false;
        history.add(this.node);
        this.node.measure();
    }

    /**
     * Inserts a ready-made subtree, replacing any non-empty selection the same way add's default
     * case does. The cursor becomes the node that Node.addTree returns.
     */
    public void addTree(@NonNull Node node)
    {
        if (selectedFlag && selection[0] == selection[1] && selection[1].type == NodeType.EMPTY)
        {
            selectedFlag = false;
        }

        if (selectedFlag)
            cursor = removeSiblings(selection[0], selection[1]);

        cursor = cursor.addTree(node);
        selectedFlag = false;
        history.add(this.node);
        this.node.measure();
    }

    @NonNull
    private static Node removeSiblings(@NonNull Node start, @NonNull Node end)
    {
        if (end.type == NodeType.EMPTY)
            return start;

        // A leading EMPTY placeholder is kept in the row, so removal begins at the node after it.
        Node first = start.type == NodeType.EMPTY ? start.nextNode : start;

        // Unlink the range [first, end] from the sibling chain
        Node previous = first.prevNode;
        Node next = end.nextNode;
        if (next != null)
        {
            previous.nextNode = next;
            next.prevNode = previous;
        }
        else
        {
            previous.nextNode = null;
        }

        // After the unlink, the parent and each remaining sibling whose type says its position
        // depends on neighbours are invalidated, so that the next measure lays the row out again.
        Node sibling = first.getFirstSibling();
        sibling.parentNode.invalidate();
        do
        {
            if (sibling.type.needRecalculatePosition())
                sibling.invalidateOnlyThis();

            sibling = sibling.nextNode;
        }
        while (sibling != null);

        return previous;
    }

    @Nullable
    private static byte[] copySiblings(@Nullable Node start, @Nullable Node end, @NonNull NodePreferences preferences)
    {
        if (start == null || end == null || end.type == NodeType.EMPTY)
            return null;

        Node main = NodeType.MAIN.createNode(preferences);
        Node last = main.getChildNodes(0);
        do
        {
            if (start.type != NodeType.EMPTY)
                last = last.add(start.duplicate());

            // The loop stops at end, or at the end of the sibling chain if end is never reached.
            if (start == end)
                break;

            start = start.nextNode;
        }
        while (start != null);

        return NodeUtils.exportTree(main);
    }

    public void remove()
    {
        if (selectedFlag)
        {
            cursor = removeSiblings(selection[0], selection[1]);
        }
        else
        {
            // Without a selection, the node removes itself, and the node it returns becomes the
            // cursor.
            cursor = cursor.remove();
        }

        selectedFlag = false;
        this.history.add(this.node);
        this.node.measure();
    }

    public void clear()
    {
        // The scale is read before the tree is replaced, so zoom survives a clear. The empty tree
        // is recorded in history, so undo brings back the cleared expression.
        float scale = this.node.getScale();

        this.node = new Main(NodeType.MAIN, preferences);
        this.node.setScale(scale);
        this.cursor = this.node.childNodes.get(0);
        this.selectedFlag = false;

        history.add(this.node);
        this.node.measure();
    }

    public void undo()
    {
        // importObject ignores anything but a MAIN node, and the tree is measured again either
        // way.
        importObject(this.history.undo());
        this.node.measure();
    }

    public void redo()
    {
        importObject(this.history.redo());
        this.node.measure();
    }

    public void cut()
    {
        if (selectedFlag)
        {
            // If the range ends in an EMPTY node, no data is produced. The tree, the selection and
            // the history are then left as they were, but the clipboard is still overwritten with
            // null.
            this.clipboard = copySiblings(selection[0], selection[1], preferences);

            if (clipboard != null)
            {
                this.cursor = removeSiblings(selection[0], selection[1]);
                this.selectedFlag = false;
                this.history.add(this.node);
                this.node.measure();
            }
        }
    }

    public void copy()
    {
        if (selectedFlag)
        {
            // Copying leaves the tree unchanged, so only the selection is cleared and no history
            // entry is made.
            this.clipboard = copySiblings(selection[0], selection[1], preferences);
            this.selectedFlag = false;
        }
    }

    public void paste()
    {
        if (clipboard == null)
            return;

        // A selection is replaced by the pasted content. If importTree returns null, the removal
        // still counts and is recorded.
        if (selectedFlag)
            cursor = removeSiblings(selection[0], selection[1]);

        Node tree = NodeUtils.importTree(clipboard, preferences);
        if (tree != null)
            cursor = cursor.addTree(tree);

        selectedFlag = false;
        history.add(this.node);
        this.node.measure();
    }

    /**
     * Turns two touch points into a selection. dx and dy are the drawing offset and are subtracted
     * to reach tree coordinates. The points are swapped if needed so that first is the leftmost.
     */
    public void selectArea(@NonNull PointF first, @NonNull PointF second, float dx, float dy)
    {
        if (first.x > second.x)
        {
            PointF temp = first;
            first = second;
            second = temp;
        }

        Node tempFirst = node.onSelect(first.x - dx, first.y - dy);
        Node tempSecond = node.onSelect(second.x - dx, second.y - dy);

        Stack<Node> firstList = new Stack<>();
        Stack<Node> secondList = new Stack<>();

        // Each stack holds the path from the touched node up to the root, with the root on top.
        while (tempFirst != null)
        {
            firstList.push(tempFirst);
            tempFirst = tempFirst.parentNode;
        }

        while (tempSecond != null)
        {
            secondList.push(tempSecond);
            tempSecond = tempSecond.parentNode;
        }

        Node one;
        Node two;
        // Both paths are popped in step while they share the next ancestor, so one and two end on
        // the deepest node common to both paths.
        do
        {
            one = firstList.pop();
            two = secondList.pop();
        }
        while (!firstList.isEmpty() && !secondList.isEmpty() && firstList.peek() == secondList.peek());

        // If the next nodes down the two paths are siblings, the range between them is selected.
        // Otherwise the common node itself is selected, as a range of one node.
        if (!firstList.isEmpty() && !secondList.isEmpty() && firstList.peek().isSibling(secondList.peek()))
        {
            selectedFlag = true;
            selection[0] = firstList.pop();
            selection[1] = secondList.pop();
        }
        else
        {
            selectedFlag = true;
            selection[0] = one;
            selection[1] = two;
        }
    }

    public void deselectArea()
    {
        selectedFlag = false;
    }

    @NonNull
    public Node getCursor()
    {
        return cursor;
    }

    public float getWidth()
    {
        return node.getWidth();
    }

    public float getHeight()
    {
        return node.getHeight();
    }

    public float getScale()
    {
        return node.getScale();
    }

    public void setScale(float scale)
    {
        node.invalidateTree();
        node.setScale(scale);
        node.measure();
    }

    @NonNull
    public Node getMain()
    {
        return node;
    }

    @Nullable
    public byte[] getExpression()
    {
        return NodeUtils.exportTree(node);
    }

    public boolean hasVariable()
    {
        return NodeUtils.findNodeType(NodeType.Type.VARIABLE, node);
    }

    public boolean hasMatrix()
    {
        return NodeUtils.findNodeType(NodeType.Type.MATRIX, node);
    }

    /**
     * Moves the cursor in response to a tap at tree coordinates, and returns true only when it
     * moved. A tap inside the tree puts the cursor on the touched node. A tap to the right puts it
     * after the last node of the top row, and a tap at negative x puts it on that row's first
     * node.
     */
    public boolean clicked(float x, float y)
    {
        if (node.inArea(x, y))
        {
            Node touched = node.onTouch(x, y);

            if (touched != null)
            {
                this.cursor = touched;

                if (changeListener != null)
                    changeListener.onChange();

                // A new timer starts with a fresh CursorTask, whose first run at zero delay shows
                // the cursor, so it is visible right after the tap instead of waiting out a hidden
                // phase.
                this.cursorTimer.cancel();
                this.cursorTimer = new Timer();
                this.cursorTimer.scheduleAtFixedRate(new CursorTask(), 0, CURSOR_BLINK_DELAY);

                return true;
            }
            else
                return false;
        }
        else
        {
            if (node.getWidth() < x)
            {
                this.cursor = node.childNodes.get(0).getLastSibling();

                if (changeListener != null)
                    changeListener.onChange();

                this.cursorTimer.cancel();
                this.cursorTimer = new Timer();
                this.cursorTimer.scheduleAtFixedRate(new CursorTask(), 0, CURSOR_BLINK_DELAY);

                return true;
            }
            else if (x < 0)
            {
                this.cursor = node.childNodes.get(0);

                if (changeListener != null)
                    changeListener.onChange();

                this.cursorTimer.cancel();
                this.cursorTimer = new Timer();
                this.cursorTimer.scheduleAtFixedRate(new CursorTask(), 0, CURSOR_BLINK_DELAY);

                return true;
            }
            else
                return false;
        }
    }

    /**
     * Selection rectangles are drawn before the tree so the nodes paint over them. The cursor bar
     * is drawn only when nothing is selected.
     */
    public void draw(@NonNull Canvas canvas, float dx, float dy)
    {
        if (selectedFlag)
        {
            Node selected = selection[0];
            while (selected != null)
            {
                canvas.drawRect(selected.getX() + dx, selected.getY() + dy, selected.getX() + selected.getWidth() + dx, selected.getY() + selected.getHeight() + dy, selectPaint);

                if (selected == selection[1])
                    break;

                selected = selected.nextNode;
            }
        }

        node.draw(canvas, dx, dy);

        if (!selectedFlag)
        {
            // The bar's height comes from the row's first sibling, with padding trimmed at top and
            // bottom, so it spans the whole row rather than one node.
            Node firstSibling = cursor.getFirstSibling();
            // On an EMPTY node, the bar is centred in the node. Otherwise it is centred on the
            // node's right edge; at scale 1 with width 3, it runs from x + width - 1.5 to x +
            // width + 1.5.
            if (cursor.type == NodeType.EMPTY)
                canvas.drawRect(cursor.getX() + (cursor.getWidth() - cursor.getScale() * CURSOR_WIDTH) / 2f + dx, firstSibling.getY() + firstSibling.getScale() * preferences.getPadding() + dy,
                        cursor.getX() + (cursor.getWidth() + cursor.getScale() * CURSOR_WIDTH) / 2f + dx, firstSibling.getY() + firstSibling.getHeight() - firstSibling.getScale() * preferences.getPadding() + dy,
                        cursorPaint);
            else
                canvas.drawRect(cursor.getX() + cursor.getWidth() - cursor.getScale() * CURSOR_WIDTH / 2f + dx, firstSibling.getY() + firstSibling.getScale() * preferences.getPadding() + dy,
                        cursor.getX() + cursor.getWidth() + cursor.getScale() * CURSOR_WIDTH / 2f + dx, firstSibling.getY() + firstSibling.getHeight() - firstSibling.getScale() * preferences.getPadding() + dy,
                        cursorPaint);
        }
    }

    public void onExit()
    {
        // The history is saved first, then the scale. The blink timer stops until onEnter, so its
        // thread does not outlive the display.
        history.save();
        save();
        this.cursorTimer.cancel();
    }

    public void onEnter()
    {
        // A cancelled Timer cannot be rescheduled, so the cursor blinks again on a new one.
        this.cursorTimer.cancel();
        this.cursorTimer = new Timer();
        this.cursorTimer.scheduleAtFixedRate(new CursorTask(), 0, CURSOR_BLINK_DELAY);
    }

    private void save()
    {
        // The file is named after this class.
        SharedPreferences.Editor editor = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit();

        editor.putFloat(SCALE, this.node.getScale());
        editor.apply();
    }

    /**
     * If no scale was stored yet, 1 is used.
     */
    private void load()
    {
        SharedPreferences preferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);

        this.node.setScale(preferences.getFloat(SCALE, 1));
    }

    public void setOnChangeListener(@Nullable OnChangeListener changeListener)
    {
        this.changeListener = changeListener;
    }

    /**
     * Swaps in a tree from history, giving it the scale now shown, putting the cursor after the
     * last node of the top row and dropping any selection. A node of any type but MAIN is ignored.
     */
    private void importObject(@NonNull Node node)
    {
        if (node.type == NodeType.MAIN)
        {
            node.setScale(this.node.getScale());
            this.node = (Main) node;
            this.node.measure();
            this.cursor = this.node.childNodes.get(0).getLastSibling();
            this.selectedFlag = false;
        }
    }

    @Override
    public String toString()
    {
        return NodeUtils.printNodes(node);
    }

    // Toggles the cursor color to make it blink
    private class CursorTask extends TimerTask
    {
        /**
         * Starts true, so the first run paints the visible colour.
         */
        private boolean show = true;

        @Override
        public void run()
        {
            if (show)
                cursorPaint.setColor(cursorColor);
            else
                cursorPaint.setColor(Color.TRANSPARENT);

            show = !show;

            if (changeListener != null)
                changeListener.onChange();
        }
    }
}
