/*
 * Describes a PDF viewer bean to JavaBeans introspection: the bean class, a display name, an icon
 * and eighteen property descriptors. The bean class is resolved once, during static
 * initialization, and every descriptor and the bean descriptor are built against it. Every
 * property name and display name, and every attribute key, except one literal display name, comes
 * from a decodeString call on PdfSearchItem or PdfCCITTDecodeFilter, so the results depend on
 * those methods at each call. Seven properties also carry an option array that pairs labels with
 * fixed integer values.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PdfViewerBeanInfo extends SimpleBeanInfo {

    /**
     * Static initializers run in textual order, so beanClassCache is still null here on first
     * load; the ternary calls classForName once and stores the result in both fields.
     */
    private static final Class beanClass =
            ( PdfViewerBeanInfo.beanClassCache == null ) ? (PdfViewerBeanInfo.beanClassCache = classForName("")): PdfViewerBeanInfo.beanClassCache;

    /**
     * Package-private and non-final, so other code in the package can read or replace the cached
     * class; beanClass keeps the value it had at initialization.
     */
    static Class beanClassCache;

    /**
     * Builds fresh descriptors and arrays on every call with no caching; each PropertyDescriptor
     * constructor needs matching accessors on beanClass and throws IntrospectionException
     * otherwise.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each option array is a run of triples: a decoded string, an Integer value, then
            // another decoded string; here the values are 1, 2 and 3.
            Object[] intOptions = {
                    PdfSearchItem.decodeString(""), new Integer(1), PdfCCITTDecodeFilter.decodeString(""),
                    PdfSearchItem.decodeString(""), new Integer(2), PdfCCITTDecodeFilter.decodeString(""),
                    PdfSearchItem.decodeString(""), new Integer(3), PdfCCITTDecodeFilter.decodeString("")
            };
            Object[] rotationOptions = {
                PdfSearchItem.decodeString(""), new Integer(0), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(90), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(180), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(270), PdfCCITTDecodeFilter.decodeString("")
            };
            Object[] dpiOptions = {
                PdfSearchItem.decodeString(""), new Integer(72), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(96), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(110), PdfCCITTDecodeFilter.decodeString("")
            };
            Object[] zoomOptions = {
                PdfSearchItem.decodeString(""), new Integer(30), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(31), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(32), PdfCCITTDecodeFilter.decodeString("")
            };
            Object[] layoutOptions = {
                PdfSearchItem.decodeString(""), new Integer(20), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(21), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(22), PdfCCITTDecodeFilter.decodeString("")
            };
            // Six triples with values listed in the order 5, 3, 4, 1, 2, 6, so array position does
            // not follow numeric value.
            Object[] viewModeOptions = {
                PdfSearchItem.decodeString(""), new Integer(5), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(3), PdfCCITTDecodeFilter.decodeString(""),
                PdfSearchItem.decodeString(""), new Integer(4), PdfCCITTDecodeFilter.decodeString(""),
                "", new Integer(1), PdfSearchItem.decodeString(""),
                PdfCCITTDecodeFilter.decodeString(""), new Integer(2), PdfSearchItem.decodeString(""),
                PdfCCITTDecodeFilter.decodeString(""), new Integer(6), PdfSearchItem.decodeString("")
            };
            // Values run 1, 2, 0, so the zero entry comes last in this list.
            Object[] pageViewOptions = {
                PdfCCITTDecodeFilter.decodeString(""), new Integer(1), PdfSearchItem.decodeString(""),
                PdfCCITTDecodeFilter.decodeString(""), new Integer(2), PdfSearchItem.decodeString(""),
                PdfCCITTDecodeFilter.decodeString(""), new Integer(0), PdfSearchItem.decodeString("")
            };
            // Descriptors like this one get only a name and a display name; their type comes from
            // the accessors that introspection finds on beanClass.
            PropertyDescriptor mouseWheelAction;
            (mouseWheelAction = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor backgroundColor;
            (backgroundColor = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor pageViewOnStart = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
            pageViewOnStart.setDisplayName(PdfSearchItem.decodeString(""));
            // The rotation array, values 0, 90, 180 and 270, is attached to this descriptor under
            // a decoded attribute key.
            pageViewOnStart.setValue(PdfCCITTDecodeFilter.decodeString(""), rotationOptions);
            PropertyDescriptor viewModeOnStart = new PropertyDescriptor(PdfSearchItem.decodeString(""), beanClass);
            viewModeOnStart.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
            // The array with values 1, 2 and 3 goes on this descriptor.
            viewModeOnStart.setValue(PdfSearchItem.decodeString(""), intOptions);
            PropertyDescriptor linesToSkipOnMouseWheel;
            (linesToSkipOnMouseWheel = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor linesToScrollOnKey;
            (linesToScrollOnKey = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor dpi = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
            dpi.setDisplayName(PdfSearchItem.decodeString(""));
            dpi.setValue(PdfCCITTDecodeFilter.decodeString(""), dpiOptions);
            PropertyDescriptor zoom = new PropertyDescriptor(PdfSearchItem.decodeString(""), beanClass);
            zoom.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
            zoom.setValue(PdfSearchItem.decodeString(""), zoomOptions);
            PropertyDescriptor layout = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
            layout.setDisplayName(PdfSearchItem.decodeString(""));
            layout.setValue(PdfCCITTDecodeFilter.decodeString(""), layoutOptions);
            PropertyDescriptor viewHistory;
            (viewHistory = new PropertyDescriptor(PdfSearchItem.decodeString(""), beanClass)).setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
            PropertyDescriptor interactiveMode = new PropertyDescriptor(PdfSearchItem.decodeString(""), beanClass);
            interactiveMode.setDisplayName("");
            // The six-entry array built above is attached here.
            interactiveMode.setValue(PdfCCITTDecodeFilter.decodeString(""), viewModeOptions);
            PropertyDescriptor pageView = new PropertyDescriptor(PdfSearchItem.decodeString(""), beanClass);
            pageView.setDisplayName(PdfCCITTDecodeFilter.decodeString(""));
            pageView.setValue(PdfSearchItem.decodeString(""), pageViewOptions);
            PropertyDescriptor hookKeyboardToWindow;
            (hookKeyboardToWindow = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor emulateGotoFit;
            (emulateGotoFit = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor emulateGotoFitR;
            (emulateGotoFitR = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor keepFitWindow;
            (keepFitWindow = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            PropertyDescriptor highlightFormFields;
            (highlightFormFields = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass)).setDisplayName(PdfSearchItem.decodeString(""));
            // No option array is attached, so this property has only its name and display name.
            PropertyDescriptor colorOptimizationSqrDist = new PropertyDescriptor(PdfCCITTDecodeFilter.decodeString(""), beanClass);
            colorOptimizationSqrDist.setDisplayName(PdfSearchItem.decodeString(""));
            // Array order is the order introspection reports the 18 properties in; a new
            // descriptor must be added here as well as built above.
            PropertyDescriptor[]  ret ={
                mouseWheelAction, backgroundColor, pageViewOnStart, viewModeOnStart,
                linesToSkipOnMouseWheel, linesToScrollOnKey, dpi, zoom, layout, viewHistory, interactiveMode,
                pageView, hookKeyboardToWindow, emulateGotoFit, emulateGotoFitR, keepFitWindow,
                highlightFormFields, colorOptimizationSqrDist
            };
            return ret;
        } catch (IntrospectionException ex) {
            // Turns the checked exception into an unchecked Error that carries the exception's
            // text, so getPropertyDescriptors declares no exceptions.
            throw new Error(ex.toString());
        }
    }

    /**
     * iconKind is ignored, so every requested size and colour kind gets the same image;
     * SimpleBeanInfo.loadImage returns null when the resource cannot be loaded.
     */
    public Image getIcon(int iconKind) {
        return loadImage(PdfCCITTDecodeFilter.decodeString(""));
    }

    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is made per call for beanClass with no customizer class.
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName(PdfSearchItem.decodeString(""));
        return desc;
    }

    /**
     * Converts the checked ClassNotFoundException so it can escape the static field initializer
     * without a throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // The original exception is kept as the cause so the failed lookup stays visible in
            // the stack trace.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
