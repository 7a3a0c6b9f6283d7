/*
 * Binds a preference category row as usual. It then sets the start padding of the title's parent
 * to zero when that parent is a LinearLayout, keeping its top, end and bottom padding. If the
 * title view is missing, the row is left as bound.
 */
package com.daldebex.mobile.android.beeReader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceCategory;

public class PreferenceCategory2 extends PreferenceCategory
{	
	@Override
	public final void onBindViewHolder(androidx.preference.PreferenceViewHolder holder)
	{
		super.onBindViewHolder(holder);
					
		// Move title to left by removing the start padding of its parent...
		final AppCompatTextView tv;
		if(null != (tv = (AppCompatTextView)holder.findViewById(android.R.id.title)))
		{
			final ViewGroup g = (ViewGroup)tv.getParent();
			if(true == LinearLayout.class.isInstance(g))
			{
				g.setPaddingRelative(0, g.getPaddingTop(), g.getPaddingEnd(), g.getPaddingBottom());
			}
		}
	}
	
	public PreferenceCategory2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
