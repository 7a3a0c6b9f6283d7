/*
 * Hosts a SlidingTabStrip in a horizontal scroll view and keeps it in step with a ViewPager.
 * setViewPager builds one text label per adapter page and registers an InternalPageListener. That
 * listener's callbacks write the strip's selectedPosition and selectionOffset, redraw the strip
 * and call scrollToTab. scrollToTab recolors the previous and new labels and scrolls so the new
 * label sits near the left edge. Clicking a label moves the pager to that label's index, which
 * feeds back through the same listener, and page events are then forwarded to the optional
 * listener from setOnPageChangeListener.
 */
package com.daldebex.mobile.android.beeReader.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.R;

public class SlidingTabLayout2 extends HorizontalScrollView
{
	// ==================================================== Public methods ====================================================

	// ========== HorizontalScrollView ==========
	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if(null != this.viewPager)
		{
			// After a re-attach the pager may already be on a later page, so the selection and
			// scroll position are restored with no offset.
			this.scrollToTab(this.viewPager.getCurrentItem(), 0);
		}
	}
	
	// ========== OnClickListener ==========
	public final class TabClickListener implements OnClickListener
	{
		@Override
		public final void onClick(View v)
		{
			// Labels are added in adapter order, so a label's child index is its page index. The
			// search compares view identity and stops at the first match.
			for (int i = SlidingTabLayout2.this.tabStrip.getChildCount() - 1; 0 <= i; i--)
			{
				if (v == SlidingTabLayout2.this.tabStrip.getChildAt(i))
				{
					SlidingTabLayout2.this.viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}
	
	// ========== Tab colors ==========
	public void setCustomTabColorizer(TabColorizer tabColorizer)
	{
		// SlidingTabStrip.onDraw casts whichever colorizer it uses to ColorConfig, so a custom
		// colorizer that is not a ColorConfig throws ClassCastException at draw time.
		this.tabStrip.customTabColorizer = tabColorizer;
		this.tabStrip.invalidate();
	}
	
	public void setDividerColors(int... colors)
	{
		// Clearing the custom colorizer makes the strip fall back to its default ColorConfig,
		// which holds these colors. Colors repeat by index modulo the array length, so an empty
		// array divides by zero when drawing once two or more tabs exist.
		this.tabStrip.customTabColorizer = null;
		this.tabStrip.defaultTabColorizer.dividerColors = colors;
		this.tabStrip.invalidate();
	}
	
	public void setSelectedIndicatorColors(int... colors)
	{
		// Same fallback as setDividerColors; an empty indicator array fails as soon as one tab is
		// drawn.
		this.tabStrip.customTabColorizer = null;
		this.tabStrip.defaultTabColorizer.indicatorColors = colors;
		this.tabStrip.invalidate();
	}
	
	public void setViewPager(ViewPager viewPager)
	{
		// Old labels are removed first, so a repeated call rebuilds the strip, and a null pager
		// leaves it empty. The pager must already have its adapter, because its count is read
		// right away.
		this.tabStrip.removeAllViews();
		this.viewPager = viewPager;
		
		if(null != viewPager)
		{
			viewPager.addOnPageChangeListener(new InternalPageListener());
			final androidx.viewpager.widget.PagerAdapter pagerAdapter = this.viewPager.getAdapter();
			final TabClickListener tabClickListener = new TabClickListener();
	
			for(int i = 0; i < pagerAdapter.getCount(); i++)
			{
				// labels
				{
					// Each label is built from the view's own context and theme, so its text
					// appearance and pressed background follow the current theme.
					final Context superContext = super.getContext();				
					final Resources.Theme tabLabelTheme = superContext.getTheme();
					
					// feed base view 
					final TypedValue typedValue = new TypedValue();
					AppCompatTextView tabLabel = new AppCompatTextView(superContext, null);
					tabLabel.setGravity(Gravity.CENTER);
					tabLabel.setTextAppearance(superContext, this.tabTextAppearance);
					
					// feed label color 
					Object value[] = this.unselectedTextColors; 
					// The color pair holds a ColorStateList in slot 0 or, when that is null, a
					// plain int color in slot 1. Every label starts with the unselected pair.
					if(null == value[0])				
					{
						tabLabel.setTextColor((int)value[1]);
					}
					else
					{
						tabLabel.setTextColor((ColorStateList)value[0]);
					}
					// feed label background
					if(true == tabLabelTheme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true))
					{
						// The theme's selectable background gives each label touch feedback; if
						// the attribute doesn't resolve, the label gets no background.
						tabLabel.setBackgroundResource(typedValue.resourceId);
					}
					// feed label padding
					tabLabel.setPadding(this.horizontalPaddingPx, this.verticalPaddingPx, this.horizontalPaddingPx, this.verticalPaddingPx); 
					
					// create final feed label
					if(true == AppCompatTextView.class.isInstance(tabLabel))
					{
						tabLabel.setText(pagerAdapter.getPageTitle(i));				
					}
					else
					{
						tabLabel = null;
					}
	
					if (null != tabLabel) 
					{
						// One click listener is shared by all labels, since it finds the page from
						// the clicked view itself.
						tabLabel.setOnClickListener(tabClickListener);
						this.tabStrip.addView(tabLabel);
					}
				}
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		// Only one outside listener is kept, and a new call replaces the old one. Its callbacks
		// run after the strip has been updated.
		this.pageChangeListener = listener;
	}

	public final class InternalPageListener implements ViewPager.OnPageChangeListener
	{
		// ========== OnPageChangeListener interface ==========
		@Override
		public final void onPageScrollStateChanged(int position)
		{
			// Keeps the last value passed in; onPageSelected reads it to decide whether to move the selection.
			this.scrollState = position;
			
			if(null != SlidingTabLayout2.this.pageChangeListener)
			{
				SlidingTabLayout2.this.pageChangeListener.onPageScrollStateChanged(position);
			}
		}

		@Override
		public final void onPageSelected(int position)
		{
			// The selection jumps directly only when the stored state is 0; otherwise onPageScrolled moves it.
			if (0 == this.scrollState)
			{
				// An offset of 0 places the indicator exactly under this tab rather than between
				// two tabs.
				SlidingTabLayout2.this.tabStrip.selectedPosition = position;
				SlidingTabLayout2.this.tabStrip.selectionOffset = 0;
				SlidingTabLayout2.this.tabStrip.invalidate();
				
				SlidingTabLayout2.this.scrollToTab(position, 0);
			}
	        
			if (null != SlidingTabLayout2.this.pageChangeListener)
			{
				SlidingTabLayout2.this.pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// calls on change feeds scroll...
			if (0 <= position)
			{
				final int tabCount = SlidingTabLayout2.this.tabStrip.getChildCount();
				
				// Positions past the last label, or an empty strip, are ignored; in that case the
				// outside listener is not told about the scroll either.
				if((0 != tabCount) && (position < tabCount))
				{
					SlidingTabLayout2.this.tabStrip.selectedPosition = position;
					SlidingTabLayout2.this.tabStrip.selectionOffset = positionOffset;
					SlidingTabLayout2.this.tabStrip.invalidate();
					
					// The scroll offset is the label width times the fraction already swiped. For
					// example, a 200 px label at offset 0.25 scrolls 50 px past its left edge.
					SlidingTabLayout2.this.scrollToTab(position, null == SlidingTabLayout2.this.tabStrip.getChildAt(position) ? 0 : (int)(SlidingTabLayout2.this.tabStrip.getChildAt(position).getWidth() * positionOffset));
					
					if (null != SlidingTabLayout2.this.pageChangeListener)
					{
						SlidingTabLayout2.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
					}
				}
			}
		}
	
		/**
		 * Starts at 0, so a selection made before any scroll-state callback jumps straight to the
		 * new tab.
		 */
		public int scrollState;
	}
	
	// ==================================================== Construction and scrolling ====================================================

	public SlidingTabLayout2(Context context, AttributeSet paramAttributeSet)
	{
		super(context, paramAttributeSet, 0);
		
		this.setHorizontalScrollBarEnabled(false);
		this.setFillViewport(true);
		
		// label text...
		this.unselectedTextColors = this.selectedTextColors = ResourceUtils.resolveColorOrDrawable(context.getResources(), context.getTheme(), R.attr.myTextColorPrimary, R.color.material_black, new TypedValue());
		this.tabTextAppearance = ResourceUtils.resolveAttributeResourceId(android.R.attr.textAppearanceSmall, context, "android.R.attr.textAppearanceSmall");
		
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 14 dp and 12 dp converted to pixels for label padding; they are stored boxed and unboxed
		// when each label is padded.
		this.horizontalPaddingPx = ResourceUtils.dpToPxFromMetrics(metrics, 14);
		this.verticalPaddingPx = ResourceUtils.dpToPxFromMetrics(metrics, 12);
		
		this.tabStrip = new SlidingTabStrip(context);
		
		// The strip becomes the scroll view's single child; setFillViewport above stretches it to
		// the view width when the tabs are narrower.
		super.addView(this.tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Leaves 24 dp of content visible before the scrolled-to label, which is 72 px at density
		// 3.
		this.tabScrollOffset = (int)(metrics.density * 24);
	}
	
	public final void scrollToTab(int tabIndex, int positionOffset)
	{
		final int tabStripChildCount = this.tabStrip.getChildCount();
		if(0 < tabStripChildCount)
		{
			if((0 <= tabIndex) && (tabIndex < tabStripChildCount))
			{
				// A value of -1 means no label has been highlighted yet, so there is nothing to
				// reset.
				if(-1 != this.selectedPosition)
				{
					final AppCompatTextView selectedChild = (AppCompatTextView)this.tabStrip.getChildAt(this.selectedPosition);
					// Leave old feed unselected
					if(null == this.unselectedTextColors[0])
						selectedChild.setTextColor((int)this.unselectedTextColors[1]);
					else
					{
						// setActivated is toggled only on the ColorStateList path, where the
						// activated state can have its own color; a plain int color cannot tell
						// the states apart.
						selectedChild.setActivated(false);
						selectedChild.setTextColor((ColorStateList)this.unselectedTextColors[0]);
					}
				}
					
				// The layout keeps its own selectedPosition, separate from the strip's, to know
				// which label to recolor next time.
				this.selectedPosition = tabIndex;
				final AppCompatTextView label = (AppCompatTextView)this.tabStrip.getChildAt(tabIndex);
		
				if(null != label)
				{
					// Select current feed
					if(null == this.selectedTextColors[0])
						label.setTextColor((int)this.selectedTextColors[1]);
					else
					{
						label.setActivated(true);
						label.setTextColor((ColorStateList)this.selectedTextColors[0]);
					}
					
					final int scrollX = positionOffset + label.getLeft();
					// Every case except tab 0 at offset 0 keeps tabScrollOffset pixels visible
					// before the label. For example, label left 300 with tabScrollOffset 72 gives
					// scrollTo(228), while tab 0 at offset 0 scrolls to its own left edge.
					this.scrollTo(((0 < tabIndex) || (0 < positionOffset)) ? scrollX - this.tabScrollOffset : scrollX, 0);
				}
			}
		}
	}

	public Integer horizontalPaddingPx = null;
	public ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * Index of the label currently colored as selected, or -1 before the first scrollToTab.
	 */
	public int selectedPosition = -1;
	public Object selectedTextColors[] = null;
	public final SlidingTabStrip tabStrip;
	public final int tabScrollOffset;
	public int tabTextAppearance = -1;
	public Object unselectedTextColors[] = null;
	public Integer verticalPaddingPx = null;
	public ViewPager viewPager;
    
    // ==================================================== Interfaces ====================================================

    public interface TabColorizer
    {
    }
}
