package com.galvitor.graph.stubs;

import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the RenderScript runtime's allocations, whose natives Robolectric does not run:
 * an allocation keeps the floats copyFrom gives it, or the script writes into it, and hands them
 * back in copyTo.
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    float[] data = new float[0];

    @Implementation
    protected void copyFrom(final float[] d) {
        data = d.clone();
    }

    @Implementation
    protected void copyTo(final float[] d) {
        System.arraycopy(data, 0, d, 0, Math.min(data.length, d.length));
    }
}
