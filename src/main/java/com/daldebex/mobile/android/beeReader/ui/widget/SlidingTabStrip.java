/*
 * SlidingTabLayout2 writes selectedPosition, selectionOffset and the colorizer fields, then
 * invalidates the strip. onDraw reads them to paint the indicator under the selected child,
 * sliding it and blending its color toward the next child as the offset grows from 0 to 1. Paints,
 * thicknesses and default colors are fixed in the constructor, with sizes scaled by screen
 * density.
 */
package com.daldebex.mobile.android.beeReader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Custom extension of LinearLayout that draws the selected tab indicator, a bottom border and dividers between tabs
 */
public final class SlidingTabStrip extends LinearLayout
{
	// ========== LinearLayout ==========
	@Override
	public final void onDraw(Canvas canvas)
	{
		final int height = this.getHeight();
		final int childCount = this.getChildCount();

		// heightProportion is clamped to 0..1 and scaled by the strip height; 0.6 of 48 px gives
		// 28 px after truncation.
		final int dividerHeight = (int)(Math.min(Math.max(0f, this.heightProportion), 1f) * height);
		final SlidingTabLayout2.TabColorizer tc = this.customTabColorizer != null ? this.customTabColorizer : this.defaultTabColorizer;

		if(0 < childCount)
		{
			// With children present, selectedPosition must be a valid child index, or getChildAt
			// returns null and the next line throws.
			final View selectedChild = this.getChildAt(this.selectedPosition);
			int selectedLeft = selectedChild.getLeft();
			int selectedRight = selectedChild.getRight();
			final int[] indicatorColors = ((ColorConfig)tc).indicatorColors;
			// Colors repeat by position modulo the array length, so a single color serves every
			// tab.
			int color = indicatorColors[this.selectedPosition % indicatorColors.length];

			// Blending happens only while swiping toward a following tab; the last tab has no next
			// child.
			if((0 < this.selectionOffset) && (this.selectedPosition < (childCount - 1)))
			{
				final int nextColor = indicatorColors[(this.selectedPosition + 1) % indicatorColors.length];
				// Each channel mixes linearly by the offset: red 200 moving to 100 at offset 0.25
				// gives 100*0.25 + 200*0.75 = 175. Color.rgb drops alpha, so a blended color is
				// opaque.
				if(color != nextColor)
					color = Color.rgb((int)((Color.red(nextColor) * this.selectionOffset) + (Color.red(color) * (1 - this.selectionOffset))), (int)((Color.green(nextColor) * this.selectionOffset) + (Color.green(color) * (1 - this.selectionOffset))), (int)((Color.blue(nextColor) * this.selectionOffset) + (Color.blue(color) * (1 - this.selectionOffset))));

				final View nextChild = this.getChildAt(this.selectedPosition + 1);
				// The indicator edges slide the same way, so a left edge of 0 moving toward a next
				// left of 200 at offset 0.25 gives 50.
				selectedLeft = (int)((this.selectionOffset * nextChild.getLeft()) + ((1 - this.selectionOffset) * selectedLeft));
				selectedRight = (int)((this.selectionOffset * nextChild.getRight()) + ((1 - this.selectionOffset) * selectedRight));
			}

			this.selectedIndicatorPaint.setColor(color);
			canvas.drawRect(selectedLeft, height - this.bottomBorderThickness, selectedRight, height, this.selectedIndicatorPaint);
		}

		// Drawn after the indicator in the same bottom band (both thicknesses are equal), so the
		// translucent border paints over it.
		canvas.drawRect(0, height - this.selectedIndicatorThickness, this.getWidth(), height, this.bottomBorderPaint);
		// Dividers are vertically centered
		final int dividerTop = (height - dividerHeight) / 2;
		// Draws childCount - 1 dividers, one at each child's right edge; with zero or one child,
		// none is drawn.
		for (int i = 0; i < childCount - 1; i++)
		{
			final View child = this.getChildAt(i);
			final int[] dividerColors = ((ColorConfig)tc).dividerColors;
			this.dividerPaint.setColor(dividerColors[i % dividerColors.length]);
			canvas.drawLine(child.getRight(), dividerTop, child.getRight(), dividerTop + dividerHeight, this.dividerPaint);
		}
	}
	
	// ==================================================== Constructor ====================================================

	public SlidingTabStrip(Context context)
	{
		super(context, null);
		// LinearLayout skips onDraw by default; without this call the indicator, border and
		// dividers never appear.
		setWillNotDraw(false);

		final float density = context.getResources().getDisplayMetrics().density;
		
		// Theme foreground color for the bottom border and dividers...
		final int dividerColorPrimary;
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		// The foreground color's RGB is reused with alpha 38 (about 15%) for the bottom border and
		// with alpha 255 & 0xc0 = 192 (about 75%) for the default divider color.
		final int color = outValue.data;
		dividerColorPrimary = Color.argb(38, Color.red(color), Color.green(color), Color.blue(color));
		
		this.heightProportion = 0.6f;
		// Cache the feeds Paint trailing divider
		this.dividerPaint = new Paint();
		// 1 dp truncated to whole pixels; below density 1 this is 0, which Paint draws as a
		// hairline.
		this.dividerPaint.setStrokeWidth((int)(1 * density));

		// Colorize feeds tab strip line
		{
			// 2 dp, shared by the selected indicator and the bottom border.
			this.selectedIndicatorThickness = (int)(2 * density);
			this.bottomBorderPaint = new Paint();
			this.bottomBorderPaint.setColor(dividerColorPrimary);
			this.bottomBorderThickness = this.selectedIndicatorThickness;
			this.selectedIndicatorPaint = new Paint();
		}

		// Set default feeds indicator color / feeds separators color
		this.defaultTabColorizer = new ColorConfig();
		this.defaultTabColorizer.indicatorColors = new int[]{-14575885};
		// Leading/Trailing feeds label separators color
		this.defaultTabColorizer.dividerColors = new int[]{Color.argb(255 & 0xc0, Color.red(color), Color.green(color), Color.blue(color))};
	}

	public final float heightProportion;
	public final Paint dividerPaint;

	public final ColorConfig defaultTabColorizer;
	public SlidingTabLayout2.TabColorizer customTabColorizer;

	public final int bottomBorderThickness;
	public final Paint bottomBorderPaint;

	public final int selectedIndicatorThickness;
	public final Paint selectedIndicatorPaint;

	/**
	 * Index of the tab under the indicator, and the fraction from 0 to 1 swiped toward the next
	 * tab; both start at 0.
	 */
	public int selectedPosition;
	public float selectionOffset;
	
	// ==================================================== Nested classes ====================================================
	
	public static final class ColorConfig implements SlidingTabLayout2.TabColorizer
	{
		public int[] indicatorColors;
		public int[] dividerColors;
	}
}
