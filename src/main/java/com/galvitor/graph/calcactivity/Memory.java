/*
 * Keeps a most-recent-first list of calculator expressions, each held as the byte array from
 * NodeUtils.exportTree. The list persists in private SharedPreferences named after the class. The
 * constructor loads the saved list, and add pushes to the front and trims to
 * BuildConfig.MEMORY_SIZE. Changes, including removals made through getList, are written only when
 * save is called.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.galvitor.graph.BuildConfig;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodeUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for memory items
 */
class Memory {

    private static final String MEMORY_DATA = "memory";
    @NonNull
    private final Context context;
    @NonNull
    private final LinkedList<byte[]> memoryList = new LinkedList<>();

    Memory(@NonNull Context context) {
        this.context = context;
        load();
    }

    /**
     * Returns false only when the tree cannot be exported. An entry equal to the current first
     * entry is not stored again, yet the call still returns true; duplicates deeper in the list
     * are kept.
     */
    boolean add(@NonNull Node item) {
        byte[] bytes = NodeUtils.exportTree(item);
        if (bytes == null) {
            return false;
        }
        if (memoryList.isEmpty() || !Arrays.equals(memoryList.peek(), bytes)) {
            memoryList.addFirst(bytes);
            // Drops the oldest entry, at the tail, once the cap is exceeded.
            if (memoryList.size() > BuildConfig.MEMORY_SIZE) {
                memoryList.pollLast();
            }
        }
        return true;
    }

    @NonNull
    List<byte[]> getList() {
        // Returns the backing list itself, so removals by callers such as MemoryAdapter change
        // this memory directly.
        return memoryList;
    }

    int size() {
        return memoryList.size();
    }

    void save() {
        SharedPreferences.Editor editor = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(MEMORY_DATA, NodeUtils.encode(memoryList));
        editor.apply();
    }

    private void load() {
        SharedPreferences prefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        memoryList.clear();
        LinkedList<byte[]> saved = null;
        try {
            //noinspection unchecked
            saved = (LinkedList<byte[]>)NodeUtils.decode(prefs.getString(MEMORY_DATA, ""));
        } catch (ClassCastException ignore) {}
        if (saved != null) {
            memoryList.addAll(saved);
        }
    }
}
