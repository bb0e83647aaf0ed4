package com.cylebex.convert;

import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

/**
 * Reads the summary information of a POIFS document.
 */
final class SummaryInfoReader implements POIFSReaderListener {

    /**
     * The summary info, null if it could not be read.
     */
    SummaryInformation summary = null;

    SummaryInfoReader(final DocumentConverter2 owner) {
    }

    /**
     * Events whose stream does not parse as a property set leave summary unchanged. A property set
     * that is not a SummaryInformation also ends up in the ignored catch, through a
     * ClassCastException.
     */
    public final void processPOIFSReaderEvent(POIFSReaderEvent pOIFSReaderEvent) {
        PropertySet ps = null;
        try {
            ps = PropertySetFactory.create(pOIFSReaderEvent.getStream());
            summary = (SummaryInformation)ps;
        } catch (Exception e) {
            /* ignore */
        }
    }
}
