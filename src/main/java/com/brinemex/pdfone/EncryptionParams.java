/*
 * Loads a document's encryption settings into fields in one call to loadFrom, resolving each
 * encryptDict entry through the document's reader. String entries are also kept as byte arrays,
 * and defaults fill a missing Length or EncryptMetadata entry. When a crypt filter dictionary
 * exists, its stream filter overrides length and decides the AES flags. Fields keep their Java
 * defaults until loadFrom has run.
 */
package com.brinemex.pdfone;

import java.io.IOException;

class EncryptionParams {
	protected PdfName stmFName;
	protected PdfName strFName;
	protected PdfDict cfForStm;
	protected PdfDict cfForStr;
	protected PdfName cfmName;
	protected PdfName cfmStmAuthEventObj;
	protected PdfDict cfDict;
	protected int cfmStmLength;
	protected PdfBoolean isMetaDataEncrypted;
	protected int permissions;
	protected int revision;
	protected int length;
	protected byte[] ownerPassword;
	protected byte[] userPassword;
	protected byte[] oeBytes;
	protected byte[] ueBytes;
	protected byte[] IDBytes;
	protected PdfString o;
	protected PdfString u;
	protected PdfString oe;
	protected PdfString ue;
	protected String ID;
	protected boolean isAES_128Bit = false;
	protected boolean isAES_256Bit = false;


	void loadFrom(PdfStdDocument document) throws IOException, PdfException {
		PdfStdDocument doc = document;

		ID = doc.reader.fileId;
		IDBytes = PdfString.toBytes(ID);
		// o and u are cast and read with no null check, so both entries must be present, while oe
		// and ue below are optional.
		o = (PdfString) doc.reader.resolve(doc.encryptDict.getValue(new PdfName("")));
		ownerPassword = PdfString.toBytes(o.getString());
		u = (PdfString) doc.reader.resolve(doc.encryptDict
				.getValue(new PdfName("")));
		userPassword = PdfString.toBytes(u.getString());
		oe = (PdfString) doc.reader.resolve(doc.encryptDict
				.getValue(new PdfName(PdfTextState
						.decodeString(""))));
		// If PdfNull.isNull reports oe as null, oeBytes stays null; ue and ueBytes follow the same
		// rule.
		if (!PdfNull.isNull(oe))
			oeBytes = PdfString.toBytes(oe.getString());
		ue = (PdfString) doc.reader.resolve(doc.encryptDict
				.getValue(new PdfName(PdfTextState
						.decodeString(""))));
		if (!PdfNull.isNull(ue))
			ueBytes = PdfString.toBytes(ue.getString());
		// Permissions may be stored as either a PdfInteger or a PdfLong; any other type leaves
		// permissions unchanged, which is 0 on a first load.
		PdfObject obj = doc.reader.resolve(doc.encryptDict
				.getValue(new PdfName("")));
		if (obj instanceof PdfInteger)
			permissions = ((PdfInteger) obj).getInt();
		else {
			if (obj instanceof PdfLong) {
				permissions = ((PdfLong) obj).getInt();
			}
		}
		revision = ((PdfInteger) doc.reader.resolve(doc.encryptDict
				.getValue(new PdfName("")))).getInt();
		// A missing Length entry defaults the key length to 40.
		obj = doc.reader.resolve(doc.encryptDict.getValue(new PdfName("Length")));
		if (obj == null)
			obj = new PdfInteger(40);
		length = ((PdfInteger) obj).getInt();
		obj = doc.reader.resolve(doc.encryptDict
				.getValue(new PdfName("EncryptMetadata")));
		// Metadata counts as encrypted unless an EncryptMetadata entry is present, in which case
		// that entry's own value is used.
		isMetaDataEncrypted = new PdfBoolean(true);
		if (obj != null)
			isMetaDataEncrypted = (PdfBoolean) obj;
		
		stmFName = (PdfName) doc.reader.resolve(doc.encryptDict.getValue(new PdfName("")));
		strFName = (PdfName) doc.reader.resolve(doc.encryptDict.getValue(new PdfName("StrF")));
		cfDict = (PdfDict) doc.reader.resolve(doc.encryptDict.getValue(new PdfName("")));
		// Without a crypt filter dictionary the method stops here, leaving the filter fields null,
		// both AES flags false and length taken from the top-level entry.
		if (cfDict == null)
			return;
		cfForStm = (PdfDict) doc.reader.resolve(cfDict.getValue(stmFName));
		cfForStr = (PdfDict) doc.reader.resolve(cfDict.getValue(strFName));
		cfmStmLength = ((PdfInteger) doc.reader.resolve(cfForStm.getValue(new PdfName("Length")))).getInt();
		
		// The stream filter's Length replaces the top-level or default length, so length reflects
		// the stream filter whenever cfDict exists.
		length = cfmStmLength;
		cfmStmAuthEventObj = (PdfName) doc.reader.resolve(cfForStm.getValue(new PdfName("AuthEvent")));
		cfmName = (PdfName) doc.reader.resolve(cfForStm.getValue(new PdfName("")));
		String cfmNameStr = "";
		// At most one AES flag is set; a missing method name, or one matching neither decoded
		// name, leaves both flags false.
		if(cfmName!=null) {
			cfmNameStr = cfmName.getString();
			if (cfmNameStr.equals(PdfTextState.decodeString(""))) {
				this.isAES_128Bit = true;
			} else if (cfmNameStr.equals(PdfTextState.decodeString(""))) {
				this.isAES_256Bit = true;
			}
		}
	}
}
