/*
 * Holds the whole input in memory and parses indirect objects from it on demand. The calls are
 * expected in this order: prepare finds the header version and the startxref offset, readTrailer
 * and setTrailer take the root, info, Encrypt and ID entries, and readCrossRefs builds the offsets
 * array and the compressed-object map. readObject depends on all of these. When cross-reference
 * data is missing or points at the wrong bytes, offsets found by scanning for "n g obj" headers
 * are used instead. The nested Lexer turns bytes into PdfObject values for every parse.
 */
package com.brinemex.pdfone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a PDF file held in memory: the header, the trailer, the
 * cross-reference tables and streams, and the indirect objects, including
 * those kept in object streams. Strings and streams of an encrypted file are
 * decrypted once <code>encryption</code> is set up.
 */
public class PdfReader {

	/* the file read from; null for streams and memory */
	File file;
	File sourceFile;
	/**
	 * The complete input; every parse reads from it, and after dispose sets it to null, readObject
	 * throws.
	 */
	private byte[] buf;

	private String outFilePath;
	private OutputStream outputStream;

	String pdfVersion;
	/**
	 * Stays -1 until prepare finds a number after the last startxref keyword; readTrailer and
	 * readCrossRefs ignore it when it is outside the buffer.
	 */
	private long startXref = -1;

	PdfTrailer trailer;
	PdfObject root;
	PdfObject infoDictRef;
	/* the Encrypt entry of the trailer */
	PdfObject encryptEntry;
	PdfObject encryptDictObject;
	Object encryptDict;
	/* strings and streams are decrypted while this is set */
	PdfObject cryptObject;
	PdfEncryption encryption;
	/* the first string of the trailer's ID entry; the standard security handler
	   takes it as the document identifier */
	String fileId;
	String originalFileId;
	String password;
	PdfPasswordHandler onPasswordHandler;

	boolean readingStructure;
	/**
	 * Set as soon as any cross-reference section turns out to be a stream rather than an xref
	 * table.
	 */
	boolean usesXrefStream;
	/**
	 * Built by readCrossRefs from the final offsets array; it shares the trailer set by
	 * setTrailer.
	 */
	XrefTable crossRefTable;

	/* offset of each object by number, -1 when there is none */
	private long[] offsets = new long[0];
	/* objects kept in object streams: number -> {stream number, index} */
	private Map compressed = new HashMap();
	/**
	 * Decompressed object streams keyed by their object number, filled lazily by
	 * readCompressedObject and emptied by dispose.
	 */
	private Map objectStreams = new HashMap();
	/* offsets found by scanning the file for "n g obj" */
	private Map scannedOffsets;

	private PdfReader(byte[] buf) {
		this.buf = buf;
	}

	/**
	 * The whole file is loaded here, so later reads never touch the file again.
	 */
	private PdfReader(File f) throws IOException {
		this(readAll(new FileInputStream(f)));
		file = sourceFile = f;
	}

	public static PdfReader fileReader(String path) throws IOException {
		return new PdfReader(new File(path));
	}

	public static PdfReader fileReader(File f) throws IOException {
		return new PdfReader(f);
	}

	/**
	 * The stream is read to its end and closed; file stays null, so getInputFileName returns null.
	 */
	public static PdfReader fileStreamReader(InputStream in) throws IOException {
		return new PdfReader(readAll(in));
	}

	public static PdfReader memoryReader(byte[] data) {
		return new PdfReader(data);
	}

	/**
	 * Opens an FDF file; its objects are found by scanning the file.
	 */
	public static PdfReader fileReaderFDF(File f) throws IOException {
		// offsets stays empty for this reader unless readCrossRefs runs, so readObject takes every
		// offset from this scan.
		PdfReader reader = new PdfReader(f);
		reader.scannedOffsets = reader.scanObjects();
		return reader;
	}

