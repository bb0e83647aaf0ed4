/*
 * Holds a bookmark outline tree under the root node current and writes it either as separate
 * indirect objects or packed into one object stream. setChildObjectNumbers runs first: the root
 * takes a new number from the document's objectRun, and each descendant numbers itself through
 * PdfBookmark.set. writeOutlines or writeObjStreamOutlines then sets the root's Type, First, Last
 * and Count entries and writes the root followed by its descendants. Both write paths share the
 * document's offset tables and byte counter, and the stream path also keeps its own running index
 * and body offset. The static helpers give neighbouring object numbers, with -1 meaning none.
 */
package com.brinemex.pdfone;

import java.util.Iterator;

class PdfStreamKeys extends ObjectStore {

    final static PdfName countKey = new PdfName("Count");
    final static PdfName firstKey = new PdfName("First");
    final static PdfName lastKey = new PdfName("Last");
    final static PdfName emptyKey = new PdfName("");
    final static PdfName emptyKeyAlt = new PdfName("");
    
    /**
     * Byte position of the next object body inside the object stream; it starts at 0 and grows by
     * each body written, and is copied into the stream header as that object's offset.
     */
    int outlineOffset;
    /**
     * Position of the next object inside the stream, post-incremented for the root and each
     * descendant.
     */
    int objStreamIndex;

    void delete(int which) throws PdfException{
    }

    void insert(BookmarkNode2 newego) throws PdfException
    {
    
    }

    void insert(int index, BookmarkNode2 newego) throws PdfException
    {
    
    }

    @Override
    void writeOutlines() throws java.io.IOException, PdfException
    {
        // Without a root there is no outline to write.
        if (current == null)
            return;
        PdfDict dict2 = current.getDict();
        java.util.Map pdfObjectMap = dict2.getMap();
        pdfObjectMap.put(new PdfName("Type"), new PdfName("Outlines"));
        // The root needs at least one child here, because First and Last read indexes 0 and size
        // minus 1.
        BookmarkNode2 bookmark = current.getChild(0);
        PdfObject first = bookmark.dict;
        int firstObjectNumber = first.getObjectNumber();
        PdfIndirectReference firstReference = new PdfIndirectReference(firstObjectNumber, 0);
        pdfObjectMap.put(firstKey, firstReference);
        java.util.List childList = current.getChildList();
        int position = childList.size();
        BookmarkNode2 bookmark2 = current.getChild(position - 1);
        PdfObject last = bookmark2.dict;
        int lastObjectNumber = last.getObjectNumber();
        PdfIndirectReference lastReference = new PdfIndirectReference(lastObjectNumber, 0);
        pdfObjectMap.put(lastKey, lastReference);
        // Count covers all descendants at every depth: a root with two children, one of which has
        // three of its own, gets 5.
        int count = countDescendants(current);
        PdfInteger countInt = new PdfInteger(count);
        pdfObjectMap.put(countKey, countInt);
        int currentObjectNumber = dict2.getObjectNumber();
        document.offset[currentObjectNumber] = document.bytesWritten;
        document.bytesWritten += document.writer.writeIndirectObject(current.dict);
        // writeChildren writes each child's subtree before the child itself, so the root comes
        // first and leaves come before their parents.
        writeChildren(current);
    }
    
