package com.galvitor.graph.utils;

import android.support.annotation.NonNull;

/**
 * Генератор экземпляров для {@link PoolTemplate}
 *
 * @param <T> Тип генерируемых объектов
 */
public interface PoolFactory<T> {
    /**
     * Called once per pooled object, both at construction and on each growth.
     */
    @NonNull
    T create();
}
