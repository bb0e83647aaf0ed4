/*
 * Holds a snapshot of one PdfBookmark's title, actions, color and style, plus child lists that
 * start null and a depth that starts at zero. toString returns the title.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

class BookmarkNode
{
  ArrayList actions;
  Vector childNodes;
  Vector expandedChildNodes;
  int style;
  Color color;
  String title;
  int depth;

  public String toString()
  {
    return title;
  }

  BookmarkNode(PdfBookmark bookmark) 
  {
    childNodes = null;
    expandedChildNodes = null;
    depth=0;
    title=bookmark.getTitle();
    actions = (ArrayList)bookmark.getAllActions();
    color = bookmark.getColor();
    style = bookmark.getStyle();
  }
}

// End of File
