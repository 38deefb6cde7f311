/*
 * Builds a bracket as a stroked path of two quarter arcs. arcTo adds a straight line from the end
 * of the first arc to the start of the second. measure stores position, height and scale and
 * rebuilds the path. draw only shifts the path by the given offset and picks a colour from the
 * nesting depth.
 */
package com.galvitor.graph.nodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;

final class BraceView {
	@NonNull
	private final Path bracePath;
	@NonNull
	private final Paint bracePaint;
	@NonNull
	private final NodePreferences preferences;
	@NonNull
	private final RectF braceRect;
	/**
	 * Depth colours; setDeep wraps any depth into the five entries.
	 */
	private static final int[] COLORS = new int[]{
			Color.rgb(68, 122, 237),
			Color.rgb(45, 150, 57),
			Color.rgb(235, 94, 96),
			Color.rgb(227, 130, 34),
			Color.rgb(141, 97, 194)};

	private final boolean leftBrace;
	private int deep;
	private float height;
	private float scale;
	private float x;
	private float y;

	BraceView(boolean leftBrace, @NonNull NodePreferences preferences) {
		this.preferences = preferences;
		this.leftBrace = leftBrace;
		bracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bracePaint.setStrokeJoin(Paint.Join.ROUND);
		bracePaint.setStyle(Paint.Style.STROKE);
		bracePath = new Path();
		braceRect = new RectF();
		deep = 0;
	}

	float getWidth() {
		return scale * (preferences.getRadius() + preferences.getPadding() * 2f);
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	void setDeep(int deep) {
		if (deep < 0)
			deep = 0;
		// Negative depths become 0; a depth of 7 uses index 2.
		this.deep = deep % COLORS.length;
	}

	void measure(float x, float y, float height, float scale) {
		this.height = height;
		this.scale = scale;

		this.x = x;
		this.y = y;
		bracePaint.setStrokeWidth(scale * preferences.getThickness());
		computePath(this.x, this.y);
	}

	/**
	 * Draws the shared path, temporarily offsetting it by the given amounts.
	 */
	synchronized void draw(@NonNull Canvas canvas, float offsetX, float offsetY) {
		bracePaint.setColor(COLORS[deep]);
		// At that API level the path is rebuilt at the offset position. At other levels it is
		// shifted and shifted back, so the stored path keeps coordinates without the offset.
		if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
			computePath(x + offsetX, y + offsetY);
			canvas.drawPath(bracePath, bracePaint);
		} else {
			bracePath.offset(offsetX, offsetY);
			canvas.drawPath(bracePath, bracePaint);
			bracePath.offset(-offsetX, -offsetY);
		}
	}

	private void computePath(float x, float y) {
		float padding = preferences.getPadding();
		float thickness = preferences.getThickness();
		float radius = preferences.getRadius();
		braceRect.setEmpty();
		bracePath.reset();
		if (leftBrace) {
			// Each oval is inset by half the stroke so the stroke stays inside the padded box.
			// With scale 1, padding 2, thickness 2 and radius 4 at x = y = 0, the top oval spans 3
			// to 9 on both axes. The arc runs from its top centre (6, 3) to its left middle (3,
			// 6).
			braceRect.set(
					x + scale * (padding + thickness / 2f),
					y + scale * (padding + thickness / 2f),
					x + scale * (padding + radius * 2f - thickness / 2f),
					y + scale * (padding + radius * 2f - thickness / 2f));
			// Angles start at the right and grow clockwise, so a sweep of -90 from -90 goes from
			// the oval's top to its left side.
			bracePath.arcTo(braceRect, -90f, -90f);
			braceRect.set(
					x + scale * (padding + thickness / 2f),
					y + height - scale * (padding + radius * 2f + thickness / 2f),
					x + scale * (padding + radius * 2f - thickness / 2f),
					y + height - scale * (padding + thickness / 2f));
			// This arc runs from the left side to the bottom; arcTo first joins the upper arc's
			// end to it with a straight vertical line.
			bracePath.arcTo(braceRect, 180f, -90f);
		} else {
			// The right bracket's ovals are centred on x + scale * padding, so its arcs reach out
			// to the right of x.
			braceRect.set(
					x - scale * (radius - thickness / 2f - padding),
					y + scale * (padding + thickness / 2f),
					x + scale * (radius - thickness / 2f + padding),
					y + scale * (padding + radius * 2f - thickness / 2f));
			bracePath.arcTo(braceRect, -90f, 90f);
			braceRect.set(
					x - scale * (radius - thickness / 2f - padding),
					y + height - scale * (padding + radius * 2f + thickness / 2f),
					x + scale * (radius - thickness / 2f + padding),
					y + height - scale * (padding + thickness / 2f));
			bracePath.arcTo(braceRect, 0f, 90f);
		}
	}
}
