package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PdfStdDocument implements Usable, Serializable {

	protected String version;
	protected PdfDict infoDict;

	protected Hashtable objStreamId, objStreamPos;

	protected CrossRefStream crossRefStream;
	protected XrefTable crossRefTable;


	protected long bytesWritten;


	protected long[] offset;

	protected boolean isOwner;

	private String outputPath;

	protected PdfDict encryptDict;
	protected PdfEncryption encrypto;

	private int pageCount;

	protected PdfWriter writer;

	protected int mode;
	protected int objectRun;


	protected boolean encryptDocument;

	ArrayList encodedData;


	protected PageTree pageTree;
	protected PdfPen pen;
	protected PdfBrush brush;
	protected PdfReader reader;
	protected int measurementUnit;

	protected int currentPage;


	private boolean emailAfterSave;
	protected PdfPasswordHandler onPasswordHandler;
	private boolean[] flags;




	private PdfObjectWriteListener writeListener;




	private String outputFileName;
	private String outputPath2;

	private boolean openAfterSave;
	private boolean printAfterSave;
	private boolean autoPaginate;

	protected ArrayList unknownObjOffset;
	protected List pdfDocumentChangeHandlerList;

	public synchronized void drawArc(PdfRect rect, double startAngle,
			double arcAngle, String pageRange) throws IOException,
			PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		Vector pageList = getPages(pageRange);
		if (pageList == null || pageList.isEmpty()) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}
		for (Iterator iter = pageList.iterator(); iter.hasNext();) {
			int pageNo = ((Integer) iter.next()).intValue();
			PdfPage page = pageTree.getPage(pageNo);
			// Draw with the document's settings, then restore the page's own
			int prevUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			PdfPen prevPen = page.pen;
			page.pen = pen != null ? (PdfPen) pen.clone() : new PdfPen();
			PdfBrush prevBrush = page.brush;
			page.brush = brush != null ? (PdfBrush) brush.clone() : new PdfBrush();
			page.drawArc(new PdfRect(rect.x, rect.y, rect.width, rect.height),
					startAngle, arcAngle);
			page.measurementUnit = prevUnit;
			page.brush = prevBrush;
			page.pen = prevPen;
		}
	}

	protected void setEncrypt(PdfEncryption pdfEncrypt, boolean owner)
			throws PdfException {
		String upwd = pdfEncrypt.getUserPwd();
		String opwd = pdfEncrypt.getOwnerPwd();
		int level = pdfEncrypt.getLevel();
		int permissions = pdfEncrypt.getPermissions();
		this.encryptDocument = true;
		Hashtable temp = new Hashtable();
		temp.put(new PdfName("Filter"), new PdfName(PdfCCITTDecodeFilter.decodeString("")));
		byte[] upwdBytes = PdfString.toBytes(upwd);
		byte[] opwdBytes = PdfString.toBytes(opwd);
		String ownerEntry, userEntry;
		switch (level) {
		case 0:
			temp.put(new PdfName(""), new PdfInteger(1));
			temp.put(new PdfName(""), new PdfInteger(2));
			temp.put(new PdfName("Length"), new PdfInteger(40));
			pdfEncrypt.setupAllKeys(upwdBytes, opwdBytes, permissions, false);
			ownerEntry = PdfString.fromBytes(pdfEncrypt.ownerKey);
			userEntry = PdfString.fromBytes(pdfEncrypt.userKey);
			break;
		case 1:
			temp.put(new PdfName(""), new PdfInteger(2));
			temp.put(new PdfName(""), new PdfInteger(3));
			temp.put(new PdfName("Length"), new PdfInteger(128));
			pdfEncrypt.setupAllKeys(upwdBytes, opwdBytes, permissions, true);
			ownerEntry = PdfString.fromBytes(pdfEncrypt.ownerKey);
			userEntry = PdfString.fromBytes(pdfEncrypt.userKey);
			break;
		case 2:
			Hashtable temp2 = new Hashtable();
			temp2.put(new PdfName("Length"), new PdfInteger(16));
			temp2.put(new PdfName("AuthEvent"), new PdfName(PdfSearchElement.decodeString("")));
			temp2.put(new PdfName(""), new PdfName(PdfCCITTDecodeFilter.decodeString("")));
			Hashtable temp3 = new Hashtable();
			temp3.put(new PdfName(PdfSearchElement.decodeString("")), new PdfDict(temp2));

			temp.put(new PdfName(""), new PdfInteger(4));
			temp.put(new PdfName(""), new PdfInteger(4));
			temp.put(new PdfName("Length"), new PdfInteger(128));
			temp.put(new PdfName(""), new PdfDict(temp3));
			temp.put(new PdfName("StrF"), new PdfName(PdfCCITTDecodeFilter.decodeString("")));
			temp.put(new PdfName(""), new PdfName(PdfSearchElement.decodeString("")));
			pdfEncrypt.setupAllKeysForAES128Bit(upwdBytes, opwdBytes, permissions, true);
			ownerEntry = PdfString.fromBytes(pdfEncrypt.ownerKey);
			userEntry = PdfString.fromBytes(pdfEncrypt.userKey);
			break;
		default:
			// No keys were set up, so the passwords are stored as given
			ownerEntry = opwd;
			userEntry = upwd;
			break;
		}


		temp.put(new PdfName(""), new PdfString(ownerEntry, true));
		temp.put(new PdfName(""), new PdfString(userEntry, true));
		temp.put(new PdfName(""), new PdfInteger(permissions));

		encryptDict = new PdfDict(temp);
		if (mode == 1) {
			return;
		}
		if (owner && !isOwner) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));
		}
		encrypto = pdfEncrypt;
	}


	public synchronized void enableAllMargins(String pageRange) throws PdfException {
		Vector pageList=getPageObjects(pageRange);
		int count=pageList.size();
		for(int i=0;i<count;i++){
			((PdfFormContext)pageList.get(i)).enableAllMargins();
		}
	}

	public synchronized void drawPolygon(double xPoints[], double yPoints[],
			int nPoints, boolean isFill, boolean isStroke) throws IOException,
			PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		drawPolygon(xPoints, yPoints, nPoints, isFill, isStroke, Integer
				.toString(currentPage));
	}


	protected void setPageTree() throws PdfException, IOException {
		pageTree.set();
	}

	 public String getProducer() {
		Object producerObj = infoDict.getMap().get(new PdfName("Producer"));
		if(producerObj == null) {
			return "";
		} else if (producerObj instanceof PdfTextString) {
			return ((PdfTextString)producerObj).getString();
		} else {
			// Not a text string: read it as a plain string
			return ((PdfString)producerObj).getString();
		}
	}

	 public void addPdfDocumentChangeHandler(PdfDocumentChangeHandler pdfDocumentChangeHandler) {
		if(pdfDocumentChangeHandlerList == null) {
			pdfDocumentChangeHandlerList = new ArrayList();
		}
		pdfDocumentChangeHandlerList.add(pdfDocumentChangeHandler);
	}

	protected void writeCrossReferenceStream(int trailerSize)
			throws IOException, PdfException {
		crossRefTable = (mode == 2) ? reader.crossRefTable
				: new XrefTable(offset);




		crossRefStream.setObjectNumber(objectRun);
		objectRun++;

		if (unknownObjOffset != null) {
			long[] offsets2 = new long[objectRun];
			System.arraycopy(offset, 0, offsets2, 0, offset.length);
			int length = offset.length;
			for (int j = 0, m = unknownObjOffset.size(); j < m; j++) {
				offsets2[length++] = ((PdfLong)unknownObjOffset.get(j)).getLong();
			}
			offset = offsets2;
		} else {
			long[] offsets2 = new long[objectRun];
			System.arraycopy(offset, 0, offsets2, 0, offset.length);
			offset = offsets2;
		}

		offset[objectRun - 1] = bytesWritten;

		long tempOffset[] = new long[objectRun];
		System.arraycopy(offset, 0, tempOffset, 0, offset.length);
		Arrays.sort(tempOffset);
		long maxOffset = tempOffset[tempOffset.length-1];

		// Byte width of the offset field, chosen from the largest offset
		int w;

		if (maxOffset < Math.pow(2, 8)) {
			w = 1;
		} else if (maxOffset < Math.pow(2, 16)) {
			w = 2;
		} else if (maxOffset < Math.pow(2, 32)) {
			w = 4;
		} else {
			w = 8;
		}
		crossRefStream.fieldWidths = new int[] { 1, w, 2 };
		PdfByteOutputStream crossRefStreamContent = crossRefStream.content;
		DataOutputStream d = new DataOutputStream(crossRefStreamContent);





		Integer type = new Integer(0);
		Integer field2 = new Integer(0);
		Integer field3 = new Integer(-1);







		d.writeByte(type.intValue());

		switch (w) {
		case 1:
			d.writeByte(field2.intValue());
			break;
		case 2:
			d.writeShort(field2.intValue());
			break;
		case 4:
			d.writeInt(field2.intValue());
			break;
		case 8:
			d.writeLong(field2.longValue());
			break;
		}

		d.writeShort(field3.intValue());

		int key = 1;
		switch (w) {

		case 1:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeByte(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeByte((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}
			break;
		case 2:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeShort(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeShort((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}
			break;
		case 4:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeInt(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeInt((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}

			break;
		case 8:
			while (key < objectRun) {
				PdfInteger pdfInteger = new PdfInteger(key);
				int n = objStreamId.containsKey(pdfInteger) ? 2 : 1;
				d.writeByte(n);
				if (n == 2) {
					d.writeLong(((PdfInteger) objStreamId.get(pdfInteger))
							.getInt());
					d.writeShort(((PdfInteger) objStreamPos.get(pdfInteger))
							.getInt());
				} else {
					d.writeLong((int)offset[key]);
					d.writeShort(0);

				}

				key++;
			}

			break;
		}

		setTrailerDict(trailerSize);

		crossRefStream.streamDict = crossRefTable.trailer;
		crossRefStream.buildStream();

		bytesWritten += writer.writeObject(crossRefStream, bytesWritten);

		d.flush();
		d.close();

	}


	public void writeText(String str) throws PdfException, IOException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());

		writeText(str, Integer.toString(currentPage));
	}

	public synchronized void drawPie(int x, int y, int width, int height,
			double startAngle, double arcAngle, boolean isFill,
			boolean isStroke) throws IOException, PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		drawPie(x, y, width, height, startAngle, arcAngle, isFill, isStroke,
				Integer.toString(currentPage));
	}

	public void drawSquare(double x, double y, double length)
			throws IOException, PdfException {
		if (pageTree == null)
			addInitialPage(getNewPdfPage());
		drawSquare(x, y, length, Integer.toString(currentPage));
	}

	protected void read() throws IOException, PdfException {

		if (mode != 2) {
			return;
		}

		reader.prepare();

		reader.readingStructure = true;
		PdfTrailer tempTrailer = reader.readTrailer();
		reader.setTrailer(tempTrailer);
		reader.readCrossRefs();
		readEncryptDict();

		reader.readingStructure = false;
		if(onPasswordHandler == null) {
			onPasswordHandler = reader.onPasswordHandler;
		}
		if(onPasswordHandler != null && reader.encryptEntry != null) {
			try {
				verifyPassword("");
				this.encryptDocument = true;
			} catch (Exception ex) {
				flags = new boolean[1];
				verifyPassword(onPasswordHandler.onPassword((PdfDocument) this, flags));
				this.encryptDocument = true;
			}
		} else if(reader.encryptEntry != null) {
			verifyPassword("");
			this.encryptDocument = true;
		}

		readCatalog();
		readInfoDict();
		readPageDicts();

		version = reader.readPDFVersion();

		parseCatalog();

		if (reader.usesXrefStream
				&& Float.parseFloat(version) < 1.5) {
			version = "";
		}
		if (infoDict == null) {
			infoDict = new PdfDict(new HashMap());
		}
	}

	/**
	 * Draws the image at the given path on the pages of the page range.
	 * 
	 * @param path
	 * @param x
	 * @param y
	 * @param pageRange
	 * @throws IOException
	 * @throws PdfException
	 */
	public void drawImage(String path, double x, double y, String pageRange) throws IOException,
			PdfException {
		if(path == null || path.equals("")) {
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString("")));
		}

		PdfImage image = PdfImage.create(path);


		double w = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.width);
		double h = PdfMeasurement.convertToMeasurementUnit(measurementUnit, image.height);

		drawImage(image, x, y, w, h, pageRange, image.rotation, false);
	}

	

	

}
