/*
 * Evaluates a parsed expression for each pixel column of a graph. The curve itself is computed by
 * the RenderScript script, and calculatePrecise computes doubles on the CPU. setExpression loads
 * the expression twice: as a postfix token list for the CPU and as a token allocation bound to the
 * script. resize sizes the per-pixel allocations and the CPU result array. calculate throws until
 * both have run. destroy frees the allocations but keeps the RenderScript context and script, so
 * setExpression and resize can reuse the parser.
 */
package com.galvitor.graph.graphactivity;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvitor.graph.complexmath.BaseToken;
import com.galvitor.graph.complexmath.TokenParser;
import com.galvitor.graph.complexmath.Utils;
import com.galvitor.graph.nodes.Node;
import com.telbevan.AngleType;
import com.telbevan.BaseNumber;

import java.util.ArrayList;

class RenderScriptResultParser implements BaseResultParser {
	@NonNull
	private final RenderScript renderScript;
	@NonNull
	private final ScriptC_main script;

	@Nullable
	private Allocation inputAllocation;
	@Nullable
	private Allocation outputAllocation;
	@Nullable
	private Allocation graphDataAllocation;
	@Nullable
	private Allocation graphDataComplexAllocation;
	@Nullable
	private Allocation tokenAllocation;

	/**
	 * Postfix tokens of the current expression, read only by calculatePrecise. Its number tokens
	 * go to TokenParser.putNumberTokens before the list is replaced or cleared.
	 */
	@NonNull
	private ArrayList<BaseToken> cachedTokens;
	@NonNull
	private AngleType angleType;
	/**
	 * Holds pixelCount + 1 slots after resize. calculatePrecise fills it through
	 * TokenParser.getResult and passes each entry it reads to BaseNumber.put.
	 */
	@NonNull
	private BaseNumber[] cachedResult;
	/**
	 * Reused two-element buffer for Utils.numberToDouble; only index 0 is copied out.
	 */
	@NonNull
	private final double[] tmpOutput;

	RenderScriptResultParser(@NonNull Context context) {
		renderScript = RenderScript.create(context);
		script = new ScriptC_main(renderScript);
		// The script gets a reference to itself through gScript.
		script.set_gScript(script);

		cachedTokens = new ArrayList<>();
		angleType = AngleType.RAD;
		cachedResult = new BaseNumber[0];
		tmpOutput = new double[2];
	}

	@Override
	public void setExpression(@NonNull Node expression) {
		// The previous expression's numbers and token allocation are no longer used.
		TokenParser.putNumberTokens(cachedTokens);
		destroy(tokenAllocation);
		cachedTokens = TokenParser.getPostfixTokens(expression);

		// Binding the new allocation through set_gTokens makes the next calculate run the new
		// expression.
		tokenAllocation = TokenParser.nodeToRenderScriptTokens(renderScript, expression);
		script.set_gTokens(tokenAllocation);
	}

	@Override
	public void setAngleType(@NonNull AngleType type) {
		// The stored type is used only by calculatePrecise; the switch below tells the script.
		angleType = type;

		// The script's own angle codes for gAngleType; any other type sends 0.
		int val = 0;
		switch (type) {
			case DEG:
				val = ScriptC_main.const_ANGLE_TYPE_DEG;
				break;
			case GRAD:
				val = ScriptC_main.const_ANGLE_TYPE_GRAD;
				break;
			case RAD:
				val = ScriptC_main.const_ANGLE_TYPE_RAD;
				break;
		}
		script.set_gAngleType((short) val);
	}

	@Override
	public void resize(int pixelCount) {
		// Input and output hold pixelCount + 1 elements but the graph data holds exactly
		// pixelCount; for 100 pixels that is 101 and 100. Those of the previous size are released.
		destroy(inputAllocation, outputAllocation, graphDataAllocation, graphDataComplexAllocation);
		inputAllocation = Allocation.createSized(renderScript, Element.F32_3(renderScript), pixelCount + 1);
		outputAllocation = Allocation.createSized(renderScript, Element.F32_4(renderScript), pixelCount + 1);
		graphDataAllocation = Allocation.createSized(renderScript, Element.F32_4(renderScript), pixelCount);
		graphDataComplexAllocation = Allocation.createSized(renderScript, Element.F32_4(renderScript), pixelCount);

		cachedResult = new BaseNumber[pixelCount + 1];
	}

	@Override
	public void calculate(@NonNull float[] cacheX, float deltaY, @NonNull float[] out, @NonNull float[] outComplex) {
		// These allocations come from setExpression and resize, so calculate throws
		// IllegalStateException until both have run, and again after destroy.
		if (tokenAllocation == null || inputAllocation == null || graphDataAllocation == null
				|| graphDataComplexAllocation == null) {
			throw new IllegalStateException();
		}

		inputAllocation.copyFrom(cacheX);
		script.set_gDeltaY(deltaY);
		script.set_gGraphData(graphDataAllocation);
		script.set_gGraphDataComplex(graphDataComplexAllocation);
		script.invoke_result(inputAllocation, outputAllocation);
		// finish blocks until the queued script work is done, so the copies below read finished
		// graph data.
		renderScript.finish();

		// Results are read from the two graph data allocations the script fills, not from
		// outputAllocation.
		graphDataAllocation.copyTo(out);
		graphDataComplexAllocation.copyTo(outComplex);
	}

	@Override
	public void calculatePrecise(@NonNull double[] cacheX, @NonNull double[] out) {
		// Evaluates the tokens on the CPU for each x. cacheX.length must not exceed the pixelCount
		// + 1 slots made by resize, and out must be at least as long as cacheX.
		TokenParser.getResult(cachedTokens, cacheX, cachedResult, angleType);
		for (int i = 0; i < cacheX.length; i++) {
			Utils.numberToDouble(cachedResult[i], tmpOutput);
			out[i] = tmpOutput[0];
			BaseNumber.put(cachedResult[i]);
		}
	}

	@Override
	public void destroy() {
		TokenParser.putNumberTokens(cachedTokens);
		cachedTokens.clear();
		// What the expression and the surface need goes with the surface; a returning surface sets
		// the expression and the size again. The context and the script stay for it.
		destroy(tokenAllocation, inputAllocation, outputAllocation, graphDataAllocation, graphDataComplexAllocation);
		tokenAllocation = null;
		inputAllocation = null;
		outputAllocation = null;
		graphDataAllocation = null;
		graphDataComplexAllocation = null;
	}

	/**
	 * Frees each non-null allocation and skips nulls, which appear before the first resize or
	 * setExpression.
	 */
	private static void destroy(@Nullable Allocation... allocations) {
		for (Allocation allocation : allocations) {
			if (allocation != null) {
				allocation.destroy();
			}
		}
	}
}
