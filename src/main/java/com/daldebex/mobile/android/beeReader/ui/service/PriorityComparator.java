/*
 * Sorts SizedCache items in ascending order of their limit field by subtracting one limit from the
 * other.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import java.util.Comparator;

import app.channel3.SizedCache;

public final class PriorityComparator implements Comparator<SizedCache>
{
	@Override
	public final int compare(SizedCache c1, SizedCache c2)
	{
		return c1.limit - c2.limit;
	}
}
