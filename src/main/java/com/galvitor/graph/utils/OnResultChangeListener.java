package com.galvitor.graph.utils;

import android.support.annotation.NonNull;

import com.telbevan.BaseNumber;

/**
 * Обратный вызов при изменении результата
 */
public interface OnResultChangeListener {
    /**
     * The result is always non-null. overwrite is set by =, and graph when the expression holds x
     * and no matrix.
     */
    void onResultChange(@NonNull BaseNumber result, boolean overwrite, boolean graph);
}