	/**
	 * Reads in 64 KiB chunks and closes the stream even when a read fails.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[65536];
			int n;
			while ((n = in.read(b)) != -1)
				out.write(b, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public String getOutFilePath() {
		return outFilePath;
	}

	public void setOutFilePath(String outFilePath) {
		this.outFilePath = outFilePath;
	}

	public void setOutFile(File f) {
		outFilePath = f.getPath();
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public String getInputFileName() {
		return (file == null) ? null : file.getPath();
	}

	public String getInputFilepath() {
		return (file == null) ? null : file.getPath();
	}

	public synchronized void dispose() {
		buf = null;
		// Cached object streams hold decompressed data, so they are dropped together with the
		// buffer.
		objectStreams.clear();
	}

	/**
	 * Checks the header and finds the offset of the last cross-reference section.
	 */
	public synchronized void prepare() throws IOException, PdfException {
		if (buf == null || buf.length == 0)
			throw new PdfBadFileException("The input is empty");
		// The header must begin within the first 1024 bytes; for "%PDF-1.7" the digits and dots
		// after the five-character marker give version "1.7".
		int header = indexOf("%PDF-", 0, Math.min(buf.length, 1024));
		if (header == -1)
			throw new PdfBadFileException("No PDF header found");
		int p = header + 5;
		StringBuffer sb = new StringBuffer();
		while (p < buf.length && (Character.isDigit((char) buf[p]) || buf[p] == '.'))
			sb.append((char) buf[p++]);
		pdfVersion = sb.toString();

		// The search starts at the end, so an updated file's last startxref wins; the Lexer reads
		// the token after the nine-character keyword, and anything that is not a number leaves
		// startXref at -1.
		int sx = lastIndexOf("startxref", buf.length - 1);
		if (sx != -1) {
			Lexer lx = new Lexer(buf, sx + 9);
			PdfObject n = lx.next();
			if (n instanceof PdfNumber)
				startXref = (long) ((PdfNumber) n).getVal();
		}
	}

	public String readPDFVersion() {
		return pdfVersion;
	}

	/**
	 * Reads the trailer dictionary of the last cross-reference section.
	 */
	public synchronized PdfTrailer readTrailer() throws IOException, PdfException {
		// A null map means that only the trailer dictionary is read, and no entries are collected.
		PdfDict dict = null;
		try {
			if (startXref >= 0 && startXref < buf.length)
				dict = readSectionTrailer((int) startXref, null);
		} catch (RuntimeException e) {
			dict = null;
		} catch (PdfException e) {
			dict = null;
		}
		// Reached both when startXref is unusable and when parsing there failed, since both
		// exception types are swallowed above.
		if (dict == null)
			dict = findTrailer();
		if (dict == null)
			throw new PdfBadFileException("No trailer found");
		return new PdfTrailer(dict.getMap());
	}

	public synchronized void setTrailer(PdfTrailer trailer) {
		this.trailer = trailer;
		root = trailer.getValue(new PdfName("Root"));
		infoDictRef = trailer.getValue(new PdfName("Info"));
		// All encryption fields start from the same Encrypt value; cryptObject being non-null is
		// what later enables decryption in readObjectAt.
		encryptEntry = encryptDictObject = cryptObject = trailer.getValue(new PdfName("Encrypt"));
		encryptDict = encryptEntry;
		PdfObject id = trailer.getValue(new PdfName("ID"));
		// The first ID string is taken only when the ID is a non-empty array that starts with a
		// string; otherwise the ID fields keep their earlier values.
		if (id instanceof PdfArray && !((PdfArray) id).getList().isEmpty()
				&& ((PdfArray) id).getList().get(0) instanceof PdfString) {
			fileId = originalFileId = password = ((PdfString) ((PdfArray) id).getList().get(0)).getString();
		}
	}

	/**
	 * Reads every cross-reference section, from the last one back along the
	 * Prev entries; entries of later sections win. A file whose sections can
	 * not be read is scanned for its objects instead.
	 */
	public synchronized void readCrossRefs() throws IOException, PdfException {
		Map found = new HashMap();
		try {
			long pos = startXref;
			Hashtable visited = new Hashtable();
			// visited stops the walk when Prev offsets form a loop, since put returns non-null for
			// an offset already seen.
			while (pos >= 0 && pos < buf.length && visited.put(new Long(pos), Boolean.TRUE) == null) {
				PdfDict dict = readSectionTrailer((int) pos, found);
				PdfObject xrefStm = dict.getValue(new PdfName("XRefStm"));
				// Entries already present take precedence, so a section's own table entries win
				// over its XRefStm stream, and both win over older sections reached through Prev.
				if (xrefStm instanceof PdfNumber)
					readSectionTrailer((int) ((PdfNumber) xrefStm).getVal(), found);
				PdfObject prev = dict.getValue(new PdfName("Prev"));
				pos = (prev instanceof PdfNumber) ? (long) ((PdfNumber) prev).getVal() : -1;
			}
		} catch (RuntimeException e) {
			// A failure anywhere discards every entry gathered so far, so a half-read chain is
			// never mixed with a scan.
			found.clear();
		} catch (PdfException e) {
			found.clear();
		}
		// A scan also replaces cross-reference data whose sampled offsets do not land on the
		// matching object header.
		if (found.isEmpty() || !checkOffsets(found)) {
			found.clear();
			compressed.clear();
			scannedOffsets = scanObjects();
			found.putAll(scannedOffsets);
		}
		// The array size is one more than the highest object number in either map; for direct keys
		// 0 to 12 and compressed object 15 it is 16, and numbers with no entry stay -1.
		int size = 0;
		for (Iterator it = found.keySet().iterator(); it.hasNext();)
			size = Math.max(size, ((Integer) it.next()).intValue() + 1);
		for (Iterator it = compressed.keySet().iterator(); it.hasNext();)
			size = Math.max(size, ((Integer) it.next()).intValue() + 1);
		offsets = new long[size];
		java.util.Arrays.fill(offsets, -1);
		for (Iterator it = found.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			offsets[((Integer) e.getKey()).intValue()] = ((Long) e.getValue()).longValue();
		}
		crossRefTable = new XrefTable(offsets);
		crossRefTable.trailer = trailer;
	}

