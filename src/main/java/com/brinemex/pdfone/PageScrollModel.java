/*
 * Scroll model for a viewer's scroll bar whose getValue does more than read the value: each read
 * can snap the view to pages and drive page-preview panels. When the thumb is released or moved by
 * steps, a change since the last read in layout modes 1 and 3 is sized against the bar's unit and
 * block increments and handed to the viewer's adjustValFor… methods. While the thumb is dragged,
 * the value is mapped to a page number that a preview panel shows. canDoValueChange is turned off
 * around each viewer call, so reads it triggers only record the value. lastValue is the shared
 * memory between reads and is what callers get back.
 */
package com.brinemex.pdfone;

class PageScrollModel extends javax.swing.DefaultBoundedRangeModel
{

    private static final long serialVersionUID = 1L;
    private javax.swing.JScrollBar scrollBar;
    /**
     * Viewer whose page list, layout mode, page panel, document and current page are read on each
     * getValue.
     */
    PdfViewer viewer;
    /**
     * Page number last sent to a preview panel during a drag.
     */
    int trackingPage = 0;
    /**
     * When false, getValue only records and returns the inherited value, with no snapping or
     * preview work.
     */
    boolean canDoValueChange = true;
    /**
     * Value seen on the previous read; a difference from it marks a new scroll and gives its size
     * and direction.
     */
    int lastValue;
    /**
     * Preview used while dragging in layout modes 1 and 3; altPageTracker, built with a false
     * flag, serves the other modes.
     */
    PagePreviewPanel pageTracker;
    PagePreviewPanel altPageTracker;
    
    public PageScrollModel(PdfViewer viewer, javax.swing.JScrollBar scrollBar,
            int value, int extent, int min, int max)
    {
        super(value, extent, min, max);
        
        this.viewer = viewer;
        this.scrollBar = scrollBar;
        pageTracker = new PagePreviewPanel(viewer);
        altPageTracker = new PagePreviewPanel(viewer, false);
    }
    
    /**
     * Lets outside code switch the side effects of getValue off and on, the same way this class
     * does around its own viewer calls.
     */
    public void setCanDoValueChange(boolean flag) {
        canDoValueChange = flag;
    }
    
    protected int getTrackingPageNum()
    {
        return trackingPage;
    }
    
