/*
 * Holds one range entry as two ints, a maximum ppem bound and a behavior value, read and written
 * through plain accessors.
 */
package com.brinemex.xtremefontengine;

final class GaspRange {

    int rangeMaxPPEM;
    int rangeGaspBehavior;

    public int getRangeMaxPPEM() {
        return rangeMaxPPEM;
    }

    public void setRangeMaxPPEM(int rangeMaxPPEM) {
        this.rangeMaxPPEM = rangeMaxPPEM;
    }

    public void setRangeGaspBehavior(int rangeGaspBehavior) {
        this.rangeGaspBehavior = rangeGaspBehavior;
    }

    public int getRangeGaspBehavior() {
        return rangeGaspBehavior;
    }
}
