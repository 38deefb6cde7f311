package com.galvitor.graph.utils;

import android.support.annotation.NonNull;

import com.telbevan.BaseNumber;

/**
 * Обратный вызов при изменении результата
 */
public interface OnResultChangeListener {
    /**
     * The result is always non-null, even when success is false.
     */
    void onResultChange(@NonNull BaseNumber result, boolean changedValues, boolean success);
}
