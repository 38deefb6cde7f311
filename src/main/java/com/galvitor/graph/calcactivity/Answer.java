/*
 * Keeps a list of past results as serialized numbers, newest first and capped at
 * BuildConfig.ANSWER_SIZE entries. The list is stored in SharedPreferences named after the class.
 * The constructor loads it, add pushes a new result, and putLast inserts the newest one into the
 * display. Nothing is written back until save is called. AnswerAdapter reads and deletes entries
 * through getList, so both classes share the same list.
 */
package com.galvitor.graph.calcactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.galvitor.graph.BuildConfig;
import com.galvitor.graph.complexmath.Utils;
import com.galvitor.graph.nodes.Node;
import com.galvitor.graph.nodes.NodeUtils;
import com.telbevan.BaseNumber;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class Answer {
    private static final String ANSWER_DATA = "answer";

    @NonNull
    private final LinkedList<byte[]> answerList = new LinkedList<>();
    @NonNull
    private final Context context;

    Answer(@NonNull final Context context) {
        this.context = context;
        load();
    }

    void add(@NonNull final BaseNumber number) {
        // Results that Utils rejects, and numbers that cannot be serialized, are silently dropped.
        if (!Utils.canAddToAnswer(number)) {
            return;
        }

        final byte[] data = BaseNumber.toData(number);
        if (data == null) {
            return;
        }

        // The newest entry sits at the head, so repeating the same result twice in a row stores it
        // once. With ANSWER_SIZE 25, the 26th distinct add removes the oldest entry from the tail.
        if (answerList.isEmpty() || !Arrays.equals(answerList.peek(), data)) {
            answerList.addFirst(data);
            if (answerList.size() > BuildConfig.ANSWER_SIZE) {
                answerList.pollLast();
            }
        }
    }

    void putLast(@NonNull final CalcDisplayView calcDisplayView) {
        if (answerList.size() > 0) {
            // peek reads the newest entry without removing it, so the same answer can be inserted
            // repeatedly.
            final BaseNumber baseNumber = BaseNumber.fromData(answerList.peek());
            if (baseNumber == null) {
                return;
            }
            final Node node = Utils.numberToNode(calcDisplayView.getPreferences(), baseNumber, AccuracyType.DP9.digits, false);
            if (node != null) {
                calcDisplayView.addTree(node);
            }
            // The number from fromData is handed to BaseNumber.put once the node is built, the
            // same pairing used in AnswerAdapter.
            BaseNumber.put(baseNumber);
        }
    }

    @NonNull
    List<byte[]> getList() {
        // Returns the live list, so changes made by the caller, such as a deletion in
        // AnswerAdapter, change the stored answers directly.
        return answerList;
    }

    int size() {
        return answerList.size();
    }

    void save() {
        final SharedPreferences.Editor editor = context
                .getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE)
                .edit();
        editor.putString(ANSWER_DATA, NodeUtils.encode(answerList));
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private void load() {
        final SharedPreferences preferences = context
                .getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);

        if (preferences == null) {
            return;
        }

        // Loading replaces any current content; if the stored value is absent or of another type,
        // the list stays empty.
        answerList.clear();
        LinkedList<byte[]> data = null;
        try {
            data = (LinkedList<byte[]>) NodeUtils.decode(preferences.getString(ANSWER_DATA, ""));
        } catch (ClassCastException ignore) {
            // stored data of an unexpected type is skipped
        }
        if (data != null) {
            answerList.addAll(data);
        }
    }
}
