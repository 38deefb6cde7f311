package com.galvitor.graph.nodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.galvitor.graph.BuildConfig;

import java.util.Stack;

/**
 * Class which manages saved nodes and their history.
 */
class History {
    private static final String UNDO_DATA = "undo";
    private static final String REDO_DATA = "redo";

    /**
     * Caps the undo stack; past 250 entries the oldest is dropped.
     */
    private static final int HISTORY_LIMIT = BuildConfig.HISTORY_SIZE;

    @NonNull
    private final Context context;
    @NonNull
    private final NodePreferences preferences;
    @NonNull
    private Node current;

    @NonNull
    private final Stack<byte[]> undoStack = new Stack<>();
    @NonNull
    private final Stack<byte[]> redoStack = new Stack<>();

    /**
     * Default constructor.
     *
     * @param context The android context.
     * @param preferences See {@link #preferences}.
     */
    History(@NonNull final Context context, @NonNull final NodePreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        current = NodeType.MAIN.createNode(preferences);

        load();
    }

    /**
     * Adds node to history stack.
     *
     * @param node Node which will added.
     */
    void add(@NonNull final Node node) {
        // A null export records nothing and leaves current unchanged.
        byte[] data = NodeUtils.exportTree(node);

        // Consecutive 6-byte trees are not stored twice.
        if (data == null || data.length == 6 && undoStack.peek().length == 6) {
            return;
        }

        // Any new entry makes the redo branch unreachable.
        redoStack.clear();
        current = node;
        undoStack.push(data);

        if (undoStack.size() > HISTORY_LIMIT) {
            // Index 0 is the bottom of the Stack, so this drops the oldest entry.
            undoStack.remove(0);
        }
    }

    /**
     * Gets previous saved main node.
     *
     * @return Previous node if there is a node, otherwise current node will
     * returned.
     */
    @NonNull
    Node undo() {
        // The top of the undo stack is the state on screen. Undo needs at least two entries so one
        // always remains.
        if (undoStack.size() <= 1) {
            return current;
        }

        redoStack.push(undoStack.pop());

        // If the import yields null, the stacks have still moved but current keeps its old node.
        Node node = NodeUtils.importTree(undoStack.peek(), preferences);
        if (node != null) {
            current = node;
        }

        return current;
    }

    /**
     * Gets next saved main node.
     *
     * @return Next node if there is a node, otherwise current node will
     * returned.
     */
    @NonNull
    Node redo() {
        if (redoStack.isEmpty()) {
            return current;
        }

        undoStack.push(redoStack.pop());

        Node node = NodeUtils.importTree(undoStack.peek(), preferences);
        if (node != null) {
            current = node;
        }

        return current;
    }

    /**
     * @return Last added node.
     */
    @NonNull
    Node getCurrent() {
        return current;
    }

    /**
     * Saves all nodes.
     */
    void save() {
        // A private preferences file named after this class. apply() writes asynchronously.
        SharedPreferences sp = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);

        if (sp == null) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UNDO_DATA, NodeUtils.encode(undoStack));
        editor.putString(REDO_DATA, NodeUtils.encode(redoStack));
        editor.apply();
    }

    /**
     * Loads all nodes.
     */
    private void load() {
        SharedPreferences sp = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);

        if (sp == null) {
            return;
        }

        undoStack.clear();
        redoStack.clear();

        Stack<byte[]> undo = null;
        Stack<byte[]> redo = null;
        // On a failed cast both locals can stay null, and the matching stacks then load empty.
        try {
            undo = (Stack<byte[]>) NodeUtils.decode(sp.getString(UNDO_DATA, ""));
            redo = (Stack<byte[]>) NodeUtils.decode(sp.getString(REDO_DATA, ""));
        }
        catch (ClassCastException ignored) {
        }

        if (undo != null) {
            undoStack.addAll(undo);
        }

        if (redo != null) {
            redoStack.addAll(redo);
        }

        // Seeds the undo stack with the empty main node, so undo() always has a base state to
        // return to.
        if (undoStack.size() == 0) {
            undoStack.push(NodeUtils.exportTree(current));
        }
        else { // import last saved data
            try {
                Node node = NodeUtils.importTree(undoStack.peek(), preferences);
                if (node != null) {
                    current = node;
                }
            }
            catch (IllegalStateException ignored) {
            }
        }
    }
}
