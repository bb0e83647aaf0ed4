package com.brinemex.pdfone;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Keys and ciphers of the standard security handler: RC4 with 40-bit
 * (level 0) or 128-bit (level 1) keys; AES with 128-bit keys (level 2) goes
 * through a StandardSecurityHandler.
 */
public class PdfEncryption {

	/* padding string of the standard security handler */
	static final byte[] paddingStr = {
		(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
		(byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
		(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };

	/* the O and U entries of the encryption dictionary */
	byte[] ownerKey;
	byte[] userKey;
	/* the file key all object keys are made from */
	byte[] globalKey;
	/* the handler doing the work for AES (level 2) */
	StandardSecurityHandler decryptAES128bit;

	private byte[] documentID;
	private int level;
	/* every operation allowed */
	private int permissions = -4;
	private String userPwd = "";
	private String ownerPwd = "";

	public PdfEncryption() {
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getOwnerPwd() {
		return ownerPwd;
	}

	public void setOwnerPwd(String ownerPwd) {
		this.ownerPwd = ownerPwd;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPermissions() {
		return permissions;
	}

	/**
	 * Returns the first 32 bytes of the password, filled up with the padding string.
	 */
	byte[] padPassword(byte[] password) {
		byte[] padded = new byte[32];
		// A password longer than 32 bytes is cut to 32, and null counts as empty. A 5-byte
		// password is followed by the first 27 bytes of the padding string.
		int n = (password == null) ? 0 : Math.min(password.length, 32);
		if (n > 0)
			System.arraycopy(password, 0, padded, 0, n);
		System.arraycopy(paddingStr, 0, padded, n, 32 - n);
		return padded;
	}

	/**
	 * Makes a new file identifier.
	 */
	static byte[] createDocumentId() {
		byte[] seed = new byte[16];
		// A random seed, the time and the free memory are hashed with MD5 into 16 bytes.
		new SecureRandom().nextBytes(seed);
		MessageDigest md5 = md5();
		md5.update(seed);
		md5.update(Long.toString(System.currentTimeMillis()).getBytes());
		md5.update(Long.toString(Runtime.getRuntime().freeMemory()).getBytes());
		return md5.digest();
	}

	/**
	 * Returns the file identifier as the two strings of the trailer's ID entry.
	 */
	ArrayList getFileID() {
		ArrayList id = new ArrayList();
		// Both ID strings are the same identifier.
		id.add(new PdfString(PdfString.fromBytes(documentID), true));
		id.add(new PdfString(PdfString.fromBytes(documentID), true));
		return id;
	}

	/**
	 * Sets up the O and U entries and the file key for writing a document.
	 */
	void setupAllKeys(byte[] userPassword, byte[] ownerPassword, int permissions, boolean strength128Bits) {
		// An empty or null owner password falls back to the user password.
		if (ownerPassword == null || ownerPassword.length == 0)
			ownerPassword = userPassword;
		this.permissions = permissions;
		documentID = createDocumentId();
		// O is computed first because the file key hash takes it in.
		ownerKey = computeOwnerKey(padPassword(userPassword), padPassword(ownerPassword), strength128Bits);
		setupByUserPad(documentID, padPassword(userPassword), ownerKey, permissions, strength128Bits);
	}

	void setupAllKeysForAES128Bit(byte[] userPassword, byte[] ownerPassword, int permissions, boolean encryptMetaData)
			throws PdfException {
		decryptAES128bit = new StandardSecurityHandler(this);
		decryptAES128bit.setupAllKeys(userPassword, ownerPassword, permissions, encryptMetaData);
		// level becomes 2 only after setup returns. A throwing setup leaves the level unchanged.
		level = 2;
	}

	/**
	 * Sets up the file key from the user password of a document being read.
	 */
	void setupByUserPassword(byte[] documentID, byte[] userPassword, byte[] ownerKey, int permissions,
			boolean strength128Bits) {
		setupByUserPad(documentID, padPassword(userPassword), ownerKey, permissions, strength128Bits);
	}

	/**
	 * Sets up the file key from the owner password of a document being read: the
	 * user password is recovered from the O entry.
	 */
	void setupByOwnerPassword(byte[] documentID, byte[] ownerPassword, byte[] userKey, byte[] ownerKey,
			int permissions, boolean strength128Bits) {
		byte[] key = ownerRc4Key(padPassword(ownerPassword), strength128Bits);
		byte[] userPad = (byte[]) ownerKey.clone();
		// For 128 bits, the keys are XORed with 19 down to 0, undoing computeOwnerKey's order of
		// 0, then 1 to 19.
		if (strength128Bits) {
			for (int i = 19; i >= 0; i--)
				userPad = rc4(xor(key, i), userPad);
		} else {
			userPad = rc4(key, userPad);
		}
		setupByUserPad(documentID, userPad, ownerKey, permissions, strength128Bits);
	}

	void verifyPasswordUsingAES128Bit(PdfStdDocument doc, String password) throws IOException, PdfException {
		decryptAES128bit = new StandardSecurityHandler(this);
		decryptAES128bit.setupDecryption(doc, password);
	}

	private void setupByUserPad(byte[] documentID, byte[] userPad, byte[] ownerKey, int permissions,
			boolean strength128Bits) {
		this.documentID = documentID;
		this.ownerKey = ownerKey;
		this.permissions = permissions;
		// A 5-byte key is 40 bits and a 16-byte key is 128 bits.
		int keyLength = strength128Bits ? 16 : 5;
		MessageDigest md5 = md5();
		md5.update(userPad);
		md5.update(ownerKey);
		// Permissions are hashed low byte first, so -4 gives FC FF FF FF.
		md5.update(new byte[] {(byte) permissions, (byte) (permissions >> 8),
				(byte) (permissions >> 16), (byte) (permissions >> 24)});
		// A null document ID is left out of the hash.
		if (documentID != null)
			md5.update(documentID);
		byte[] digest = md5.digest();
		globalKey = new byte[keyLength];
		System.arraycopy(digest, 0, globalKey, 0, keyLength);
		if (strength128Bits) {
			// For 128 bits, the first 16 bytes are re-hashed 50 times.
			for (int i = 0; i < 50; i++) {
				digest = md5.digest(globalKey);
				System.arraycopy(digest, 0, globalKey, 0, keyLength);
			}
			// digest() reset the MD5 object, so this starts a fresh hash of the padding and the
			// ID.
			md5.update(paddingStr);
			if (documentID != null)
				md5.update(documentID);
			byte[] hash = md5.digest();
			for (int i = 0; i < 20; i++)
				hash = rc4(xor(globalKey, i), hash);
			// Only the first 16 bytes of U are filled; the remaining 16 stay zero.
			userKey = new byte[32];
			System.arraycopy(hash, 0, userKey, 0, 16);
		} else {
			// For 40 bits, U is the padding string encrypted with the file key.
			userKey = rc4(globalKey, paddingStr);
		}
	}

	private byte[] computeOwnerKey(byte[] userPad, byte[] ownerPad, boolean strength128Bits) {
		byte[] key = ownerRc4Key(ownerPad, strength128Bits);
		byte[] o = rc4(key, userPad);
		if (strength128Bits) {
			for (int i = 1; i <= 19; i++)
				o = rc4(xor(key, i), o);
		}
		return o;
	}

	private byte[] ownerRc4Key(byte[] ownerPad, boolean strength128Bits) {
		int keyLength = strength128Bits ? 16 : 5;
		MessageDigest md5 = md5();
		byte[] digest = md5.digest(ownerPad);
		if (strength128Bits) {
			for (int i = 0; i < 50; i++)
				digest = md5.digest(digest);
		}
		byte[] key = new byte[keyLength];
		System.arraycopy(digest, 0, key, 0, keyLength);
		return key;
	}

	/**
	 * Encrypts the data of the given object.
	 */
	byte[] encrypt(byte[] data, int objNumber, int genNumber) {
		// Level 2 with a handler goes through AES. Everything else uses RC4 with the per-object
		// key.
		if (level == 2 && decryptAES128bit != null)
			return decryptAES128bit.encrypt(data, objNumber, genNumber);
		return rc4(objectKey(objNumber, genNumber), data);
	}

	/**
	 * Decrypts the data of the given object; <code>isStream</code> tells stream
	 * data from strings.
	 */
	byte[] decrypt(byte[] data, int objNumber, int genNumber, boolean isStream) throws PdfException {
		if (level == 2 && decryptAES128bit != null)
			return decryptAES128bit.decrypt(data, objNumber, genNumber, false, false, isStream);
		return rc4(objectKey(objNumber, genNumber), data);
	}

	private byte[] objectKey(int objNumber, int genNumber) {
		MessageDigest md5 = md5();
		md5.update(globalKey);
		// Only the low three bytes of the object number and the low two of the generation are
		// used, low byte first.
		md5.update(new byte[] {(byte) objNumber, (byte) (objNumber >> 8), (byte) (objNumber >> 16),
				(byte) genNumber, (byte) (genNumber >> 8)});
		byte[] digest = md5.digest();
		// The key is the file key length plus 5, at most 16: 5 gives 10, and 16 stays 16.
		byte[] key = new byte[Math.min(globalKey.length + 5, 16)];
		System.arraycopy(digest, 0, key, 0, key.length);
		return key;
	}

	private static byte[] xor(byte[] key, int value) {
		byte[] k = new byte[key.length];
		for (int i = 0; i < k.length; i++)
			k[i] = (byte) (key[i] ^ value);
		return k;
	}

	private static byte[] rc4(byte[] key, byte[] data) {
		// RC4 is its own inverse, so the same call encrypts and decrypts. The key must not be
		// empty, or i % key.length divides by zero.
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider becomes an unchecked exception.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
