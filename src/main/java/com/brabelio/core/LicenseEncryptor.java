/*
 * Encrypts a small JSON license record with AES/CBC/PKCS5Padding and returns it as Base64.
 * createLicense turns a four-part hex registration key into an IV and a key, decides the status
 * from the current LicenseKey, and hands both to buildToken. A malformed key or any cipher failure
 * yields null instead of a token.
 */
package com.brabelio.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

public class LicenseEncryptor {

	private LicenseEncryptor() {
		// do nothing
	}

	/**
	 * Status is "ok" only with a non-expired LicenseKey, a valid category and a supported version.
	 * An expired key gives "outdated" and anything else gives "bad"; both failure cases send an
	 * empty feature list.
	 */
	public static String createLicense(String licenseVersion, String registrationKey, String product) {
		byte[][] keys;
		if ((keys = parseKey(registrationKey)) == null) {
			return null;
		}

		LicenseKey info = LicenseKey.getInstance();
		String licenseStatus = "bad";
		if (info == null || info.isExpired()
			|| !LicenseKey.isValidCategory(product)
			|| !info.isVersionSupported(licenseVersion)) {

			if (info != null && info.isExpired()) {
				licenseStatus = "outdated";
			}
			return buildToken(keys, licenseVersion, product, "", licenseStatus);
		}

		licenseStatus = "ok";
		return buildToken(keys, licenseVersion, product, info.getFeatureList(), licenseStatus);
	}

	private static String buildToken(byte[][] keys, String licenseVersion, String product, String featureList,
			String status) {

		// Null becomes JSON null, a valid category goes in unquoted as it stands, and any other
		// text is escaped and quoted.
		if (product == null) {
			product = "null";
		} else if (!LicenseKey.isValidCategory(product)) {
			product = "\"" + escapeJson(product) + "\"";
		}
		String licenseJson = "";

		if (licenseVersion != null) {
			licenseJson = String.format("{\"v\":\"%1$s\",\"p\":%2$s,\"f\":[%3$s],\"l\":\"%4$s\"}",
				escapeJson(licenseVersion), product, featureList, status);
		} else {
			licenseJson = String.format("{\"v\":null,\"p\":%1$s,\"f\":[%2$s],\"l\":\"%3$s\"} ", product, featureList,
				status);
		}

		String result = null;

		SecretKeySpec skeySpec = null;
		IvParameterSpec ivSpec = null;

		// keys[0] is the IV and keys[1] the AES key, matching the order parseKey returns them in.
		ivSpec = new IvParameterSpec(keys[0]);

		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (NoSuchPaddingException e) {
			return null;
		}

		skeySpec = new SecretKeySpec(keys[1], "AES");
		try {
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		} catch (InvalidAlgorithmParameterException e) {
			return null;
		} catch (InvalidKeyException e) {
			return null;
		}

		byte[] encrypted = null;
		try {
			encrypted = cipher.doFinal(licenseJson.getBytes());
		} catch (BadPaddingException e) {
			return null;
		} catch (IllegalBlockSizeException e) {
			return null;
		}

		if (encrypted == null) {
			return null;
		}

		result = DatatypeConverter.printBase64Binary(encrypted);
		return result;
	}

	/**
	 * Escapes quotes and backslashes with a backslash and writes characters below 0x20 as a
	 * backslash-u escape, so tab 0x09 becomes u0009 after the backslash; all other characters pass
	 * through.
	 */
	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static byte[][] parseKey(String key) {
		if (key == null) {
			return null;
		}

		// The -1 limit keeps trailing empty parts, so "a-b-c-" gives four parts and then fails on
		// the empty last one.
		String[] arrayOfKeys = key.split("-", -1);
		if (arrayOfKeys == null || arrayOfKeys.length != 4) {
			return null;
		}

		String key2 = "";
		for (int i = 0; i < 4; i++) {
			String s = arrayOfKeys[i];
			if (s == null || s.length() == 0 || s.length() > 8) {
				return null;
			}

			// Left-pads with zeros, e.g. "1A" becomes "0000001A", so the four parts always join to
			// 32 hex digits.
			if (s.length() != 8) {
				s = ("0000000" + s).substring(("0000000" + s).length() - 8);
			}

			key2 += s;
		}

		assert key2.length() == 32;

		byte[] encryptKey = new byte[16];
		byte[] apiKey = new byte[16];

		assert keyBytes.length == 16;

		// Each digit pair becomes one IV byte, e.g. "ff" parses to 255 and casts to -1. The
		// matching key byte adds keyBytes[i] with byte wraparound, and a non-hex pair makes the
		// whole parse return null.
		for (int i = 0; i < 16; i++) {
			String hex = key2.substring(2 * i, 2 * i + 2);
			try {
				encryptKey[i] = (byte) ((Integer) Integer.valueOf(hex, 16)).intValue();
				apiKey[i] = (byte) (encryptKey[i] + keyBytes[i]);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		return new byte[][] { encryptKey, apiKey };
	}

	private static final byte[] keyBytes = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
}
