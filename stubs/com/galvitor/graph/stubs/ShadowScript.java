package com.galvitor.graph.stubs;

import android.renderscript.Allocation;
import android.renderscript.BaseObj;
import android.renderscript.FieldPacker;
import android.renderscript.Script;

import com.galvitor.graph.complexmath.MainScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RenderScript runtime's scripts, whose natives Robolectric does not run: setVar
 * keeps each slot's value, and invoking slot 0 runs script main's result invokable on the CPU
 * (MainScript). The slots are those ScriptC_main binds.
 */
@Implements(Script.class)
public class ShadowScript {
    private static final int SLOT_TOKENS = 63;
    private static final int SLOT_GRAPH_DATA = 64;
    private static final int SLOT_GRAPH_DATA_COMPLEX = 65;
    private static final int SLOT_DELTA_Y = 67;
    private static final int SLOT_ANGLE_TYPE = 68;

    private final Map<Integer, Object> vars = new HashMap<>();

    @Implementation
    protected void setVar(final int index, final float v) {
        vars.put(index, v);
    }

    @Implementation
    protected void setVar(final int index, final BaseObj o) {
        vars.put(index, o);
    }

    @Implementation
    protected void setVar(final int index, final FieldPacker v) {
        vars.put(index, v.getData().clone());
    }

    /**
     * invoke_result(vertex_coord, ae): plots the token program for every x of vertex_coord.
     */
    @Implementation
    protected void invoke(final int slot, final FieldPacker v) {
        if (slot != 0) {
            throw new IllegalArgumentException("script main has no invokable " + slot);
        }
        final ShadowAllocation input = data(((ShadowFieldPacker) Shadow.extract(v)).objects.get(0));
        final ShadowAllocation graph = data(vars.get(SLOT_GRAPH_DATA));
        final ShadowAllocation graphComplex = data(vars.get(SLOT_GRAPH_DATA_COMPLEX));
        final int segments = input.data.length / 4 - 1;
        graph.data = new float[segments * 4];
        graphComplex.data = new float[segments * 4];
        MainScript.result(data(vars.get(SLOT_TOKENS)).data, input.data, (Float) vars.get(SLOT_DELTA_Y),
                ((byte[]) vars.get(SLOT_ANGLE_TYPE))[0], graph.data, graphComplex.data);
    }

    private static ShadowAllocation data(final Object allocation) {
        return Shadow.extract((Allocation) allocation);
    }
}
