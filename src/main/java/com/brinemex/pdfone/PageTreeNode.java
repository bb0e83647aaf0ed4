/*
 * Page-tree interior node whose dictionary is typed Pages and which writes itself as one indirect
 * object. write removes the keys listed in PdfFormContext.removableKeys, then sets Kids to
 * references of the children not marked deleted, Count from PageTree.count, and Parent when a
 * parent exists. It then records the object's start offset in the document and adds the written
 * length to bytesWritten. Child and parent object numbers must already be assigned, since the
 * references are built from them.
 */
package com.brinemex.pdfone;

class PageTreeNode extends BookmarkNode2
{
    private static final PdfName countKey = new PdfName("Count");
    private static final PdfName pagesType = new PdfName("Pages");
    private static final PdfName kidsKey = new PdfName("Kids");
    
    PageTreeNode(PdfDict dict)
    {
        super(dict);
        // Children start empty and are filled in by callers before write.
        childList = new java.util.ArrayList();
        this.dict.getMap().put(TYPE, pagesType);
    }
    
    PageTreeNode()
    {
        childList = new java.util.ArrayList();
        dict.getMap().put(TYPE, pagesType);
    }
    
    protected void write(PdfStdDocument document) throws java.io.IOException, PdfException
    {
        // Keys are removed before the node's own entries are set, so Kids, Count and Parent
        // written below stay in place.
        for ( int i = 0, size = PdfFormContext.removableKeys.size(); i < size; i++ ) {
        	PdfName f = (PdfName) PdfFormContext.removableKeys.get(i);
        	dict.entries.remove(f);
        }
        
        java.util.ArrayList needsIndirectReference = new java.util.ArrayList();
        for (int i=0; i<childList.size(); i++)
        {
            BookmarkNode2 child = (BookmarkNode2) childList.get(i);
            // Deleted children are left out of Kids, but the reference list keeps the order of the
            // remaining ones; every reference uses generation 0.
            if (!child.deleted)
                needsIndirectReference.add(new PdfIndirectReference(child.getDict().getObjectNumber(), 0));
        }
        dict.getMap().put(kidsKey, new PdfArray(needsIndirectReference));
        PdfInteger countInt = new PdfInteger(PageTree.count(this));
        dict.getMap().put(countKey, countInt);
        if (parent !=null) {
            PdfDict parentDict = parent.getDict();
            int parentObjectNumber = parentDict.getObjectNumber();
            PdfIndirectReference parentReference = new PdfIndirectReference(parentObjectNumber, 0);
            dict.getMap().put(PARENT, parentReference);
        }
        int currentObjectNumber = dict.getObjectNumber();
        // The offset is taken before writing so the cross-reference entry points to the object's
        // first byte.
        document.offset[currentObjectNumber] = document.bytesWritten;
        document.bytesWritten += document.writer.writeIndirectObject(dict);
    }
}
