/*
 * Copies a list element by element: each PdfObject element is replaced by its clone() result, any
 * other element is shared as is, and a null list gives null.
 */
package com.brinemex.pdfone;

class ListCloner {
    java.util.List cloneList(java.util.List src) {
        
        java.util.List dest = null;
        if (src != null) {
            dest = new java.util.ArrayList();
            for (int i=0, size = src.size(); i<size; i++) {
                Object obj;
                if ((obj = src.get(i)) instanceof PdfObject)
                    dest.add(((PdfObject)obj).clone());
                else
                    dest.add(obj);
            }
        }
        return dest;
    }
}
