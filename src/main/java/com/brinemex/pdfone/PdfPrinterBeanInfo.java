/*
 * Describes a bean class to JavaBeans introspection. The class is looked up by name once, when
 * this class initializes, and every descriptor refers to that one Class object.
 * getPropertyDescriptors builds sixteen property descriptors, each with a display name, and seven
 * of them also carry a flat array of value triples stored under a named attribute.
 * getBeanDescriptor gives the bean its display name, and getIcon returns one image whatever kind
 * is asked for. Names, display names and attribute keys come from MouseActivityEvent.xorDecode and
 * CX.g at each call, so the metadata is rebuilt on every request.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.decoder.arithmetic.CX;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

public class PdfPrinterBeanInfo extends SimpleBeanInfo
{
    /**
     * Holds the looked-up class for the beanClass initializer. It has no initializer of its own,
     * so it is still null when beanClass is initialized, and the lookup therefore runs during
     * class initialization.
     */
    static Class<?> beanClassCache;
    /**
     * Resolves a class through Class.forName, which also initializes it. A missing class becomes a
     * NoClassDefFoundError that keeps the original exception as its cause; being unchecked, the
     * error can be raised from a field initializer.
     */
    static Class<?> classForName(String name) {
        try
        {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
    /**
     * Fixed for the lifetime of this class. A failed lookup here aborts this class's static
     * initialization, and any later use of the class then fails with NoClassDefFoundError.
     */
    private static final Class<?> beanClass = beanClassCache == null ?
        (beanClassCache = classForName(""))
        : beanClassCache;
    
    /**
     * Returns new descriptors on every call. An IntrospectionException from any constructor aborts
     * the whole build, so one property name without matching accessors on beanClass loses every
     * descriptor.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each choice array is a flat run of triples whose middle entry is the value the
            // property takes, here Integer 1 and 2, with helper results on either side. A reader
            // walks it in steps of three, so adding a choice needs all three entries or every
            // later triple shifts.
            Object[] pdpPages = {
                MouseActivityEvent.xorDecode(""), new Integer(1),
                CX.g(""),
                MouseActivityEvent.xorDecode(""), new Integer(2),
                CX.g("")
            };
            
            // Same triple layout with the values 0, 1 and 2; the first triple opens on a literal
            // instead of a helper call.
            Object[] paCopies = {
                "", new Integer(0),
                MouseActivityEvent.xorDecode(""),
                CX.g(""),
                new Integer(1),
                MouseActivityEvent.xorDecode(""),
                CX.g(""),
                new Integer(2),
                MouseActivityEvent.xorDecode("")
            };
            
            // Values 0, 1 and 2 again, with the first triple opening on a literal as in the copies
            // array.
            Object[] pdpColor = {
                "", new Integer(0),
                CX.g(""),
                MouseActivityEvent.xorDecode(""), new Integer(1),
                CX.g(""),
                MouseActivityEvent.xorDecode(""), new Integer(2),
                CX.g("")
            };
            
            // Triples whose middle entries are javax.print Finishings constants, from NONE through
            // the dual staple positions; the NONE and COVER triples start with a literal.
            Object[] paFinishings = {
                "", Finishings.NONE,
                MouseActivityEvent.xorDecode(""),
                CX.g(""), Finishings.STAPLE,
                MouseActivityEvent.xorDecode(""),
                "", Finishings.COVER,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.BIND,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.SADDLE_STITCH,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.EDGE_STITCH,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_TOP_LEFT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_BOTTOM_LEFT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_TOP_RIGHT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_BOTTOM_RIGHT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.EDGE_STITCH_LEFT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.EDGE_STITCH_TOP,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.EDGE_STITCH_RIGHT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.EDGE_STITCH_BOTTOM,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_DUAL_LEFT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_DUAL_TOP,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_DUAL_RIGHT,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Finishings.STAPLE_DUAL_BOTTOM,
                CX.g("")
            };
            
            // Eight triples, one per MediaTray constant from TOP to SIDE.
            Object[] paMediatray = {
                MouseActivityEvent.xorDecode(""), MediaTray.TOP,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.MIDDLE,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.BOTTOM,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.ENVELOPE,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.MANUAL,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.LARGE_CAPACITY,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.MAIN,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), MediaTray.SIDE,
                CX.g("")
            };
            
            // Two triples, one for each SheetCollate constant.
            Object[] paCollate = {
                MouseActivityEvent.xorDecode(""), SheetCollate.UNCOLLATED,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), SheetCollate.COLLATED,
                CX.g("")
            };

            // Five triples over Sides constants. In the library DUPLEX and TUMBLE alias the
            // long-edge and short-edge two-sided constants, so each of those values appears in two
            // triples.
            Object[] paSidesVal = {
                MouseActivityEvent.xorDecode(""), Sides.ONE_SIDED,
                CX.g(""),
                MouseActivityEvent.xorDecode(""),
                Sides.TWO_SIDED_LONG_EDGE,
                CX.g(""),
                MouseActivityEvent.xorDecode(""),
                Sides.TWO_SIDED_SHORT_EDGE,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Sides.DUPLEX,
                CX.g(""),
                MouseActivityEvent.xorDecode(""), Sides.TUMBLE,
                CX.g("")
            };
            
            // The two-argument constructor derives getter and setter names from the property name,
            // so beanClass must have both accessors or construction throws.
            PropertyDescriptor headDescriptor;
            (headDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass))
                    .setDisplayName(CX.g(""));
            // explicit read and write method names
            PropertyDescriptor accessorDescriptor;
            (accessorDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass,
                    CX.g(""),
                    MouseActivityEvent.xorDecode("")))
                    .setDisplayName(CX.g(""));
            // Plain property with only a display name; the descriptors without a choice array all
            // follow this pattern.
            PropertyDescriptor beforeFinishingsDescriptor;
            (beforeFinishingsDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass))
                    .setDisplayName(CX.g(""));
            // The choice array is stored as a named attribute, which a tool reads back with
            // getValue and the same key.
            PropertyDescriptor finishingsDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass);
            finishingsDescriptor.setDisplayName(CX.g(""));
            finishingsDescriptor.setValue(MouseActivityEvent.xorDecode(""), paFinishings);
            // Pages property, whose attached array offers the values 1 and 2.
            PropertyDescriptor pagesDescriptor = new PropertyDescriptor(CX.g(""), beanClass);
            pagesDescriptor.setDisplayName(MouseActivityEvent.xorDecode(""));
            pagesDescriptor.setValue(CX.g(""),
                    pdpPages);
            PropertyDescriptor afterPagesDescriptor;
            (afterPagesDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass))
                    .setDisplayName(CX.g(""));
            // Copies property, given the 0, 1, 2 triples.
            PropertyDescriptor copiesDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass);
            copiesDescriptor.setDisplayName(CX.g(""));
            copiesDescriptor.setValue(MouseActivityEvent.xorDecode(""), paCopies);
            PropertyDescriptor afterCopiesDescriptor;
            (afterCopiesDescriptor = new PropertyDescriptor(CX.g(""), beanClass))
                    .setDisplayName(MouseActivityEvent.xorDecode(""));
            // Media tray property, given the eight tray triples.
            PropertyDescriptor mediaTrayDescriptor = new PropertyDescriptor(CX.g(""),
                    beanClass);
            mediaTrayDescriptor.setDisplayName(MouseActivityEvent.xorDecode(""));
            mediaTrayDescriptor.setValue(CX.g(""),
                    paMediatray);
            PropertyDescriptor collateDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""),
                    beanClass);
            collateDescriptor.setDisplayName(CX.g(""));
            collateDescriptor.setValue(MouseActivityEvent.xorDecode(""), paCollate);
            // Sides property, given the triples including the aliased entries.
            PropertyDescriptor sidesDescriptor = new PropertyDescriptor(CX.g(""), beanClass);
            sidesDescriptor.setDisplayName(MouseActivityEvent.xorDecode(""));
            sidesDescriptor.setValue(CX.g(""),
                    paSidesVal);
            // explicit read and write method names
            PropertyDescriptor secondAccessorDescriptor;
            (secondAccessorDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass,
                    CX.g(""),
                    MouseActivityEvent.xorDecode("")))
                    .setDisplayName(CX.g(""));
            PropertyDescriptor trailingDescriptor;
            (trailingDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass))
                    .setDisplayName(CX.g(""));
            PropertyDescriptor nextTrailingDescriptor;
            (nextTrailingDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass))
                    .setDisplayName(CX.g(""));
            PropertyDescriptor lastTrailingDescriptor;
            (lastTrailingDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""),
                    beanClass))
                    .setDisplayName(CX.g(""));
            // Last descriptor built, given the pdpColor triples with values 0 to 2.
            PropertyDescriptor colorDescriptor = new PropertyDescriptor(MouseActivityEvent.xorDecode(""), beanClass);
            colorDescriptor.setDisplayName(CX.g(""));
            colorDescriptor.setValue(MouseActivityEvent.xorDecode(""), pdpColor);
            // Collects all sixteen descriptors in creation order; a descriptor that is built but
            // left out of this list is not reported to introspection.
            PropertyDescriptor[] descriptors = {headDescriptor, accessorDescriptor, beforeFinishingsDescriptor,
                    finishingsDescriptor, pagesDescriptor, afterPagesDescriptor, copiesDescriptor,
                    afterCopiesDescriptor, mediaTrayDescriptor, collateDescriptor, sidesDescriptor,
                    secondAccessorDescriptor, trailingDescriptor, nextTrailingDescriptor,
                    lastTrailingDescriptor, colorDescriptor};
            return descriptors;
        } catch (IntrospectionException e) {
            // Only the exception's text goes into the Error; the exception itself is not attached
            // as a cause.
            throw new Error(e.toString());
        }
    }

    /**
     * Builds a new descriptor for the same beanClass on each call, with no customizer class.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor beanDescription = new BeanDescriptor(beanClass);
        beanDescription.setDisplayName(CX.g(""));
        return beanDescription;
    }

    /**
     * iconKind is not checked, so colour and mono, 16 and 32 pixel requests all get the same
     * resource; SimpleBeanInfo.loadImage reads it relative to this class and returns null if it is
     * not found.
     */
    public Image getIcon(int iconKind) {
        return loadImage(MouseActivityEvent.xorDecode(""));
    }
}