	/* tells whether the objects the table points at start where it says */
	private boolean checkOffsets(Map found) {
		// At most eight positive offsets are compared, in the HashMap's iteration order; free or
		// zero entries are skipped and do not count.
		int checked = 0;
		for (Iterator it = found.entrySet().iterator(); it.hasNext() && checked < 8;) {
			Map.Entry e = (Map.Entry) it.next();
			long off = ((Long) e.getValue()).longValue();
			if (off <= 0)
				continue;
			if (objectHeader((int) off) != ((Integer) e.getKey()).intValue())
				return false;
			checked++;
		}
		return true;
	}

	/**
	 * Reads the cross-reference section at the offset, a table or a stream,
	 * adds its entries that are not known yet and returns its trailer.
	 */
	private PdfDict readSectionTrailer(int pos, Map found) throws IOException, PdfException {
		Lexer lx = new Lexer(buf, pos);
		lx.skipSpace();
		// A classic table: the bytes from after "xref" through the "trailer" keyword are copied
		// and handed to ByteLexer.
		if (lx.startsWith("xref")) {
			int trailerPos = indexOf("trailer", lx.pos, buf.length);
			if (trailerPos == -1)
				throw new PdfBadFileException("No trailer found");
			if (found != null) {
				byte[] section = new byte[trailerPos + 7 - lx.pos];
				System.arraycopy(buf, lx.pos, section, 0, section.length);
				ByteLexer bl = new ByteLexer(section);
				long first = 0;
				int count = 0;
				// Two values start a subsection (first number and count). Three values are an
				// entry: the code treats a third value of 1 as in use, with the first value as its
				// offset, and records any other entry as -1.
				for (long[] numbers = bl.getNextNumbers(); numbers.length > 0; numbers = bl.getNextNumbers()) {
					if (numbers.length == 2) {
						first = numbers[0];
						count = (int) numbers[1];
					} else if (count > 0) {
						Integer key = new Integer((int) first);
						if (numbers[2] == 1 && !found.containsKey(key) && !compressed.containsKey(key))
							found.put(key, new Long(numbers[0]));
						else if (!found.containsKey(key) && !compressed.containsKey(key))
							found.put(key, new Long(-1));
						// Once count reaches zero, entries are ignored until the next subsection
						// header.
						first++;
						count--;
					}
				}
				bl.close();
			}
			// The trailer dictionary follows the seven-character keyword.
			Lexer tl = new Lexer(buf, trailerPos + 7);
			PdfObject dict = tl.next();
			if (!(dict instanceof PdfDict))
				throw new PdfBadFileException("The trailer is not a dictionary");
			return (PdfDict) dict;
		}
		// Anything else must be a cross-reference stream object. It is read without decryption,
		// since XRef streams are never decrypted.
		PdfObject obj = readObjectAt(pos, -1, false);
		if (!(obj instanceof PdfStream))
			throw new PdfBadFileException("No cross-reference section at the offset");
		PdfStream xref = (PdfStream) obj;
		usesXrefStream = true;
		if (found != null)
			readXrefStream(xref, found);
		return xref.streamDict;
	}

