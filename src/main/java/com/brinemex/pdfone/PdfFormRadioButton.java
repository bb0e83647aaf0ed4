/*
 * Implements a radio-button form field on top of PdfFormToggleField, passing field type 3 to the
 * base class, and every public constructor also sets the 0x8000 bit in the field flags. For a new
 * field, set() calls createAppearance to build an "on" appearance (state 1, circle plus glyph) and
 * an "off" appearance (state 0, circle only). For a field loaded from an origin document whose
 * name was changed through setName, set() instead renames the on-state keys in its appearance
 * dictionaries. setState keeps the buttons under one parent consistent, and loadFieldDict picks
 * the current state from the loaded appearance states.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.decoder.arithmetic.CX;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PdfFormRadioButton extends PdfFormToggleField {

    static final PdfName EMPTY_NAME = new PdfName("");
    
    /**
     * Passes only the field type, so unlike the public constructors the 0x8000 flag bit is not
     * added here.
     */
    PdfFormRadioButton()  {
        super(3);
    }
 
     public PdfFormRadioButton(String name)  {
        super(3,name, 32768);
    }
 
    public PdfFormRadioButton(String name, String alternateName, String mappingName)  {
        super(3, name, alternateName, mappingName, 32768);
    }
    
    public PdfFormRadioButton(String name, int fieldFlags)  {
        // The caller's flags are ORed with 0x8000 so that bit is always set; for example 0x4000
        // becomes 0xC000.
        super(3,name,0x8000|fieldFlags);
    }
    
    public PdfFormRadioButton(String name, String alternateName, String mappingName, int fieldFlags)  {
        super(3,name,alternateName,mappingName,0x8000|fieldFlags);
    }

    public PdfFormRadioButton(String name, Color borderColor, Color backgroundColor)  {
        super(3,name, 32768,borderColor, backgroundColor);
    }

    public PdfFormRadioButton(String name, String alternateName, String mappingName, Color borderColor, Color backgroundColor)  {
        super(3,name,alternateName,mappingName,32768, borderColor, backgroundColor);
    }
    
    public PdfFormRadioButton(String name, int fieldFlags, Color borderColor, Color backgroundColor)  {
        super(3,name,0x8000|fieldFlags, borderColor, backgroundColor);
    }
    
    public PdfFormRadioButton(String name, String alternateName, String mappingName, int fieldFlags, Color borderColor, Color backgroundColor)  {
        super(3,name,alternateName,mappingName,0x8000|fieldFlags, borderColor, backgroundColor);
    }
    
    public PdfFormRadioButton(PdfRect bounds, String name)  {
        super(3,bounds,name, 32768);
    }
 
    public PdfFormRadioButton(PdfRect bounds, String name, String alternateName, String mappingName)  {
        super(3, bounds, name, alternateName, mappingName, 32768);
    }
    
    public PdfFormRadioButton(PdfRect bounds, String name, int fieldFlags)  {
        super(3,bounds,name,0x8000|fieldFlags);
    }
    
    public PdfFormRadioButton(PdfRect bounds, String name, String alternateName, String mappingName, int fieldFlags)  {
        super(3,bounds,name,alternateName,mappingName,0x8000|fieldFlags);
    }
    
    public PdfFormRadioButton(PdfRect bounds, String name, Color borderColor, Color backgroundColor)  {
        super(3,bounds,name, 32768,borderColor, backgroundColor);
    }

    public PdfFormRadioButton(PdfRect bounds, String name, String alternateName, String mappingName, Color borderColor, Color backgroundColor)  {
        super(3,bounds,name,alternateName,mappingName,32768, borderColor, backgroundColor);
    }
    
    public PdfFormRadioButton(PdfRect bounds, String name, int fieldFlags, Color borderColor, Color backgroundColor)  {
        super(3,bounds,name,0x8000|fieldFlags, borderColor, backgroundColor);
    }
    
    public PdfFormRadioButton(PdfRect bounds, String name, String alternateName, String mappingName, int fieldFlags, Color borderColor, Color backgroundColor)  {
        super(3,bounds,name,alternateName,mappingName,0x8000|fieldFlags, borderColor, backgroundColor);
    }

    public PdfFormRadioButton(PdfRect bounds) {
        super(3, 32768);
        // The bounds go through setRect after construction rather than to the super constructor.
        setRect(bounds);
    }

    /**
     * Runs only while generatedAppearance is null and registers two normal appearances through
     * addNormalAppearance, state 1 first and then state 0. The caller's rect is modified in place
     * when the field is rotated.
     */
    void createAppearance(PdfFormContext context, PdfRect rect) throws IOException, PdfException {
        if (generatedAppearance == null) {
            PdfPen p = new PdfPen();
            PdfBrush b = new PdfBrush();

            if (borderColor != null) {
                // A new Color is built from the four components, so the pen holds its own Color
                // instance.
                p.strokeColor = new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), borderColor.getAlpha());
            }
            // A width of at least 1 keeps the stroke visible and also shrinks the radius computed
            // below by at least one unit.
            p.width = Math.max(1, borderWidth);
            if (borderStyle == 1) {
                // With no stored pattern the dash falls back to {3, 2, 0}; the first two entries
                // are read directly, and the phase is 0 when the array has fewer than three.
                int[] dash = getDashPattern();
                if (dash == null) {
                    int[] t = {3, 2, 0};
                    dash = t;
                }
                p.dashLength = dash[0];
                p.dashGap = dash[1];
                p.dashPhase = (dash.length < 3) ? 0.0 : dash[2];
            }
            // Swap width and height for rotated fields
            if(rotation == 90 || rotation == 270){
                // The appearance is drawn unrotated and rotated later, so a 20 x 40 field at 90
                // degrees is laid out here as 40 x 20.
                double t = rect.width;
                rect.width = rect.height;
                rect.height = t;
            }
            if (backgroundColor != null) {
                b.fillColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), backgroundColor.getAlpha());
            }
            // Centre and inset radius; a 20 x 20 rect with pen width 1 gives centre (10, 10) and
            // radius 10 - 1 = 9.
            PdfPoint cp = new PdfPoint(rect.width / 2, rect.height / 2);
            double radius = (Math.min(rect.width,rect.height)/2) - p.width;
            
            // The font size is the radius truncated to int, so the glyph scales with the circle;
            // with radius 9.5 the size is 9.
            PdfFont ft = PdfFont.create(CX.g(""), (int)radius, 0);
            font = ft;
            PdfAppearanceStream as = new PdfAppearanceStream(rect);
            as.rotation = getRotationForAppearance(context);
            as.inlineText = true;
            // Border and background circle
            if (borderColor != null || backgroundColor != null) {
                // The circle is drawn only when at least one colour exists, and a null pen or
                // brush leaves out the stroke or the fill.
                as.drawCircle(cp, radius, borderColor == null ? null : p, backgroundColor == null ? null : b);
            }
            double asize = ft.getWidth('l', 1);
            double asizeH = ft.getHeight();
            PdfBrush ab = (PdfBrush) b.clone();
            // The text box is centred horizontally on cp using the 'l' width, and vertically it
            // starts asizeH / 1.6 below the centre rather than half the height. For example, with
            // height 10 the box starts 6.25 below cp.y.
            as.writeText("", ft, new PdfRect(cp.x - asize / 2, cp.y - asizeH / 1.6, asize, asizeH), new PdfTextFormatter());
           
            PdfBrush ab1 = ab;
            // State 1 is the "on" appearance; a fresh stream is then built for state 0 so the
            // glyph does not carry over.
            addNormalAppearance(as, 1 );
            // Off state appearance
            as = new PdfAppearanceStream(rect);
            as.rotation = getRotationForAppearance(context);
            as.inlineText = true;
            // Border and background circle
            if (borderColor != null || backgroundColor != null) {
                // The off appearance reuses the pen and a clone of the background brush, so both
                // states share the same circle.
                as.drawCircle(cp, radius, borderColor == null ? null : p, backgroundColor == null ? null : ab1);
            }

            addNormalAppearance(as, 0);
        }
    }
    
    public synchronized void setName(String name) {
        super.setName(name);
        // nameSet is checked by set() so that a loaded field whose name changed gets its on-state
        // keys renamed.
        nameSet = true;
    }

    private void updateOnStateKeys(PdfFormContext context) throws IOException, PdfException {
        // The new on-state name comes from the current field name. Each resolved appearance
        // sub-dictionary then has its non-Off keys moved to that name through the origin
        // document's reader.
        onStateName = new PdfName(getName());
        PdfDict n = (PdfDict) context.originDoc.reader.resolveObject((PdfObject) appearanceStates.get(new PdfName("")));
        if (n != null) {
            renameOnStateKeys((HashMap)n.entries);
        }
        n = (PdfDict) context.originDoc.reader.resolveObject((PdfObject) appearanceStates.get(new PdfName("")));
        if (n != null) {
            renameOnStateKeys((HashMap)n.entries);
        }
        n = (PdfDict) context.originDoc.reader.resolveObject((PdfObject) appearanceStates.get(new PdfName("")));
        if (n != null) {
             renameOnStateKeys((HashMap)n.entries);
        }
    }
    
    protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
        // fieldMode 2 marks a field loaded from the origin document; any other mode gets a freshly
        // built appearance sized from bounds converted to PDF units.
        if (fieldMode != 2) { //If field was not loaded from origin document and hence it is new
            createAppearance(context, new PdfRect(0, 0, PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.width), PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.height)));
        } else {
            if (!appearanceStates.isEmpty() && nameSet && context.state == 2) {
                //If field was loaded from origin document and its name was modified, its keys in the appearance states dictionary must be updated accordingly
                updateOnStateKeys(context);
            }
        }
        // Applied in both branches, before the base class writes the common field entries.
        applyAppearance(doc);
        super.set(context, doc);
    }

    void updateAppearance(PdfStdDocument doc) throws IOException, PdfException {
        refreshAppearance(doc);
    }
    
    public String getNormalCaption() {
        return normalCaption;
    }
    
    public void setNormalCaption(String caption) {
        //Not supported
    }

    public PdfAppearanceStream getNormalAppearance() {
        return normalAppearance;
    }

    public void setNormalAppearance(PdfAppearanceStream appearance) {
        //Not supported
    }

    public PdfAppearanceStream getDownAppearance() {
        return downAppearance;
    }

    public void setDownAppearance(PdfAppearanceStream appearance) {
        //Not supported
    }

    public PdfAppearanceStream getRolloverAppearance() {
        return rolloverAppearance;
    }

    public void setRolloverAppearance(PdfAppearanceStream appearance) {
        rolloverAppearance = appearance;
    }

    public Object clone() {
        PdfFormRadioButton clone = (PdfFormRadioButton)super.clone();
        return clone;
    }
    
    /**
     * Returns a new one-element list holding only this button on each call.
     */
    public synchronized List getChildList() {
        List list = new ArrayList();
        list.add(this);
        return list;
    }
    
    public synchronized void setState(int state) {
        // Under a parent, every radio sibling whose on-state name matches this one gets state, and
        // the others get state ^ 1. For example, setState(1) sets the matching buttons to 1 and
        // the rest to 0. Without a parent, only this button's state changes.
        if (parent != null && this instanceof PdfFormRadioButton) {
            for (int i = 0, n = parent.kids.size(); i < n; i++) {
                PdfFormField child = (PdfFormField) parent.kids.get(i);
                if (child instanceof PdfFormRadioButton) {
                    PdfFormRadioButton button = (PdfFormRadioButton) child;
                    if (button.getOnStateName().equals(getOnStateName())) {
                        button.state = state;
                    } else {
                        button.state = state ^ 1;  //Toggle state for rest of the buttons, so that only specified button will have its state set
                    }
                }
            }
        } else {
            this.state = state;
        }
    }

    public String getOnStateName() {
        // Returns an empty string instead of null, so the equals call in setState never receives
        // null.
        if (onStateName == null) {
            return "";
        }
        return onStateName.getString();
    }

    private void renameOnStateKeys(HashMap entries) {
        // Iterates over a clone of the map so entries can be removed and added during the loop
        // without a ConcurrentModificationException. Every key except "Off" is replaced by
        // onStateName; if several such keys exist, the last one visited in HashMap order keeps the
        // name.
        for (Iterator i = ((HashMap)entries.clone()).keySet().iterator(); i.hasNext();) {
            PdfName key = (PdfName) i.next();
            if (key.getString().equals("Off")) {
                continue;
            } else {
                PdfObject data = (PdfObject) entries.get(key);
                entries.remove(key);
                entries.put(onStateName, data);
            }
        }
    }

    void loadFieldDict(PdfDict appearanceDict, PdfFormContext context) throws IOException, PdfException {
        super.loadFieldDict(appearanceDict, context);
        //setup the state accordingly
        if (!appearanceStates.isEmpty()) {
            // Up to three candidate state names are tried in order, and the loop stops at the
            // first one for which tryLoadState returns true.
            PdfName[] states = {new PdfName(""), new PdfName(""), new PdfName("")};
            for (int i = 0; i <3; i++) {
                if (tryLoadState(context, states[i])) {
                    break;
                }
            }
        }
    }
}
