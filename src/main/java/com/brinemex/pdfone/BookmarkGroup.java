/*
 * A Vector that pairs a BookmarkNode with a folder's child list and takes the node's title as the
 * name toString returns.
 */
package com.brinemex.pdfone;

import java.util.Vector;

class BookmarkGroup extends Vector {


  private static final long VERSION_ID = 1L;
  BookmarkNode owner;
  int index;
  int count = 0;
  String name;
  Vector items = null;

  public String toString() {
    return name;
  }

  BookmarkGroup(BookmarkNode node, Vector folderChildren) {

    index = 0;
    owner = node;
    name = node.title;
    this.items = folderChildren;
  }
}