	private void readXrefStream(PdfStream xref, Map found) throws IOException, PdfException {
		xref.decompress();
		byte[] data = xref.getBytes();
		PdfDict dict = xref.streamDict;
		List w = ((PdfArray) dict.getValue(new PdfName("W"))).getList();
		int[] widths = new int[3];
		// Missing W widths stay 0; a width of 0 reads as the value 0 (or as type 1 for the first
		// field).
		for (int i = 0; i < 3 && i < w.size(); i++)
			widths[i] = ((PdfNumber) w.get(i)).getInt();
		List index;
		PdfObject idx = dict.getValue(new PdfName("Index"));
		// Without an Index array the stream covers objects 0 to Size-1.
		if (idx instanceof PdfArray) {
			index = ((PdfArray) idx).getList();
		} else {
			index = new ArrayList();
			index.add(new PdfInteger(0));
			index.add(dict.getValue(new PdfName("Size")));
		}
		int p = 0;
		int entryLength = widths[0] + widths[1] + widths[2];
		for (int i = 0; i + 1 < index.size(); i += 2) {
			int first = ((PdfNumber) index.get(i)).getInt();
			int count = ((PdfNumber) index.get(i + 1)).getInt();
			// Entries that would run past the decoded data are ignored, so a short stream leaves
			// the rest of a subsection unread.
			for (int k = 0; k < count && p + entryLength <= data.length; k++, p += entryLength) {
				// With W [1 2 1], the bytes 01 00 1F 00 give type 1 and offset 31; a type 2 entry
				// gives the object-stream number and the index within it.
				long type = (widths[0] == 0) ? 1 : field(data, p, widths[0]);
				long f2 = field(data, p + widths[0], widths[1]);
				long f3 = field(data, p + widths[0] + widths[1], widths[2]);
				Integer key = new Integer(first + k);
				if (found.containsKey(key) || compressed.containsKey(key))
					continue;
				if (type == 1)
					found.put(key, new Long(f2));
				else if (type == 2)
					compressed.put(key, new int[] {(int) f2, (int) f3});
				else
					found.put(key, new Long(-1));
			}
		}
	}

	/**
	 * Big-endian unsigned value of width bytes; 0 for width 0.
	 */
	private static long field(byte[] data, int pos, int width) {
		long v = 0;
		for (int i = 0; i < width; i++)
			v = (v << 8) | (data[pos + i] & 0xFF);
		return v;
	}

	/**
	 * Finds the trailer of a file whose cross-reference section can not be
	 * read: the last "trailer" keyword, else the last cross-reference stream.
	 */
	private PdfDict findTrailer() throws IOException, PdfException {
		// The last "trailer" keyword belongs to the newest update of a file with classic tables.
		int t = lastIndexOf("trailer", buf.length - 1);
		if (t != -1) {
			PdfObject dict = new Lexer(buf, t + 7).next();
			if (dict instanceof PdfDict)
				return (PdfDict) dict;
		}
		if (scannedOffsets == null)
			scannedOffsets = scanObjects();
		PdfDict found = null;
		long best = -1;
		for (Iterator it = scannedOffsets.values().iterator(); it.hasNext();) {
			long off = ((Long) it.next()).longValue();
			// Only offsets beyond the best match so far are parsed, so the result is the XRef
			// stream that appears last in the file.
			if (off <= best)
				continue;
			try {
				PdfObject obj = readObjectAt((int) off, -1, false);
				if (obj instanceof PdfStream
						&& new PdfName("XRef").equals(((PdfStream) obj).streamDict.getValue(new PdfName("Type")))) {
					found = ((PdfStream) obj).streamDict;
					best = off;
				}
			} catch (RuntimeException e) {
			}
		}
		return found;
	}

