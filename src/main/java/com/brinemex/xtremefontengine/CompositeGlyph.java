/*
 * Holds one composite glyph record: a number, a name, an int value and a list of CharDelta parts.
 * All of these are public fields that are also reachable through accessors.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class CompositeGlyph {

    public int Number;
    public String Name;
    public int ValueOfComposite;
    /**
     * Starts as an empty list, so getPCC returns a usable list until setPCC replaces it; setPCC
     * stores the caller's list itself.
     */
    public LinkedList<CharDelta> PCC = new LinkedList<>();

    public LinkedList<CharDelta> getPCC() {
        return PCC;
    }

    public CompositeGlyph() {
    }

    public void setNumber(int number) {
        Number = number;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setValueOfComposite(int valueOfComposite) {
        ValueOfComposite = valueOfComposite;
    }

    public String getName() {
        return Name;
    }

    public int getValueOfComposite() {
        return ValueOfComposite;
    }

    public void setPCC(LinkedList<CharDelta> pCC) {
        PCC = pCC;
    }

    public int getNumber() {
        return Number;
    }
}
