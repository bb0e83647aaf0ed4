/*
 * Builds an in-memory tree of a document's bookmarks by following each PdfBookmark's first-child
 * and next links recursively. A bookmark with children becomes a BookmarkGroup vector, and a
 * bookmark without children becomes a BookmarkNode. During the walk, top-level groups are appended
 * to rootNode at once, while top-level leaves wait in bookmarkList and are inserted afterwards by
 * createTree. The constructor runs the whole build, and nextIndex numbers both kinds of top-level
 * entry in document order.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.util.cache.CacheFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

class BookmarkTree {
    
    /**
     * Top-level container. processBookmark compares a leaf's childNodes with this field to tell
     * top-level leaves from nested ones.
     */
    protected Vector rootNode = null; 
    /**
     * Running position among top-level entries. Groups store it as index and leaves as depth, so
     * one sequence covers both kinds.
     */
    int nextIndex = 0;
    boolean bookmarksLoaded = false;
    PdfDocument document;
    ArrayList bookmarkList;
    
    /**
     * Inserts each waiting top-level leaf into rootNode at its depth. Example: top-level leaf A,
     * group G and leaf B get 0, 1 and 2, and after the walk rootNode is [G]. Then add(0, A) gives
     * [A, G] and add(2, B) gives [A, G, B]. Because depths are inserted in ascending order, each
     * index stays within the vector's current size.
     */
    protected void createTree() {
        if (bookmarkList != null && bookmarkList.size() > 0) {	
                for (int j = 0; j < bookmarkList.size(); j++) {
                	if ((bookmarkList.get(j) instanceof BookmarkNode) && ((BookmarkNode)bookmarkList.get(j)).childNodes == rootNode) {	
                		BookmarkNode bn = (BookmarkNode)bookmarkList.get(j);	
                		rootNode.add(bn.depth, bn);
                	} else if (bookmarkList.get(j) instanceof BookmarkGroup) {
                		((BookmarkGroup)bookmarkList.get(j)).items.add(((BookmarkGroup)bookmarkList.get(j)).index, bookmarkList.get(j));
                	}			
                }
            
        }
    }

    /**
     * The rootNode parameter is the current parent, not the field. The method handles one
     * bookmark, recurses into its first child with the new group as parent, then recurses into the
     * next sibling with the same parent.
     */
    protected void processBookmark(PdfBookmark currentBookmark, Vector rootNode) 
            throws IOException, PdfException {
        if (currentBookmark == null) {
            return;

        } else {
            BookmarkGroup bg = null;
            BookmarkNode bn = null;
            PdfBookmark child = null;
            if ((child = currentBookmark.getFirstChild()) != null) {
            	bn = new BookmarkNode(currentBookmark);	
            	bg = new BookmarkGroup(bn, rootNode);	
            	bn.childNodes = rootNode;
            	// Inside a group, count goes up for nested groups as well as leaves, so it tracks
            	// how many children have been added so far.
            	if (rootNode instanceof BookmarkGroup) {
            		rootNode.add(bg);
            		((BookmarkGroup)rootNode).count += 1;
            		processBookmark(child, ((Vector)bg));
            	} else 	{
            		rootNode.add(bg);
            		bg.index = nextIndex;
            		nextIndex += 1;
            		processBookmark(child, ((Vector)bg));
            	}
                PdfBookmark next = currentBookmark.getNext();
                // Without this check, a bookmark whose next link points back to itself would
                // recurse forever.
                if (currentBookmark != next) {
                    processBookmark(next, rootNode);
                }
            } else {
              	bn = new BookmarkNode(currentBookmark);	
            	bn.childNodes = rootNode;
            	// A leaf under a group is inserted at the group's current count, and then count is
            	// advanced.
            	if (bn.childNodes != this.rootNode)	{	
            		rootNode.add(((BookmarkGroup)bn.childNodes).count, bn);
            		((BookmarkGroup)bn.childNodes).count += 1;
            	} else	{
            		// A top-level leaf is not added to rootNode here. createTree later places it
            		// at the depth recorded below.
            		bookmarkList.add(bn);
            		bn.depth = nextIndex;
            		nextIndex += 1;
            	}

                PdfBookmark B = currentBookmark.getNext();
                if (currentBookmark != B) {
                	processBookmark(B, rootNode);
                }
            }
        }

    }
    
    /**
     * When the document has no first bookmark, rootNode and bookmarkList stay null and
     * bookmarksLoaded is false.
     */
    protected void processBookmarksList() throws IOException, PdfException {
        if (document.getFirstBookmark() != null) {
            rootNode = new Vector();
            	PdfBookmark firstBM = document.getFirstBookmark();
            	bookmarkList = new ArrayList();	
            	processBookmark(firstBM, rootNode);
            	createTree();	
            bookmarksLoaded = true;
        } else {
            bookmarksLoaded = false;
        }
    }
    
    BookmarkTree(PdfDocument d) throws PdfException, IOException {
        // A null document is rejected before any bookmark is read.
        if (d == null) {
            throw new PdfException(PdfMessages.getString(CacheFactory.K("")));
        }
        document = d;
        processBookmarksList();
    }

    protected boolean hasBookmarks() throws PdfException {
        if (document == null) {
            throw new PdfException(PdfMessages.getString(PdfByteOutputStream.g("")));
        }
        return bookmarksLoaded;
    }

}
