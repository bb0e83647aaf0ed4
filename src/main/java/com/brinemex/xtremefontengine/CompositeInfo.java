/*
 * Holds one named, numbered composite with its list of CharDelta entries and an integer value;
 * only the list and the value have accessors, while Name and Number are set directly.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class CompositeInfo {
    public String Name;
    public int Number;
    public LinkedList<CharDelta> PCC = new LinkedList();
    public int ValueOfComposite;

    public int getValueOfComposite() {
        return this.ValueOfComposite;
    }

    public CompositeInfo() {
    }

    public void setPCC(LinkedList<CharDelta> pCC) {
        this.PCC = pCC;
    }

    public void setValueOfComposite(int valueOfComposite) {
        this.ValueOfComposite = valueOfComposite;
    }

    public LinkedList<CharDelta> getPCC() {
        return this.PCC;
    }
}
