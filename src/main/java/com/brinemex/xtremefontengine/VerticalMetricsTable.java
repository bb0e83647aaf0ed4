/*
 * Stores a list of VerticalMetric entries and an array of top side bearings; setters keep the
 * caller's list or array itself.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class VerticalMetricsTable {
    /**
     * Starts as an empty list, while topSideBearings stays null until set.
     */
    List<VerticalMetric> verticalMetrics = new LinkedList<VerticalMetric>();
    short[] topSideBearings;

    public VerticalMetricsTable() {
    }

    /***
     * @param vMetrics the vMetrics to set
     */
    public void setvMetrics(List<VerticalMetric> vMetrics) {
        this.verticalMetrics = vMetrics;
    }
    
    /***
     * @return the vMetrics
     */
    public List<VerticalMetric> getvMetrics() {
        return verticalMetrics;
    }
    
    public short[] getTopSideBearing() {
		return topSideBearings;
	}

	public void setTopSideBearing(short[] tsb) {
		this.topSideBearings = tsb;
	}
}
