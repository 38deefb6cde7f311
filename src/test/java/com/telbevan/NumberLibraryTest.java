/*
 * Checks that complex equality compares both parts, and that a pool created with a first argument
 * of 0 still hands out objects.
 */
package com.telbevan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberLibraryTest {

    @Test
    public void complexEqualityComparesBothParts() {
        final ComplexNumber imaginary = ComplexNumber.get(0, 2);
        final ComplexNumber complex = ComplexNumber.get(1, 2);
        // The imaginary parts match and the real parts differ.
        assertFalse(imaginary.equals(complex));
        assertTrue(imaginary.equals(ComplexNumber.get(0, 2)));
    }

    @Test
    public void emptyPoolGrows() {
        final PoolTemplate<Object> pool = new PoolTemplate<>(0, 10, Object::new);
        assertNotNull(pool.get());
        // A second get on the same pool must also return an object.
        assertNotNull(pool.get());
    }
}
