package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfInteger;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/**
 * Applies the stream filters when streams are written and removes them when
 * they are read. The filters of a document are numbered as the renderer
 * numbers them: 1 Flate, 2 ASCII85, 3 LZW, 4 RunLength, 5 ASCIIHex.
 */
public class PdfFilter {

	private static final PdfName FILTER = new PdfName("Filter");
	private static final PdfName DECODE_PARMS = new PdfName("DecodeParms");

	/**
	 * Decodes the stream data by the filters of its dictionary, as far as they
	 * are general-purpose filters; image filters (DCT, CCITT, JBIG2, JPX) are
	 * left in place with the data they need.
	 */
	public static void decompress(PdfStream stream) throws IOException, PdfException {
		PdfDict dict = stream.getDictionary();
		PdfObject filter = dict.getValue(FILTER);
		if (filter == null)
			return;
		List names = new ArrayList();
		if (filter instanceof PdfArray)
			names.addAll(((PdfArray) filter).getList());
		else
			names.add(filter);
		// Filters are undone in array order, first entry first. Decoding stops at the first filter
		// not handled here, and the ones after it stay too, because their data can only be decoded
		// after it.
		while (!names.isEmpty()) {
			String name = ((PdfName) names.get(0)).getString();
			if (name.equals("FlateDecode"))
				PdfFlateFilter.decompress(stream);
			else if (name.equals("LZWDecode"))
				new PdfLZWDecoder(stream).decompress();
			else if (name.equals("ASCII85Decode"))
				stream.setBuffer(PdfAscii85Filter.decode(stream.getBuffer()));
			else if (name.equals("RunLengthDecode"))
				stream.setBuffer(PdfRunLengthFilter.decode(stream.getBuffer()));
			else if (name.equals("ASCIIHexDecode"))
				stream.setBuffer(PdfAsciiHexFilter.decode(stream.getBuffer()));
			else
				break;
			// Removed only after the filter succeeded, so names keeps exactly the filters still to
			// apply.
			names.remove(0);
		}
		// With every filter undone both entries go, so a second call returns at once.
		if (names.isEmpty()) {
			dict.getMap().remove(FILTER);
			dict.getMap().remove(DECODE_PARMS);
		} else {
			// One remaining filter is written as a single name, not an array.
			dict.getMap().put(FILTER, names.size() == 1 ? (PdfObject) names.get(0) : new PdfArray(names));
			// Number of filters undone: [ASCII85Decode FlateDecode DCTDecode] leaves one, so
			// removed is 2.
			int removed = (filter instanceof PdfArray ? ((PdfArray) filter).getList().size() : 1) - names.size();
			PdfObject parms = dict.getValue(DECODE_PARMS);
			// DecodeParms array entries pair with Filter entries, so those of the filters undone
			// are dropped.
			if (removed > 0 && parms instanceof PdfArray) {
				List all = ((PdfArray) parms).getList();
				List rest = new ArrayList(all.subList(Math.min(removed, all.size()), all.size()));
				dict.getMap().put(DECODE_PARMS, names.size() == 1 && rest.size() == 1 ? (PdfObject) rest.get(0) : new PdfArray(rest));
			}
		}
	}

	/**
	 * Encodes the stream data for writing: Flate at the given level when
	 * <code>compress</code> is set, then each filter of the list (PdfInteger
	 * codes) in turn; the names are put in front of the stream's Filter entry.
	 *
	 * @return the filter list
	 */
	public static ArrayList encode(PdfStream stream, ArrayList filters, boolean compress, int level)
			throws IOException, PdfException {
		// Flate comes first and the listed filters after; each name is put in front, so Filter
		// lists the last one applied first, the order decoding needs: compress with [2] gives
		// [ASCII85Decode FlateDecode].
		if (compress)
			apply(stream, 1, level);
		if (filters != null)
			for (int i = 0; i < filters.size(); i++)
				apply(stream, ((PdfInteger) filters.get(i)).getInt(), level);
		return filters;
	}

	private static void apply(PdfStream stream, int code, int level) throws PdfException {
		ByteBuffer data = stream.getBuffer();
		String name;
		switch (code) {
		case 1:
			data = deflate(data, level);
			name = "FlateDecode";
			break;
		case 2:
			data = PdfAscii85Filter.encode(data);
			name = "ASCII85Decode";
			break;
		case 3:
			data = PdfLZWFilter.encode(data);
			name = "LZWDecode";
			break;
		case 4:
			data = PdfRunLengthFilter.encode(data);
			name = "RunLengthDecode";
			break;
		case 5:
			data = PdfAsciiHexFilter.encode(data);
			name = "ASCIIHexDecode";
			break;
		// Unknown codes leave both the data and the dictionary unchanged.
		default:
			return;
		}
		stream.setBuffer(data);
		PdfDict dict = stream.getDictionary();
		PdfObject old = dict.getValue(FILTER);
		PdfName added = new PdfName(name);
		if (old == null) {
			dict.getMap().put(FILTER, added);
		} else {
			ArrayList list = new ArrayList();
			list.add(added);
			if (old instanceof PdfArray)
				list.addAll(((PdfArray) old).getList());
			else
				list.add(old);
			dict.getMap().put(FILTER, new PdfArray(list));
		}
	}

	private static ByteBuffer deflate(ByteBuffer data, int level) {
		// The whole buffer from 0 to the limit is compressed, whatever its position; the caller's
		// position is not moved.
		ByteBuffer in = data.duplicate();
		in.rewind();
		byte[] bytes = new byte[in.remaining()];
		in.get(bytes);
		// Levels outside 0 to 9 fall back to the default compression.
		Deflater deflater = new Deflater(level >= 0 && level <= 9 ? level : Deflater.DEFAULT_COMPRESSION);
		deflater.setInput(bytes);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length / 2 + 16);
		byte[] buf = new byte[8192];
		// One deflate call writes at most 8192 bytes, so the loop runs until all output is out.
		while (!deflater.finished())
			out.write(buf, 0, deflater.deflate(buf));
		// Frees the native memory of the Deflater at once.
		deflater.end();
		return ByteBuffer.wrap(out.toByteArray());
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String g(String s) {
		return s;
	}

	public static String decryptString(String s) {
		return s;
	}
}
