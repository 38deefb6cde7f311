package com.galvitor.graph.stubs;

import android.renderscript.BaseObj;
import android.renderscript.FieldPacker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RenderScript runtime's argument packing: the objects an invokable is handed are
 * kept as they are, since the runtime's object handles mean nothing without its natives.
 */
@Implements(FieldPacker.class)
public class ShadowFieldPacker {
    final List<BaseObj> objects = new ArrayList<>();

    @Implementation
    protected void addObj(final BaseObj obj) {
        objects.add(obj);
    }
}