	/**
	 * Looks through the whole file for "n g obj"; a later object of the same
	 * number wins.
	 */
	private Map scanObjects() {
		Map found = new HashMap();
		// Every "obj" must be followed by a delimiter, space or end of data, and preceded by a
		// space, a generation number, spaces and an object number. The object number must start
		// the buffer or follow a delimiter or space.
		for (int i = indexOf("obj", 0, buf.length); i != -1; i = indexOf("obj", i + 3, buf.length)) {
			if (i + 3 < buf.length && !isDelimiterOrSpace(buf[i + 3]))
				continue;
			int p = i - 1;
			if (p < 0 || !isSpace(buf[p]))
				continue;
			while (p >= 0 && isSpace(buf[p]))
				p--;
			int genEnd = p;
			while (p >= 0 && Character.isDigit((char) buf[p]))
				p--;
			if (p == genEnd || p < 0 || !isSpace(buf[p]))
				continue;
			while (p >= 0 && isSpace(buf[p]))
				p--;
			int numEnd = p;
			while (p >= 0 && Character.isDigit((char) buf[p]))
				p--;
			if (p == numEnd || (p >= 0 && !isDelimiterOrSpace(buf[p])))
				continue;
			try {
				// For "...\n12 0 obj" the offset recorded is that of the "1". Numbers too large
				// for an int are dropped, and map order follows file order, so later copies
				// overwrite earlier ones.
				int num = Integer.parseInt(new String(buf, p + 1, numEnd - p, "ISO-8859-1"));
				found.put(new Integer(num), new Long(p + 1));
			} catch (Exception e) {
			}
		}
		return found;
	}

	/* returns the number in the "n g obj" header at the offset, or -1 */
	private int objectHeader(int pos) {
		// Used to check that an offset really starts the object it is listed for.
		if (pos < 0 || pos >= buf.length)
			return -1;
		Lexer lx = new Lexer(buf, pos);
		PdfObject n = lx.next();
		PdfObject g = lx.next();
		if (n instanceof PdfInteger && g instanceof PdfInteger && lx.nextKeyword().equals("obj"))
			return ((PdfInteger) n).getInt();
		return -1;
	}

	/**
	 * Parses the trailer of an FDF file, searched from the given offset.
	 */
	public synchronized PdfDict parseTrailerFdf(int from) throws IOException, PdfException {
		// The first trailer at or after the offset is taken, not the last one.
		int t = indexOf("trailer", from, buf.length);
		if (t == -1)
			throw new PdfBadFileException("No trailer found");
		PdfObject dict = new Lexer(buf, t + 7).next();
		if (!(dict instanceof PdfDict))
			throw new PdfBadFileException("The trailer is not a dictionary");
		return (PdfDict) dict;
	}

	public PdfObject dereferObjectFDF(int objNumber) throws IOException, PdfException {
		return readObject(objNumber);
	}

	public PdfObject getObject(int objNumber) throws IOException, PdfException {
		return readObject(objNumber);
	}

	public PdfObject getObject(PdfIndirectReference ref) throws IOException, PdfException {
		return readObject(ref);
	}

	public PdfObject getIndirectObject(int objNumber) throws IOException, PdfException {
		return readObject(objNumber);
	}

	public PdfObject readObject(PdfIndirectReference ref) throws IOException, PdfException {
		return readObject(sourceNumber(ref));
	}

	public PdfObject resolveReference(PdfIndirectReference ref) throws IOException, PdfException {
		return resolve(ref);
	}

	/**
	 * Follows references until a direct object is reached.
	 */
	public PdfObject resolve(PdfObject obj) throws IOException, PdfException {
		int depth = 0;
		// At most 32 references are followed; if a chain is longer or loops, the last reference
		// read is returned unresolved.
		while (obj instanceof PdfIndirectReference && depth++ < 32)
			obj = readObject(sourceNumber((PdfIndirectReference) obj));
		return obj;
	}

	public PdfObject resolveObject(PdfObject obj) throws IOException, PdfException {
		return resolve(obj);
	}

	/* a reference renumbered for writing still names its object in this file */
	private static int sourceNumber(PdfIndirectReference ref) {
		// A non-zero originalObjNo wins over objNumber.
		return (ref.originalObjNo != 0) ? ref.originalObjNo : ref.objNumber;
	}

	/**
	 * Reads the indirect object with the given number; every call reads a new
	 * copy. A missing or free object is null.
	 */
	public synchronized PdfObject readObject(int objNumber) throws IOException, PdfException {
		if (buf == null)
			throw new PdfException("The reader has been disposed");
		PdfObject obj = null;
		// Objects listed as compressed are always read from their object stream, even if a direct
		// offset exists.
		int[] inStream = (int[]) compressed.get(new Integer(objNumber));
		if (inStream != null) {
			obj = readCompressedObject(objNumber, inStream[0]);
		} else {
			long off = (objNumber >= 0 && objNumber < offsets.length) ? offsets[objNumber] : -1;
			// A listed offset that does not start this object's header falls back to the scan, as
			// does a reader whose offsets were never built.
			boolean moved = off > 0 && objectHeader((int) off) != objNumber;
			if (moved || offsets.length == 0) {
				// the table is wrong or missing: take the offset found by scanning the file
				if (scannedOffsets == null)
					scannedOffsets = scanObjects();
				Long scanned = (Long) scannedOffsets.get(new Integer(objNumber));
				off = (scanned == null) ? -1 : scanned.longValue();
			}
			// Free entries (-1), offset 0, missing scan results and offsets past the end all come
			// back as null rather than an error.
			if (off <= 0 || off >= buf.length)
				return null;
			obj = readObjectAt((int) off, objNumber, true);
		}
		if (obj != null) {
			// Both numbers are set so that later references to this object resolve back to this
			// file's number.
			obj.objNumber = objNumber;
			obj.originalObjNo = objNumber;
		}
		return obj;
	}

