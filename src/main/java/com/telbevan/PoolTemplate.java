package com.telbevan;

import java.util.ArrayList;

/**
 * Template for pools of elements for easily allocation
 * of objects and reuse them
 * @param <T> the type of object
 */
class PoolTemplate<T> {
    private final ArrayList<T> pool;
    private final int maxSize;
    private final PoolFactory<T> factory;
    /**
     * Counts objects made by the factory, whether idle or handed out; pool.size() counts only the
     * idle ones.
     */
    private int currentSize;

    /**
     * The default constructor that initializes initial size and maximum size of pool
     * @param initialSize The initial pool size that use when creating the pool
     * @param maxSize The maximum pool size to not waste memory for more
     * @param factory The factory that alocate all elements;
     */
    PoolTemplate(int initialSize, int maxSize, PoolFactory<T> factory) {
        this.maxSize = maxSize;
        this.currentSize = initialSize;
        this.factory = factory;
        this.pool = new ArrayList<>();
        for (int i = 0; i < initialSize; i++) {
            pool.add(this.factory.create());
        }
    }

    /**
     * Put the object to pool
     * @param value The pointer to object that to be stored in pool for further use
     */
    synchronized void put(T value) {
        // No duplicate check: putting one object twice lets two later get calls return the same
        // object.
        pool.add(value);
    }

    /**
     * Get one object from pool. If nothing to be return will allocate new one;
     * @return The object that is not used in any other place
     */
    synchronized T get() {
        if (pool.size() == 0) {
            // Once maxSize objects exist and none is idle, get throws rather than create more.
            if (currentSize >= maxSize) {
                // TODO Make correct handling
                throw new RuntimeException("Maximum number of pool object removed, no more data");
            }

            // The created count doubles (an empty pool grows by one) but never exceeds maxSize. With
            // a max of 100000, 100 grows to 200, while 60000 grows only by 40000.
            if (currentSize * 2 > maxSize) {
                for (int i = 0; i < maxSize - currentSize; i++) {
                    pool.add(factory.create());
                }
                currentSize += maxSize - currentSize;
            } else {
                for (int i = 0; i < Math.max(currentSize, 1); i++) {
                    pool.add(factory.create());
                }
                currentSize += Math.max(currentSize, 1);
            }
        }
        // Removing the last element takes constant time.
        return pool.remove(pool.size() - 1);
    }

    /**
     * WARNING: Slow function in big pool. The complexity is O(n^2) !!!
     * <br>
     * Checks if pool contains two entries of same pointers.
     * @return true if no duplicates found
     */
    synchronized boolean checkConsistency() {
        for (int i = 0; i < pool.size() - 1; i++) {
            T pointer1 = pool.get(i);
            for (int j = i + 1; j < pool.size(); j++) {
                // Compares identity, not equals.
                if (pointer1 == pool.get(j)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Return current pool size
     * @return the size of pool
     */
    synchronized int size() {
        return pool.size();
    }
}
