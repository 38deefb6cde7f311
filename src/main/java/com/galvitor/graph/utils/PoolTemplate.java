package com.galvitor.graph.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Шаблон для наполнения и взятия элементов
 *
 * @param <T> тип хранения
 */
public class PoolTemplate<T> {
    @NonNull
    private final PoolFactory<T> factory;
    private final int maxSize;
    /**
     * Counts objects ever created, not those in the pool, so put() leaves it unchanged.
     */
    private int currentSize;
    @NonNull
    private final ArrayList<T> pool;

    public PoolTemplate(final int size, final int maxSize, @NonNull final PoolFactory<T> factory) {
        this.maxSize = maxSize;
        this.currentSize = size;
        this.factory = factory;
        this.pool = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            pool.add(this.factory.create());
        }
    }

    public synchronized void put(@NonNull final T object) {
        pool.add(object);
    }

    @NonNull
    public synchronized T get() {
        if (pool.size() == 0) {
            // Throws once maxSize objects exist and all of them are taken out.
            if (currentSize >= maxSize) {
                throw new RuntimeException("Maximum number of pool object removed, no more data");
            }
            // Growth doubles the created count but stops at maxSize. For example, size 4 and max
            // 10 grow 4 to 8, then 8 to 10. Size zero grows by one.
            if (currentSize * 2 > maxSize) {
                for (int i = 0; i < maxSize - currentSize; i++) {
                    pool.add(factory.create());
                }
                currentSize += (maxSize - currentSize);
            } else {
                for (int i = 0; i < Math.max(currentSize, 1); i++) {
                    pool.add(factory.create());
                }
                currentSize += Math.max(currentSize, 1);
            }
        }
        // Takes from the end, so the object put last is handed out first.
        return pool.remove(pool.size() - 1);
    }

    public synchronized int size() {
        return pool.size();
    }
}
