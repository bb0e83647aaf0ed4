/*
 * Builds and writes a signature dictionary. set fills in filter, subfilter, signer details and a
 * date, takes the next document object number, and links the signature's form field to this
 * dictionary by indirect reference. write emits the entries, then the Contents and ByteRange names
 * and a block of padding. It records in the shared PdfSignature where the signature pieces sit,
 * measured back from the dictionary's end.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

class SignatureDictionary extends PdfDict {

	protected synchronized void set(PdfProDocument document) throws IOException, PdfException {
	
		setValue(new PdfName("Type"), new PdfName(""));
		setValue(new PdfName("Filter"), new PdfName("Adobe.PPKLite"));
		setValue(new PdfName("SubFilter"), new PdfName("adbe.pkcs7.sha1"));
		setValue(new PdfName("Name"), new PdfString(signature.signatureName));
		setValue(new PdfName("Reason"), new PdfString(signature.reason));
		setValue(new PdfName("Location"), new PdfString(signature.location));
		setValue(new PdfName("ContactInfo"), new PdfString(signature.contactInfo));
		// Uses the signature's own timestamp when present and the current date otherwise.
		if (signature.timeStamp != null)
			setValue(new PdfName(""), new PdfString(PdfDateUtil.formatPdfDate(signature.timeStamp)));
		else
			setValue(new PdfName(""), new PdfString(PdfDateUtil.currentPdfDate()));
		// Post-increment gives this dictionary the current counter value and moves the document
		// counter on for the next object.
		setObjectNumber(document.objectRun++);
		signature.formField.fieldDict
		.setValue(new PdfName(""), new PdfIndirectReference(objNumber, genNumber));

	}

	/**
	 * Write out to the <I>PdfWriter</I> stream
	 */
	protected int write(PdfWriter output) throws IOException {
		// Counts every byte emitted, so the recorded offsets can be turned into distances from the
		// end.
		int noOfBytes = 0;
		DataOutputStream os = output.getDataOutputStream();
		noOfBytes += 2;
		os.writeBytes("<<");
		Iterator itr = dictMap.keySet().iterator();
		PdfName key;
		PdfObject value;
		while (itr.hasNext()) { 
			key = (PdfName)itr.next();
			value = (PdfObject)dictMap.get(key);
			noOfBytes += key.write(output);
			noOfBytes += value.write(output);
		}
		// The Contents position is recorded after its name, and the count then advances by
		// estimatedSize without writing those bytes here.
		noOfBytes += new PdfName("Contents").write(output);
		signature.signatureOffset = noOfBytes;
		noOfBytes += signature.estimatedSize;
		signature.postSignatureOffset = noOfBytes;
		noOfBytes += new PdfName("ByteRange").write(output);
		signature.signatureLength = noOfBytes;
		// The padding length is the digit count of the projected end offset, times 4, plus 10; for
		// example, a projection of 1234567 has 7 digits and gives 38 bytes.
		signature.reservedLength = String.valueOf(signature.document.bytesWritten + noOfBytes + signature.estimatedSize).length() * 4 + 10;
		byte[] space = new byte[signature.reservedLength];
		// All but the last byte become spaces, because the fill's end index is exclusive; the last
		// byte stays zero.
		Arrays.fill(space, 0, space.length - 1, (byte) 32);
		os.write(space);
		noOfBytes += space.length;
		noOfBytes += 2;
		os.writeBytes(">>");
		// Converts the three marks from offsets counted from the start into distances back from
		// the closing bracket; for example, a mark at 100 in a 500-byte dictionary becomes 400.
		signature.signatureLength = noOfBytes - signature.signatureLength;
		signature.signatureOffset = noOfBytes - signature.signatureOffset;
		signature.postSignatureOffset = noOfBytes - signature.postSignatureOffset;
		return noOfBytes;
	}

	private PdfSignature signature;

	public SignatureDictionary(PdfSignature signature, Map map) {
		super(map);
		this.signature = signature;
	}
}