    /**
     * Returns lastValue, not the inherited value; during a drag in modes 1 and 3, lastValue is
     * left alone, so callers keep seeing the pre-drag value until the thumb is released.
     */
    public int getValue()
    {
        
        // With no pages there is nothing to snap to, so the inherited value is returned and
        // lastValue stays untouched.
        if (viewer.pageList.isEmpty())
            return super.getValue();
        if (canDoValueChange) {
            
            if (!getValueIsAdjusting()) {
                
                // Any preview from an earlier drag is hidden once the value is no longer
                // adjusting.
                pageTracker.hidePreview();
                altPageTracker.hidePreview();
                if (viewer.pageLayoutMode == 1) {
                    
                    // Repeated reads of an unchanged value do nothing, which keeps frequent
                    // repaint-driven reads cheap.
                    if (lastValue != super.getValue()) {
                        
                        int value = super.getValue();
                        // Positive delta means the view moved up: lastValue 500 and value 480 give
                        // delta 20.
                        int delta = lastValue - value;
                        // The page is taken from the new value before any snapping changes it.
                        int currentPage = viewer.getCurrentlyShowingPageNumber(value);
                        // lastValue is stored before fireStateChanged, so a listener that reads
                        // the value again sees no change and does not re-enter this branch.
                        lastValue = value;
                        fireStateChanged();
                        if (delta > 0) {
                            // A move of exactly one unit increment is snapped from the value
                            // alone.
                            if (scrollBar.getUnitIncrement() == Math.abs(delta)) {
                                
                                // With the flag off, reads made during the viewer call only update
                                // lastValue and cannot start a nested snap.
                                canDoValueChange = false;
                                viewer.adjustValForSingleLayout(value);
                                canDoValueChange = true;
                            } else if (scrollBar.getBlockIncrement() == Math.abs(delta) ||
                                    Math.abs(delta) < scrollBar.getBlockIncrement()) {
                                
                                canDoValueChange = false;
                                viewer.adjustValForSingleLayout(value);
                                canDoValueChange = true;
                            } else {
                                if (Math.abs(delta) > 0) {
                                    canDoValueChange = false;
                                    viewer.adjustValForSingleLayout(value, currentPage);
                                    canDoValueChange = true;
                                }
                            }
                        } else 
                        
                        if (scrollBar.getUnitIncrement() == Math.abs(delta)) {
                            
                            canDoValueChange = false;
                            viewer.adjustValForSingleLayout(value);
                            canDoValueChange = true;
                        } else if (scrollBar.getBlockIncrement() == Math.abs(delta) || Math.abs(delta) < scrollBar.getBlockIncrement() && value + Math.abs(delta) > scrollBar.getMaximum() - scrollBar.getBlockIncrement()) {
                            
                            canDoValueChange = false;
                            viewer.adjustValForSingleLayout(value);
                            canDoValueChange = true;
                        } else {
                            if (Math.abs(delta) > 0) {
                                // Within one visible height of the maximum, the last page is
                                // targeted: with maximum 10000 and height 700, any value from 9300
                                // picks the page count.
                                if (value >= scrollBar.getMaximum() - viewer.pageViewPanel.getVisibleRect().height)
                                    currentPage = viewer.document.getPageCount();
                                canDoValueChange = false;
                                viewer.adjustValForSingleLayout(value, currentPage);
                                canDoValueChange = true;
                            }
                        }
                            
                        // Refreshes the shown page number after the viewer has adjusted the
                        // position.
                        viewer.updateCurrentlyShowingPageNumber();
                    }
                } else if (viewer.pageLayoutMode == 3) {
                    
                    if (lastValue != super.getValue()) {
                        
                        int value = super.getValue();
                        int delta = lastValue - value;
                        
                        int currentPage = viewer.getCurrentlyShowingPageNumber(value);
                        
                        lastValue = value;
                        fireStateChanged();
                        if (delta > 0) {
                            
                            if (scrollBar.getUnitIncrement() == Math.abs(delta)) {
                                
                                canDoValueChange = false;
                                viewer.adjustValForSBSNonConLayout(value);
                                canDoValueChange = true;
                            } else if (scrollBar.getBlockIncrement() == Math.abs(delta) || (Math.abs(delta) < scrollBar.getBlockIncrement())) {
                                
                                canDoValueChange = false;
                                viewer.adjustValForSBSNonConLayout(value);
                                canDoValueChange = true;
                            } else {
                                if (Math.abs(delta) > 0) {
                                    if (value >= scrollBar.getMaximum() - viewer.pageViewPanel.getVisibleRect().height)
                                        currentPage = viewer.document.getPageCount();
                                    canDoValueChange = false;
                                    viewer.adjustValForSBSNonConLayout(value, currentPage);
                                    canDoValueChange = true;
                                }
                            }
                        } else 
                        
                        if (scrollBar.getUnitIncrement() == Math.abs(delta)) {
                            
                            canDoValueChange = false;
                            viewer.adjustValForSBSNonConLayout(value);
                            canDoValueChange = true;
                        } else if (scrollBar.getBlockIncrement() == Math.abs(delta) || Math.abs(delta) < scrollBar.getBlockIncrement() && value + Math.abs(delta) > scrollBar.getMaximum() - scrollBar.getBlockIncrement()) {
                            
                            canDoValueChange = false;
                            viewer.adjustValForSBSNonConLayout(value);
                            canDoValueChange = true;
                        } else {
                            if (Math.abs(delta) > 0) {
                                if (value >= scrollBar.getMaximum() - viewer.pageViewPanel.getVisibleRect().height)
                                    currentPage = viewer.document.getPageCount();
                                canDoValueChange = false;
                                viewer.adjustValForSBSNonConLayout(value, currentPage);
                                canDoValueChange = true;
                            }
                        }
                            
                        viewer.updateCurrentlyShowingPageNumber();
                    }
                } else 
                
                lastValue = super.getValue();
            } else {
                
                if (getValueIsAdjusting()) {
                    
                    if (viewer.pageLayoutMode == 1 || viewer.pageLayoutMode == 3) {
                        if (lastValue != super.getValue()) {

                            // The page under the thumb is clamped at both ends: a value below one
                            // visible height shows page 1, and one within a visible height of the
                            // maximum shows the last page.
                            trackingPage = viewer.getCurrentlyShowingPageNumber(super.getValue());

                            if (super.getValue() < viewer.pageViewPanel.getVisibleRect().height)
                                trackingPage = 1;
                            else if (super.getValue() >= scrollBar.getMaximum() - viewer.pageViewPanel.getVisibleRect().height)
                                trackingPage = viewer.document.getPageCount();
                            pageTracker.setTrackingPageNum(trackingPage);
                        }
                    } else {
                        
                        // In other modes the preview shows the viewer's current page and lastValue
                        // follows the drag.
                        lastValue = super.getValue();
                        trackingPage = viewer.currentPage;
                        altPageTracker.setTrackingPageNum(trackingPage);
                    }
                }
            }
        } else {
            
            // Side effects are suspended, so only the value is recorded.
            lastValue = super.getValue();

        }
        return lastValue;
    }
}