	private PdfObject readCompressedObject(int objNumber, int streamNumber) throws IOException, PdfException {
		ObjectStream os = (ObjectStream) objectStreams.get(new Integer(streamNumber));
		if (os == null) {
			// The containing stream is read through readObject and so is already decrypted;
			// objects parsed from it are not decrypted again.
			PdfObject s = readObject(streamNumber);
			if (!(s instanceof PdfStream))
				return null;
			PdfStream stream = (PdfStream) s;
			stream.decompress();
			// First may be an indirect reference, so it is resolved before use.
			PdfObject first = resolve(stream.streamDict.getValue(new PdfName("First")));
			os = new ObjectStream(stream, ((PdfNumber) first).getInt());
			objectStreams.put(new Integer(streamNumber), os);
		}
		byte[] bytes = os.getObjectBytes(objNumber);
		return new Lexer(bytes, 0).next();
	}

	/**
	 * Reads "n g obj" and the object after it, with its stream data if any.
	 */
	private PdfObject readObjectAt(int pos, int objNumber, boolean decrypt) throws IOException, PdfException {
		Lexer lx = new Lexer(buf, pos);
		PdfObject n = lx.next();
		PdfObject g = lx.next();
		if (!(n instanceof PdfInteger) || !(g instanceof PdfInteger) || !lx.nextKeyword().equals("obj"))
			throw new PdfBadFileException("No object at the offset");
		int num = ((PdfInteger) n).getInt();
		int gen = ((PdfInteger) g).getInt();
		PdfObject obj = lx.next();
		if (obj instanceof PdfDict) {
			// When no "stream" keyword follows, the position is restored so the skipped whitespace
			// is not consumed.
			int after = lx.pos;
			lx.skipSpace();
			if (lx.startsWith("stream"))
				obj = readStream((PdfDict) obj, lx.pos + 6);
			else
				lx.pos = after;
		}
		if (obj == null)
			return null;
		obj.genNumber = gen;
		// The Encrypt dictionary itself is never decrypted, since it holds the data that
		// decryption needs.
		if (decrypt && encryption != null && cryptObject != null && !isEncryptDict(num))
			decrypt(obj, num, gen);
		return obj;
	}

	private boolean isEncryptDict(int num) {
		return (encryptEntry instanceof PdfIndirectReference) && sourceNumber((PdfIndirectReference) encryptEntry) == num;
	}

	private PdfStream readStream(PdfDict dict, int pos) throws IOException, PdfException {
		// A CR LF or LF after the "stream" keyword is not part of the data.
		if (pos < buf.length && buf[pos] == '\r')
			pos++;
		if (pos < buf.length && buf[pos] == '\n')
			pos++;
		int length = -1;
		PdfObject len = dict.getValue(new PdfName("Length"));
		// An indirect Length is resolved; if that fails, the length counts as unknown and the data
		// is measured by searching for endstream.
		if (len instanceof PdfIndirectReference) {
			try {
				len = resolve(len);
			} catch (PdfException e) {
				len = null;
			}
		}
		if (len instanceof PdfNumber)
			length = ((PdfNumber) len).getInt();
		// For example, with Length 100, "\r\n" at pos+100 and "endstream" at pos+102, the declared
		// length is accepted. With a wrong Length, the search gives 102, and trimming the LF and
		// CR gives 100.
		if (length < 0 || pos + length > buf.length || !endsStream(pos + length)) {
			int end = indexOf("endstream", pos, buf.length);
			if (end == -1)
				end = buf.length;
			length = end - pos;
			// the end of line before "endstream" is not part of the data
			if (length > 0 && buf[pos + length - 1] == '\n')
				length--;
			if (length > 0 && buf[pos + length - 1] == '\r')
				length--;
		}
		byte[] data = new byte[length];
		System.arraycopy(buf, pos, data, 0, length);
		PdfStream stream = new PdfStream(dict, ByteBuffer.wrap(data));
		stream.decodeParms = dict.getValue(new PdfName("DecodeParms"));
		return stream;
	}