    void writeObjStreamOutlines(ObjectStream objStream) throws java.io.IOException, PdfException
    {
        if (current == null)
            return;
        PdfDict dict2 = current.getDict();
        java.util.Map pdfObjectMap = dict2.getMap();
        pdfObjectMap.put(new PdfName("Type"), new PdfName("Outlines"));
        BookmarkNode2 bookmark = current.getChild(0);
        PdfObject first = bookmark.dict;
        int firstObjectNumber = first.getObjectNumber();
        PdfIndirectReference firstReference = new PdfIndirectReference(firstObjectNumber, 0);
        pdfObjectMap.put(firstKey, firstReference);
        java.util.List childList = current.getChildList();
        int position = childList.size();
        BookmarkNode2 bookmark2 = current.getChild(position - 1);
        PdfObject last = bookmark2.dict;
        int lastObjectNumber = last.getObjectNumber();
        PdfIndirectReference lastReference = new PdfIndirectReference(lastObjectNumber, 0);
        pdfObjectMap.put(lastKey, lastReference);
        int count = countDescendants(current);
        PdfInteger countInt = new PdfInteger(count);
        pdfObjectMap.put(countKey, countInt);
        
        int currentObjectNumber = dict2.getObjectNumber();
        // Each object number is mapped to the stream that holds it and its index there, for the
        // cross-reference data.
        document.objStreamId.put(new PdfInteger(currentObjectNumber), new PdfInteger(objStream.stream.getObjectNumber()));
        document.objStreamPos.put(new PdfInteger(currentObjectNumber), new PdfInteger(objStreamIndex++));
        // The number and offset pair goes into the stream's header buffer, while the bodies
        // collect separately in byteOutStream until writeStream.
        objStream.outputBuffer.write(java.lang.String.valueOf(Integer.toString(currentObjectNumber)+" ").getBytes());
        objStream.outputBuffer.write(java.lang.String.valueOf(Integer.toString(outlineOffset)+" ").getBytes());
        
        java.io.ByteArrayOutputStream byteOutStream = new java.io.ByteArrayOutputStream();
        PdfWriter byteDocWriter = (PdfWriter.memoryWriter(byteOutStream));
        outlineOffset += byteDocWriter.writeObjectBody(current.dict);
        writeObjStreamChildren(current, objStream, byteDocWriter);
        
        // One object per descendant plus one for the root.
        objStream.objectCount = (countDescendants(current)+1);
        objStream.writeStream(byteOutStream);
    }

    void setChildObjectNumbers(BookmarkNode2 parent) throws java.io.IOException, PdfException
    {
        if (parent ==null)
            return;
        // Only the root draws from objectRun here; every child is cast to PdfBookmark and numbered
        // by its own set call, before its own children, in pre-order.
        if (parent == current)
            parent.dict.setObjectNumber(document.objectRun++);
        int count = 0;
        if (parent.childList != null)
	    count = parent.getChildList().size();
        for (int i=0; i<count; i++) {
            BookmarkNode2 child = parent.getChild(i);
            if (child != null) {
                PdfBookmark bookmark = (PdfBookmark) child;
                bookmark.set(document);
                setChildObjectNumbers(child);
	    }
	}
    }  
   
    void writeChildren(BookmarkNode2 parent) throws java.io.IOException, PdfException
    {
        if (parent == null)
            return;
        int count = 0;
        if (parent.childList != null)
	    count = parent.getChildList().size();
        for (int i=0; i<count; i++) {
            BookmarkNode2 child = parent.getChild(i);
            if (child != null) {
    	        // Post-order: a node's descendants are written before the node.
    	        writeChildren(child);
    	        child.write(document);
	    }
	}
    } 
    
    void writeObjStreamChildren(BookmarkNode2 parent, ObjectStream objStream, PdfWriter writer) throws java.io.IOException, PdfException {
        if (parent == null)
            return;
        int count = 0;
        if (parent.childList != null)
	    	count = parent.getChildList().size();
        for (int i=0; i<count; i++) {
            BookmarkNode2 child = parent.getChild(i);
            if (child != null) {
                // Unlike writeChildren, this walk is pre-order, and each header pair is written
                // just before its body, so the offsets match the order of the bodies.
                int currentObjectNumber = child.dict.getObjectNumber();
                document.objStreamId.put(new PdfInteger(currentObjectNumber), new PdfInteger(objStream.stream.getObjectNumber()));
                document.objStreamPos.put(new PdfInteger(currentObjectNumber), new PdfInteger(objStreamIndex++));
                objStream.outputBuffer.write(java.lang.String.valueOf(Integer.toString(currentObjectNumber)+" ").getBytes());
                objStream.outputBuffer.write(java.lang.String.valueOf(Integer.toString(outlineOffset)+" ").getBytes());
                // The offset advances by the byte count the bookmark reports for its body.
                outlineOffset += ((PdfBookmark) child).write(document, writer);
                writeObjStreamChildren(child, objStream, writer);
            }
	    }
    }
    
