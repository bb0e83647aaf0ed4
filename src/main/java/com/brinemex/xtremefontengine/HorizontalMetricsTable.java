/*
 * Holds a short array and a list of HorizontalMetric entries through plain accessors; the setters
 * keep the caller's objects rather than copies.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class HorizontalMetricsTable
{
	public short[] getLeftSideBearing() {
		return leftSideBearings;
	}

	public void setLeftSideBearing(short[] leftSideBearing)
	{
		this.leftSideBearings = leftSideBearing;
	}
	
	public HorizontalMetricsTable() 
	{		
	}
	
	public void sethMetrics(List<HorizontalMetric> metrics)
	{
		this.hMetrics = metrics;
	}
	
	public List<HorizontalMetric> gethMetrics() 
	{
		return hMetrics;
	}
	
	/**
	 * Null until setLeftSideBearing is called.
	 */
	short[] leftSideBearings;
	
	/**
	 * Starts as an empty list, so gethMetrics returns a list even before sethMetrics.
	 */
	List<HorizontalMetric> hMetrics = new LinkedList<HorizontalMetric>();	
}