	private boolean endsStream(int pos) {
		Lexer lx = new Lexer(buf, pos);
		lx.skipSpace();
		return lx.startsWith("endstream");
	}

	/**
	 * Decryption recurses through arrays and dictionaries with the number and generation of the
	 * enclosing object. Strings pass false and stream data passes true as the last argument.
	 */
	private void decrypt(PdfObject obj, int num, int gen) throws PdfException {
		if (obj instanceof PdfString) {
			PdfString s = (PdfString) obj;
			s.value = PdfString.fromBytes(encryption.decrypt(PdfString.toBytes(s.value), num, gen, false));
		} else if (obj instanceof PdfArray) {
			for (Iterator it = ((PdfArray) obj).getList().iterator(); it.hasNext();)
				decrypt((PdfObject) it.next(), num, gen);
		} else if (obj instanceof PdfDict) {
			for (Iterator it = ((PdfDict) obj).map.values().iterator(); it.hasNext();)
				decrypt((PdfObject) it.next(), num, gen);
		} else if (obj instanceof PdfStream) {
			PdfStream s = (PdfStream) obj;
			decrypt(s.streamDict, num, gen);
			PdfName type = (PdfName) s.streamDict.getValue(new PdfName("Type"));
			// The data of XRef streams is never decrypted, but the strings in their dictionaries
			// are.
			if (type == null || !type.getString().equals("XRef"))
				s.streamBuffer = ByteBuffer.wrap(encryption.decrypt(s.getBytes(), num, gen, true));
		}
	}

	/**
	 * Compares bytes against chars, so it matches ASCII keywords only; it searches [from, to).
	 */
	private int indexOf(String s, int from, int to) {
		to = Math.min(to, buf.length);
		outer:
		for (int i = Math.max(from, 0); i + s.length() <= to; i++) {
			for (int k = 0; k < s.length(); k++)
				if (buf[i + k] != s.charAt(k))
					continue outer;
			return i;
		}
		return -1;
	}

	private int lastIndexOf(String s, int from) {
		outer:
		for (int i = Math.min(from, buf.length - s.length()); i >= 0; i--) {
			for (int k = 0; k < s.length(); k++)
				if (buf[i + k] != s.charAt(k))
					continue outer;
			return i;
		}
		return -1;
	}

	private static boolean isSpace(byte b) {
		// PDF white space, which includes NUL and form feed.
		return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
	}

	private static boolean isDelimiterOrSpace(byte b) {
		return isSpace(b) || "()<>[]{}/%".indexOf((char) b) != -1;
	}

	/**
	 * Reads PDF objects from bytes.
	 */
	private static final class Lexer {
		final byte[] b;
		int pos;

		Lexer(byte[] b, int pos) {
			this.b = b;
			this.pos = pos;
		}

		void skipSpace() {
			while (pos < b.length) {
				if (isSpace(b[pos])) {
					pos++;
				} else if (b[pos] == '%') {
					// A comment runs from % to the end of the line and counts as white space.
					while (pos < b.length && b[pos] != '\r' && b[pos] != '\n')
						pos++;
				} else {
					break;
				}
			}
		}

		boolean startsWith(String s) {
			if (pos + s.length() > b.length)
				return false;
			for (int k = 0; k < s.length(); k++)
				if (b[pos + k] != s.charAt(k))
					return false;
			return true;
		}

		/* reads a run of regular characters */
		String token() {
			int start = pos;
			while (pos < b.length && !isDelimiterOrSpace(b[pos]))
				pos++;
			return latin1(start, pos);
		}

		String nextKeyword() {
			skipSpace();
			return token();
		}

		String latin1(int start, int end) {
			char[] c = new char[end - start];
			for (int i = start; i < end; i++)
				c[i - start] = (char) (b[i] & 0xFF);
			return new String(c);
		}

