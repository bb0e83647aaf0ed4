/*
 * Wraps a PDF object in one of two ways: a stream is read into a DecoderBuffer and given a decoder
 * picked by its last filter id, while an array of integers is copied into values.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

class ObjectDecoder implements Serializable {
	private static final long serialVersion = 1L;

	int count;
	int length;
	int offset;
	int[] values;
	PdfImageDecoder filter;

	ObjectDecoder(PdfObject pdfObj, PdfContentStreamRenderer doc)
			throws IOException, PdfException {
		DecoderBuffer db = new DecoderBuffer(pdfObj, false, doc);
		int[] filterIds = db.filterTypes;
		db.processed = true;
		// the last filter of the stream selects the decoder
		if (filterIds[filterIds.length - 1] == 7) {
			filter = new FlateFilter(db);
		} else if (filterIds[filterIds.length - 1] == 6) {
			filter = new PdfImageDecoder2(db);
		} else if (filterIds[filterIds.length - 1] == 9) {
			filter = new Jbig2Image(db);
		} else {
			// Any other last filter id falls back to IdentityFilter.
			filter = new IdentityFilter(db);
		}
	}

	ObjectDecoder(PdfObject pdfObj) {
		// pdfObj must be a PdfArray of PdfInteger items; a null list leaves values null.
		PdfArray pdfArray = (PdfArray) pdfObj;
		List list = pdfArray.getList();
		if (list != null) {
			values = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				values[i] = ((PdfInteger) list.get(i)).getInt();
			}
		}
	}
}
