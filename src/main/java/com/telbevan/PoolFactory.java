package com.telbevan;

/**
 * Interface needed to allocate pool elements
 * @param <T> Object type
 */
interface PoolFactory<T> {
    /**
     * The function that allocates new object
     * @return the pointer to allocated object
     */
    T create();
}
