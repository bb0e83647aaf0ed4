package com.brinemex.xtremefontengine;

final class ControlValueTable {
	
    short[] controlValues;

	/***
     * @return the controlValues
     */
    public short[] getControlValues() {
        return controlValues;
    }

    /***
     * @param controlValues the controlValues to set
     */
    public void setControlValues(short[] controlValues) {
        this.controlValues = controlValues;
    }

}