		/**
		 * Reads the next object; null at the end of the data or before a
		 * keyword that is no object.
		 */
		PdfObject next() {
			skipSpace();
			if (pos >= b.length)
				return null;
			char c = (char) (b[pos] & 0xFF);
			switch (c) {
			case '/':
				pos++;
				return new PdfName(PdfName.parse(token()));
			// Backslash skips the next byte, so escaped parentheses do not change the depth. For
			// "(a(b)c)" the depth reaches 0 at the last byte, and the raw text including both
			// outer parentheses is parsed.
			case '(': {
				int start = pos++;
				int depth = 1;
				while (pos < b.length && depth > 0) {
					if (b[pos] == '\\')
						pos++;
					else if (b[pos] == '(')
						depth++;
					else if (b[pos] == ')')
						depth--;
					pos++;
				}
				return new PdfString().parse(latin1(start, Math.min(pos, b.length)));
			}
			case '<':
				// "<<" starts a dictionary; otherwise the hex string runs through the next '>', or
				// to the end of the data.
				if (pos + 1 < b.length && b[pos + 1] == '<')
					return dictionary();
				int start = pos;
				while (pos < b.length && b[pos] != '>')
					pos++;
				pos = Math.min(pos + 1, b.length);
				return new PdfString().parse(latin1(start, pos));
			case '[': {
				pos++;
				ArrayList list = new ArrayList();
				while (true) {
					skipSpace();
					if (pos >= b.length)
						break;
					if (b[pos] == ']') {
						pos++;
						break;
					}
					int before = pos;
					PdfObject item = next();
					if (item != null)
						list.add(item);
					else if (pos == before)
						pos++;
				}
				return new PdfArray(list);
			}
			case ']':
			case '>':
			case ')':
			case '{':
			case '}':
				// Stray closing delimiters and braces are consumed and yield null.
				pos++;
				return null;
			default:
				break;
			}
			if (Character.isDigit(c) || c == '-' || c == '+' || c == '.')
				return number();
			int before = pos;
			String word = token();
			if (word.equals("true"))
				return PdfBoolean.TRUE;
			if (word.equals("false"))
				return PdfBoolean.FALSE;
			if (word.equals("null"))
				return new PdfNull();
			// An unknown keyword such as "obj" or "stream" is left unread, so callers can test for
			// it.
			pos = before;
			return null;
		}

		private PdfObject dictionary() {
			pos += 2;
			Map map = new HashMap();
			while (true) {
				skipSpace();
				if (pos >= b.length)
					break;
				if (b[pos] == '>' && pos + 1 < b.length && b[pos + 1] == '>') {
					pos += 2;
					break;
				}
				int before = pos;
				PdfObject key = next();
				// Tokens that are not names are skipped as keys; a value that parses to null drops
				// its key, while the keyword null is kept as PdfNull.
				if (!(key instanceof PdfName)) {
					if (pos == before)
						pos++;
					continue;
				}
				PdfObject value = next();
				if (value != null)
					map.put(key, value);
			}
			return new PdfDict(map);
		}

		private PdfObject number() {
			String num = token();
			// "5 0 R" becomes a reference to 5 with generation 0. For "5 0 obj", or a generation
			// not followed by white space, pos goes back to save and only 5 is returned.
			if (num.indexOf('.') == -1) {
				// an integer may start a reference "n g R"
				int save = pos;
				skipSpace();
				int genStart = pos;
				while (pos < b.length && Character.isDigit((char) b[pos]))
					pos++;
				if (pos > genStart && pos < b.length && isSpace(b[pos])) {
					String gen = latin1(genStart, pos);
					skipSpace();
					if (pos < b.length && b[pos] == 'R' && (pos + 1 == b.length || isDelimiterOrSpace(b[pos + 1]))) {
						pos++;
						try {
							int n = Integer.parseInt(num);
							PdfIndirectReference ref = new PdfIndirectReference(n, Integer.parseInt(gen));
							ref.originalObjNo = n;
							return ref;
						} catch (NumberFormatException e) {
						}
					}
				}
				pos = save;
				try {
					// A leading '+' is removed before parsing. Integers too large for an int
					// become PdfLong, and unparsable text becomes 0.
					return new PdfInteger(Integer.parseInt(num.startsWith("+") ? num.substring(1) : num));
				} catch (NumberFormatException e) {
					try {
						return new PdfLong(Long.parseLong(num.startsWith("+") ? num.substring(1) : num));
					} catch (NumberFormatException e2) {
						return new PdfInteger(0);
					}
				}
			}
			try {
				// Any token containing a dot is a float; text that does not parse becomes 0.
				return new PdfFloat(Float.parseFloat(num));
			} catch (NumberFormatException e) {
				return new PdfFloat(0f);
			}
		}
	}
}
