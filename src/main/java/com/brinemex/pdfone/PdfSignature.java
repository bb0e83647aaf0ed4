/*
 * Loads a private key and certificate chain from a key-store file when constructed, adds a
 * signature form field to a document, and produces a CMS signature over a hash of the document
 * bytes as fixed-width hex text. attachToDocument must run first, since it sets the document and
 * creates the field that points back to this object. sign later hashes a stream and hex-encodes
 * the signed data padded to the reserved width. The offset fields read by buildByteRange must be
 * filled in before it is called.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.levigo.jbig2.Bitmap;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PdfSignature {

	String pfxFileName;
	private File pfxFile;
	String pfxPassword;
	String signatureName = "";
	String reason;
	String contactInfo;
	private PrivateKey privateKey;
	private Certificate[] certificateChain;
	String location;
	int pageNum;
	PdfRect fieldRect;
	PdfDocument document;
	String fieldName;
	Color backgroundColor;
	PdfFormSignatureField formField;
	long estimatedSize;
	PdfFont font;
	Date timeStamp;
	/**
	 * These four values, together with reservedLength, are read only by buildByteRange.
	 */
	long signatureOffset;
	long signatureLength;
	long postSignatureOffset;
	long documentLength;
	int reservedLength;
	SignatureDictionary helper = new SignatureDictionary(this,
			new HashMap<Object, Object>());
	PdfAppearanceStream appearanceStream;

	/**
	 * Invisible only when both width and height are zero or negative; a rect with width 0 and
	 * height 20 counts as visible.
	 */
	public boolean isInvisible() {
		if ((this.fieldRect.width <= 0.0D) && (this.fieldRect.height <= 0.0D)) {
			return true;
		}
		return false;
	}

	/**
	 * Same alternating XOR walk from the last character as in the search item, but with its own
	 * key pair.
	 */
	public static String decodeString(String encodedString) {
		char[] data = encodedString.toCharArray();
		char[] decodedChar = new char[data.length];
		int key = ((3 ^ 5) << 4 ^ (2 ^ 5));
		int key2 = ((3 ^ 5) << 3 ^ 4);
		int i = data.length - 1;
		while (i >= 0) {
			decodedChar[i] = (char) (data[i--] ^ key);
			if (i >= 0) {
				decodedChar[i] = (char) (data[i--] ^ key2);
			}
		}
		return new String(decodedChar);
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setPFXPassword(String pFXPassword) {
		this.pfxPassword = pFXPassword;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * A non-empty fieldName is used as given; otherwise random names are drawn until none of the
	 * document's fields already has that name. Appearance, background and font are applied only
	 * when set, and the field keeps a reference back to this signature.
	 */
	private PdfFormSignatureField createFormField() throws PdfException,
			IOException {
		PdfFormSignatureField formField = null;
		List fieldList = null;
		if ((this.fieldName != null) && (!this.fieldName.equals(""))) {
			formField = new PdfFormSignatureField(this.fieldRect, this.fieldName);
			formField.setFlags(4);
			this.document.addFormField(formField, this.pageNum);
		} else {
			Random randomNum = new Random();
			do {
				// nextInt(999) yields 0 to 998, so at most 999 distinct generated names exist.
				this.fieldName = (Bitmap.g("") + randomNum.nextInt(999));
				fieldList = this.document.getAllFormFields(this.fieldName);
			} while (!fieldList.isEmpty());
			formField = new PdfFormSignatureField(this.fieldRect, this.fieldName);
			formField.setFlags(4);
			this.document.addFormField(formField, this.pageNum);
		}
		if (this.appearanceStream != null) {
			formField.setNormalAppearance(this.appearanceStream);
		}
		if (this.backgroundColor != null) {
			formField.setBackgroundColor(this.backgroundColor);
		}
		if (this.font != null) {
			formField.setFont(this.font);
		}
		formField.signature = this;
		return formField;
	}

	/**
	 * Reads the whole stream into a digest, then signs that digest as encapsulated CMS content,
	 * attaching the full chain. Any exception, including read errors, is rethrown as PdfException
	 * with the cause's message appended.
	 */
	byte[] sign(BufferedInputStream bufferedinputstream) throws IOException,
			PdfException {
		ContentSigner signer = null;
		try {
			// The first certificate in the chain is used as the signer's certificate.
			List<Certificate> certList = Arrays.asList(certificateChain);
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			signer = new JcaContentSignerBuilder(PdfExtGraphicState.decodeString("")).setProvider("").build(privateKey);
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder()
							.setProvider("").build()).build(signer,
					(X509Certificate) certList.get(0)));
			generator.addCertificates(new JcaCertStore(certList));
			byte[] digest = computeDigest(bufferedinputstream);
			byte[] signature = generator.generate(
					new CMSProcessableByteArray(digest), true).getEncoded();
			// The result is estimatedSize - 2 hex characters; for estimatedSize 8002, max is 8000,
			// giving 4000 bytes and 8000 characters.
			return toHex(
					signature,
					(int) this.estimatedSize - 2);
		} catch (Exception e) {
			throw new PdfException(PdfMessages.getString(Bitmap
					.g("")) + e.getMessage());
		}
	}

	/**
	 * Null becomes a zero rectangle, which isInvisible reports as invisible.
	 */
	public void setFieldRect(PdfRect fieldRect) {
		if (fieldRect != null) {
			this.fieldRect = fieldRect;
		} else {
			this.fieldRect = new PdfRect(0.0D, 0.0D, 0.0D, 0.0D);
		}
	}

	/**
	 * Consumes the stream to its end in 10240-byte blocks and does not close it.
	 */
	private byte[] computeDigest(BufferedInputStream data) throws IOException {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(PdfExtGraphicState
					.decodeString(""));
		} catch (NoSuchAlgorithmException e) {
		}
		byte[] buffer = new byte[10240];
		int length;
		while ((length = data.read(buffer)) != -1) {
			messageDigest.update(buffer, 0, length);
		}
		return messageDigest.digest();
	}

	public void setBackgroundcolor(Color backgroundcolor) {
		this.backgroundColor = backgroundcolor;
	}

	public void setFont(PdfFont font) {
		this.font = font;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Fills reservedLength bytes with spaces, puts '[' at index 0, the four numbers starting at
	 * index 1, then ']' directly after them, so the array keeps its reserved width. The text must
	 * be at most reservedLength - 2 bytes, or writing ']' throws ArrayIndexOutOfBoundsException;
	 * for 20 bytes of text, ']' lands at index 21.
	 */
	byte[] buildByteRange() {
		byte[] byteRange = new byte[this.reservedLength];
		Arrays.fill(byteRange, (byte) 32);
		byteRange[0] = 91;
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(String.valueOf(0));
		strBuffer.append(Bitmap.g(""));
		strBuffer.append(String.valueOf(this.signatureOffset));
		strBuffer.append(PdfExtGraphicState.decodeString(""));
		strBuffer.append(String.valueOf(this.postSignatureOffset));
		strBuffer.append(Bitmap.g(""));
		strBuffer.append(String.valueOf(this.documentLength));
		byte[] byteRangeParam = strBuffer.toString().getBytes();
		byteRange[(1 + byteRangeParam.length)] = 93;
		System.arraycopy(byteRangeParam, 0, byteRange, 1, byteRangeParam.length);
		return byteRange;
	}

	/**
	 * Starts with a zero rectangle (invisible) and loads the key store at once, so a missing file
	 * or bad password fails construction; later calls to setPFXFileName or setPFXPassword do not
	 * reload it.
	 */
	public PdfSignature(String PFXFileName, String PFXPassword, String reason,
			String location, String contactInfo, int pageNum)
			throws PdfException {
		this.pfxFileName = PFXFileName;
		this.pfxPassword = PFXPassword;
		this.reason = reason;
		this.location = location;
		this.contactInfo = contactInfo;
		this.pageNum = pageNum;
		this.fieldRect = new PdfRect(0.0D, 0.0D, 0.0D, 0.0D);
		loadKeyStore();
	}

	/**
	 * signatureName is the file name up to its first dot, so "my.cert.pfx" gives "my".
	 */
	private void loadKeyStore() throws PdfException {
		int index = 0;
		this.pfxFile = new File(this.pfxFileName);
		if (!this.pfxFile.exists()) {
			throw new PdfException(PdfMessages.getString(PdfExtGraphicState
					.decodeString("")));
		}
		this.signatureName = this.pfxFile.getName();
		if ((index = this.signatureName.indexOf('.')) != -1) {
			this.signatureName = this.signatureName.substring(0, index);
		}
		// Space reserved for the hex-encoded signature contents
		this.estimatedSize = (this.pfxFile.length() * 4L + 2L);
		try {
			InputStream inputStream = new BufferedInputStream(
					new FileInputStream(this.pfxFile));
			// The BouncyCastle provider is registered on every call.
			Security.addProvider(new BouncyCastleProvider());
			KeyStore keyStore = KeyStore
					.getInstance(Bitmap.g(""));
			keyStore.load(inputStream, this.pfxPassword.toCharArray());
			// Only the first alias returned is used, even if the store holds several entries.
			String keyAlias = (String) keyStore.aliases().nextElement();
			this.privateKey = ((PrivateKey) keyStore.getKey(keyAlias,
					this.pfxPassword.toCharArray()));
			this.certificateChain = keyStore.getCertificateChain(keyAlias);
			inputStream.close();
		} catch (Exception e) {
			throw new PdfException(PdfMessages.getString(PdfExtGraphicState
					.decodeString("")) + e.getMessage());
		}
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setFieldAppearanceStream(
			PdfAppearanceStream fieldAppearanceStream) {
		this.appearanceStream = fieldAppearanceStream;
	}

	public void setPFXFileName(String pFXFileName) {
		this.pfxFileName = pFXFileName;
	}

	/**
	 * Page numbers from 0 through the page count inclusive pass the check; the field is created
	 * only after it passes.
	 */
	void attachToDocument(PdfDocument pdfDocument) throws PdfException,
			IOException {
		this.document = pdfDocument;
		if ((this.pageNum < 0) || (this.pageNum > pdfDocument.getPageCount())) {
			throw new PdfException(PdfMessages.getString(Bitmap
					.g("")));
		}
		this.formField = createFormField();
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	/**
	 * Copies the signature into a zero-filled buffer of max / 2 bytes, so shorter signatures are
	 * padded with zero bytes; a longer one makes arraycopy throw IndexOutOfBoundsException. Each
	 * byte becomes uppercase hex, e.g. 0xFF gives "FF", while 0x0A gives the single digit "A",
	 * which receives a prefix.
	 */
	private byte[] toHex(byte[] bytes, int max) throws IOException {
		byte[] reqBytes = new byte[max / 2];
		System.arraycopy(bytes, 0, reqBytes, 0, bytes.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < reqBytes.length; i++) {
			String number = Integer.toString(0xFF & reqBytes[i], 16)
					.toUpperCase();
			if (number.length() == 1) {
				strBuffer.append(PdfExtGraphicState.decodeString("")
						+ number);
			} else {
				strBuffer.append(number);
			}
		}
		// The output stream only turns the string's bytes into an array.
		byte[] byteArray = strBuffer.toString().getBytes();
		out.write(byteArray, 0, byteArray.length);
		out.flush();
		out.close();
		return out.toByteArray();
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}
}
