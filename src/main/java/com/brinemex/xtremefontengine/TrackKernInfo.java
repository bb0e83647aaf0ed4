/*
 * Mutable record of kerning values: minimum and maximum kern, minimum and maximum point size, a
 * degree, an integer value and a nested list. The fields are public, so setters and direct writes
 * have the same effect.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class TrackKernInfo {
	public double MaxKern;
	public double MinKern;
	public double Degree;
	public int ValueOfTrackKern;
	public double MaxPtsize;
	public double MinPtsize;
	/**
	 * Further TrackKernInfo entries, letting one instance hold the others; null until setTrackKern
	 * is called.
	 */
	public LinkedList<TrackKernInfo> TrackKern;
	
	public void setMaxKern(double value)
	{
		MaxKern=value;
	}
	public void setMinKern(double value)
	{
		MinKern=value;
	}
	public void setDegree(double value)
	{
		Degree=value;
	}
	
	public LinkedList<TrackKernInfo> getTrackKern() {
		return TrackKern;
	}
	public void setTrackKern(LinkedList<TrackKernInfo> trackKern) {
		this.TrackKern = trackKern;
	}
	public void setMaxPtsize(double maxPtsize) {
		MaxPtsize = maxPtsize;
	}
	public void setMinPtsize(double minPtsize) {
		MinPtsize = minPtsize;
	}
	public int  getValueOfTrackKern()
	{
		return ValueOfTrackKern;
	}
	public void  setValueOfTrackKern(int value)
	{
		this.ValueOfTrackKern=value;
	}
	public double  getMinPtsize()
	{
		return MinPtsize;
	}
	public double  getMaxPtsize()
	{
		return MaxPtsize;
	}
	public double  getMaxKern()
	{
		return MaxKern;
	}
	public double  getMinKern()
	{
		return MinKern;
	}
	public double  getDegree()
	{
		return Degree;
	}
}
