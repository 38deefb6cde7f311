package com.galvitor.graph.stubs;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for loading a compiled RenderScript script, which Robolectric cannot do and no machine
 * here can compile: the script is created empty, and ShadowScript does its work.
 */
@Implements(ScriptC.class)
public class ShadowScriptC extends ShadowScript {
    @Implementation
    protected void __constructor__(final RenderScript rs, final Resources resources, final int resourceID) {
    }
}