    /**
     * Only another PdfStreamKeys is accepted; the same child objects of its root are added under
     * this root, not copies.
     */
    void attachTo(ObjectStore bt) {
        if (!(bt instanceof PdfStreamKeys))
            return;
        java.util.List sourceChildList;
        if ((sourceChildList = bt.getCurrent().getChildList()) != null)
            for (Iterator iter =  sourceChildList.iterator(); iter.hasNext(); ) {
            current.addChild((BookmarkNode2)iter.next());
        }        
    }
    PdfStreamKeys(PdfStdDocument aDocument)
    {
        // A fresh root bookmark with an empty child list is made unless ObjectStore has already
        // supplied one.
        if (current ==null) {
            current = new PdfBookmark();
            current.childList = new java.util.ArrayList();
        }
        document = aDocument;
        outlineOffset = 0;
    }

    /**
     * A null node counts 0; otherwise its direct children plus, recursively, each child's
     * descendants.
     */
    static int countDescendants(BookmarkNode2 n) throws PdfException
    {
        if (n == null)
            return 0;
        int count = 0;
        int children = 0;
        if (n.childList != null) {
            children = n.getChildList().size();
            count += children;
	}
        for (int i=0; i<children; i++)
            count += countDescendants(n.getChild(i));
        return count;
    }
    
    /**
     * Gives -1 when there is no child list or its first entry is null.
     */
    static int firstChildNumber(BookmarkNode2 n) {
        java.util.List childList = n.getChildList();
        if (childList != null) {
            BookmarkNode2 child = (BookmarkNode2)childList.get(0);
            if (child != null)
        	return child.getDict().getObjectNumber();
        }
	return -1;
    }
    static int lastChildNumber(BookmarkNode2 n) {
	java.util.List childList = n.getChildList();
        if (childList !=null) {
            BookmarkNode2 child = (BookmarkNode2)childList.get(childList.size()-1);
            if (child !=null)
        	return child.getDict().getObjectNumber();
        }
	return -1;
    }
    /**
     * The node must have a parent that lists it; the last sibling gives -1.
     */
    static int nextSiblingNumber(BookmarkNode2 n) {
	java.util.List siblingList = n.getParent().getChildList();
        int index = siblingList.indexOf(n);
        if (index ==(siblingList.size()-1))
	    return -1;
	else
	    return ((BookmarkNode2) siblingList.get(index+1)).getDict().getObjectNumber();
    }

    /**
     * The first sibling gives -1.
     */
    static int previousSiblingNumber(BookmarkNode2 n) {
	java.util.List siblingList = n.getParent().getChildList();
        int index = siblingList.indexOf(n);
        if (index==0)
            return -1;
        else
            return ((BookmarkNode2) siblingList.get(index-1)).getDict().getObjectNumber();
    }

    /**
     * The other document's top-level bookmarks become children of one new bookmark, which the
     * document's pbmh handler sees before they are added. That bookmark is then appended as a
     * single child of this root; nothing is done when the other root has no child list.
     */
    void mergeDocumentBookmarks(PdfStdDocument other)
    {
    	 java.util.List srcChildList;
         if((srcChildList = other.bookmarkTree.getCurrent().getChildList()) != null)
         {
        	 PdfBookmark fakeBookmark = new PdfBookmark();
        	 
        	 document.pbmh.onBookmarkMerge((PdfDocument)other, fakeBookmark);
        	 
        	 for (Iterator iter =  srcChildList.iterator(); iter.hasNext(); ) {
        		 fakeBookmark.addChild((BookmarkNode2)iter.next());
        	 	}        
        	 
        	 current.addChild(fakeBookmark);
         }        
    }
}
