/*
 * Checks an encoded license key once per process and exposes what it grants: a version range, an
 * expiry state, a feature set, node locking and the platinum flag. The constructor reads a quoted
 * header and a '.', then unscrambles the rest with decodeKey. It copies the result back over the
 * input bytes and keeps parsing from the same index. parseFeatureGroups collects feature groups
 * into identifiers, and parseTerm turns the boolean expression into postfix tokens. evaluateTokens
 * runs those tokens, calling the validator registered for each item name. Validators record
 * messages and clear valid through addError. parseFeatureSet then fills enabledFeatures, and the
 * parse state is cleared before the constructor returns.
 */
package com.brabelio.core;

import com.cylebex.log.Logger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Pattern;

public final class LicenseKey   {
	
	/**
	 * Name of the feature-group identifier that parseFeatureSet looks for, and the prefix of each
	 * machine item that checkMacAddresses accepts.
	 */
	static final byte productPrefix[] = {'2','0','0'};
	/**
	 * The two characters that the first argument of a "PC" item must start with; isValidCategory
	 * compares against the same array.
	 */
	static final char productCategory[] = {'2','4'};
	/**
	 * Bytes written over the checksum argument inside keyBytes before hashing, so the digest
	 * covers the key with a fixed placeholder in that spot; the argument must have exactly this
	 * many characters.
	 */
	private final static byte checksumSeed[]= "31y67WaiV5xt9CB2rPZB000000000000".getBytes();;
	final public boolean isExpired(){
		return expired;
	}
    /**
     * Volatile so that the unsynchronized first read in getOrCreate sees a fully constructed
     * object.
     */
    private volatile static LicenseKey instance = null;
	/**
	 * Item name whose position fixes checksumOffset in parseTerm and whose validator runs
	 * verifyChecksum.
	 */
	private final static byte certTag[] = "IN_cert".getBytes();
	/**
	 * Stays -1 until parseTerm meets the certTag item; the constructor reports "No checksum" if it
	 * is still negative after evaluation.
	 */
	private int checksumOffset = -1;
	private byte[] keyBytes;
	String productName;

	
	
	/**
	 * Double-checked locking: the fast path reads the volatile field once, and the locked path
	 * re-reads it so two racing callers build only one instance. After the first success, the
	 * arguments of later calls are ignored.
	 */
	public static LicenseKey getOrCreate(String productName,String encodedKey) {
		LicenseKey result = instance;
		if(result==null){
			   synchronized(LicenseKey.class){
				        result = instance;
				        if(result==null)
				            instance = result = new LicenseKey(productName,encodedKey);
				    }
		}
		return result;
	}
	
	/**
	 * Only returns what getOrCreate stored; with assertions disabled it returns null if nothing
	 * was created yet.
	 */
	public static synchronized LicenseKey getInstance() {
		assert(instance!=null);
		return instance;
	}
	
	/**
	 * Every problem and warning found while checking, joined with newlines into the failure
	 * message at the end of the constructor.
	 */
	final List messages = new ArrayList();

	boolean valid = true;
	/**
	 * Set by checkExpiration, also when the date item is malformed; an expired key does not make
	 * the constructor call LicenseException.fail.
	 */
	boolean expired = false;
	int minMajor;
	int minMinor;
	int maxMajor;
	int maxMinor;
	private String featureList = "";
	/**
	 * Holds Integer feature codes, compared against ProductCode.getCode() in hasFeature.
	 */
	private final Set enabledFeatures = new HashSet();
	boolean nodeLocked = false;
	boolean platinum = false;

	final public String getFeatureList() {
		return featureList;
	}
	
	/**
	 * Exact match of both length and characters; null or a string of any other length gives false.
	 */
	public static boolean isValidCategory(String category) {
		if(category==null || category.length() != productCategory.length){
			return false;
		}
		for(int i=0; i<category.length(); i++ ) {
			if(productCategory[i] != category.charAt(i)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the first two dot-separated parts count, and a missing minor means 0. With min 10.2 and
	 * max 12 (max minor is Integer.MAX_VALUE), "10.1" fails the minor check, "12.9" passes, and
	 * "11.x" fails because parsing "x" throws.
	 */
	final public  boolean isVersionSupported(String version) {
		if(version==null || version.length() == 0) return false;
		String[] version_parts = version.split(Pattern.quote("."),-1);
		int major = 0;
		int minor = 0;
		try {
			major = Integer.valueOf(version_parts[0]);
			if(version_parts.length > 1)  minor = Integer.valueOf(version_parts[1]);
		} catch (NumberFormatException ex) {
			return false;
		}
		if(major < minMajor || maxMajor < major) {
			return false;
		}
		if(major == minMajor && minor < minMinor) {
			return false;
		}
		if(major == maxMajor && maxMinor < minor) {
			return false;
		}
		return true;
	}

	final public boolean hasFeature(ProductCode feature) {
		if(feature == null || !enabledFeatures.contains(feature.getCode())) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the platform default charset, so each byte becomes one character only for single-byte
	 * text.
	 */
	private static String readString(int size, byte[] data, int startIndex) {
		return new String(data, startIndex, size);
	}

	private static int readInt(byte[] data, int startIndex, int totalSize) {
		return Integer.parseInt(readString(totalSize, data, startIndex));
	}

	/**
	 * Casts each byte straight to a char; it reads from index 0 of buffer.
	 */
	private static String toCharString(int count, byte[] buffer, int startIndex) {
		char[] tmp = new char[count];
		for(int i=0; i<count; i++) {
			tmp[i] = (char)buffer[i];
		}
		return new String(tmp);
	}

	/**
	 * Keeps only the low eight bits of each char, so it matches the key's bytes only for
	 * characters below 256.
	 */
	static byte[] toBytes(String text) {
		byte[] result = new byte[text.length()];
		for(int i=0; i<text.length(); i++) {
			result[i] = (byte)text.charAt(i);
		}
		return result;
	}
	
	
    /**
     * values[0] holds the checksum as 32 hex characters, two per digest byte. The method
     * overwrites that argument's spot in keyBytes with checksumSeed and hashes the whole of
     * keyBytes with MD5. The pair "a3", for example, parses to 163, which the byte cast turns into
     * -93 before it is compared with digest[i].
     */
    private boolean verifyChecksum(byte[][] values){
		if(keyBytes == null) {
			addError("Unable to get key for MD5.");
			return false;
		}
		// The seed must fit inside keyBytes at the offset, and the argument must have exactly the
		// seed's length, so the arraycopy below stays in bounds.
		if(checksumOffset < 0 || checksumOffset + checksumSeed.length > keyBytes.length
				|| nullTerminatedLength(values[0], 0) != checksumSeed.length) {
			addError("Unable to locate hash in key for MD5.");
			return false;
		}
		System.arraycopy(checksumSeed, 0, keyBytes, checksumOffset, checksumSeed.length);
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			addError("Unable to get MD5 engine.");
			return false;
		}
		byte[] digest = md5.digest(keyBytes);
		if(digest == null || digest.length != 16) {
			addError("Invalid MD5 digest.");
			return false;
		}
		for(int i=0; i<16; i++) {
			String s = new String(values[0], i<<1, 2);
			byte actual = (byte)Integer.parseInt(s, 16);
			if(digest[i] != actual) { 
				addError("License checksum is invalid.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs at least two arguments. The first must start with productCategory, and the first
	 * character of the second is read as a one-digit license type. An unknown or development type
	 * only adds a message and still counts as a pass.
	 */
	private boolean checkProductCategory(byte[][] values) {
		if(values.length >= 2 && values[0] != null && values[0][0] == productCategory[0]
				&& values[0][1] == productCategory[1] && values[1] != null) {
			LicenseType type = LicenseType.fromValue(readInt(values[1], 0, 1));
			if(type == null) {
				messages.add("Unknown license type.");
			} else if(type == LicenseType.DEVELOPMENT) {
				messages.add("Unexpected development license type.");
			}
			return true;
		}
		addError("Product-category improperly formed.");
		return false;
	}

	/**
	 * Arguments are the minimum and maximum versions, each trimmed of trailing zero bytes. For
	 * "10.2" and "12", min is 10.2 and max is 12 with a minor of Integer.MAX_VALUE, so every 12.x
	 * is allowed.
	 */
	private boolean checkVersion(byte[][] values) {
		if(values.length < 2) {
			addError("Version improperly formed.");
			return false;
		}
		final String separator = ".";
		int minLength = lastNonZeroIndex(values[0]) + 1;
		assert minLength > 0;
		String[] minParts = toCharString(minLength, values[0], 0).split(Pattern.quote(separator), -1);
		int maxLength = lastNonZeroIndex(values[1]) + 1;
		assert maxLength > 0;
		String[] maxParts = toCharString(maxLength, values[1], 0).split(Pattern.quote(separator), -1);
		minMajor = Integer.parseInt(minParts[0]);
		minMinor = minParts.length > 1 ? Integer.parseInt(minParts[1]) : 0;
		maxMajor = Integer.parseInt(maxParts[0]);
		maxMinor = maxParts.length > 1 ? Integer.parseInt(maxParts[1]) : Integer.MAX_VALUE;
		// The fixed version string splits into "11", "1", "0031" and "3159". Only 11 and 1 are
		// compared with the stored range.
		if(!isVersionSupported("11.1.0031.3159")) {
			addError(String.format("Unlicensed version: %s.", "11.1.0031.3159"));
			return false;
		}
		return true;
	}

	/**
	 * The date has the form dd/mm/yyyy, so "05/03/2030" gives day 5, month 3 and year 2030. The
	 * key expires on that local day at an hour derived from the default time zone. Every failure
	 * path ends by setting both expired and valid.
	 */
	private boolean checkExpiration(byte[][] values) {
		if(values.length >= 1) {
			int length = nullTerminatedLength(values[0], 0);
			if(length >= 10) {
				// The hour is 5 plus the zone's offset at the start of 1999, taken from a local
				// midnight. With offset 0 it is 5, with +2h it is 7, and with -8h the shifted time
				// falls before the base, so it becomes 0.
				GregorianCalendar base = new GregorianCalendar(1999, 0, 1);
				int offset = TimeZone.getDefault().getOffset(base.getTime().getTime());
				GregorianCalendar shifted = (GregorianCalendar)base.clone();
				shifted.add(Calendar.MILLISECOND, offset);
				shifted.add(Calendar.HOUR_OF_DAY, 5);
				int hour = shifted.get(Calendar.HOUR_OF_DAY);
				if(shifted.compareTo(base) < 0) {
					hour = 0;
				}
				int year = readInt(values[0], 6, 4);
				int month = readInt(values[0], 3, 2);
				int day = readInt(values[0], 0, 2);
				// GregorianCalendar months are zero-based, hence month - 1.
				GregorianCalendar expiry = new GregorianCalendar(year, month - 1, day, hour, 0, 0);
				if(expiry.compareTo(new GregorianCalendar()) > 0) {
					expired = false;
					return true;
				}
				messages.add(String.format("License expired %d/%d/%d.", Integer.valueOf(day), Integer.valueOf(month),
						Integer.valueOf(year)));
			} else {
				messages.add(String.format("Expiration item argument improperly formed. length: %d.",
						Integer.valueOf(length)));
			}
		} else {
			messages.add("Expiration item improperly formed.");
		}
		expired = true;
		valid = false;
		return false;
	}

	/**
	 * Passes only when it has exactly four arguments; their contents are not checked.
	 */
	private boolean checkSolutionKey(byte[][] values) {
		if(values.length != 4) {
			addError("Solution key improperly formed.");
			return false;
		}
		return true;
	}

	/**
	 * Each argument must be productPrefix, then 'M', then a hardware address. The address part is
	 * uppercased before it is looked up in the set from getMacAddresses. One match is enough, and
	 * nodeLocked is set even when none match.
	 */
	private boolean checkMacAddresses(byte[][] values) {
		nodeLocked = true;
		Set macs = getMacAddresses();
		String prefix = readString(productPrefix.length, productPrefix, 0);
		for(int i=0; i<values.length; i++) {
			String item = new String(values[i], 0, nullTerminatedLength(values[i], 0));
			int length;
			// an item is the product prefix, 'M' and the MAC address
			if(item.startsWith(prefix) && (length = prefix.length()) > 0 && item.charAt(length) == 'M'
					&& macs.contains(item.substring(length + 1).toUpperCase())) {
				return true;
			}
		}
		addError("No MAC addresses in the license match those on the system.");
		return false;
	}

	private boolean checkSolutionName(byte[][] values) {
		if(values.length > 0 && values[0] != null && bytesToString(values[0]).equals(productName)) {
			return true;
		}
		addError(String.format("Solution name, %s, in configuration does not match the one in the license.",
				productName));
		return false;
	}

	/**
	 * The first character of the first argument decides the flag; anything other than '1' means
	 * not platinum, but the item still passes.
	 */
	private boolean checkPlatinum(byte[][] values) {
		if(values.length > 0) {
			platinum = values[0][0] == '1';
			return true;
		}
		addError("Platinum item improperly formed.");
		return false;
	}

	/**
	 * Expects "[ {name, ...} (value, ...) , ... ]". Each value of a group is stored under every
	 * name in that group, and all names and values must be quoted strings. The method returns true
	 * only after it reaches the closing ']', leaving the parse index just past it for
	 * parseExpression.
	 */
	private boolean parseFeatureGroups(byte[] data, ObjectWrapper i) {
		TypedValue tv = new TypedValue();
		boolean more_items = false;
		boolean fail = false;
		// Indices into identifiers for the names of the group being read; a name repeated across
		// groups resolves to the same index.
		int[] currentNames = new int[50];
		int currentNameCount = 0;
		if(!readToken(data, i, tv)){
			fail = true;
		}else if(tv.tag != '[') {
			fail = true;
		}else{
			if(!readToken(data, i, tv)){
				fail = true;
			}
		}
		while(!fail && tv.tag == '{') {
			currentNameCount = 0;
			if(!readToken(data, i, tv)){
				fail = true;
			}else  if(tv.tag != ValueTag.STRINGL.getValue()) {
				fail = true;
			}else{
				currentNames[currentNameCount++] = registerIdentifier(tv);
				if(!readToken(data, i, tv)){
					fail = true;
				}else{
					while(tv.tag == ',') {
						if(!readToken(data, i, tv)){
							fail = true;
							break;
						}
						if(tv.tag != ValueTag.STRINGL.getValue()) {
							fail = true;
							break;
						}
						currentNames[currentNameCount++] = registerIdentifier(tv);
						if(!readToken(data, i, tv)){
                            fail = true;
                            break;
                        }
					}
				}
			}
			if(!fail && tv.tag == '}') {
				if(!readToken(data, i, tv)){
					fail = true;
				}else if(tv.tag != '(') {
					fail = true;
				}else{
					if(!readToken(data, i, tv)){
						fail = true;
					}else if(tv.tag != ValueTag.STRINGL.getValue()) {
						fail = true;
					}else{
						for(int j=0; j<currentNameCount; j++){
							addValue(tv, currentNames[j]);
						}
						if(!readToken(data, i, tv)){
                            fail = true;
                            break;
                        }else{
							while(tv.tag == ',') {
								if(!readToken(data, i, tv)){
									fail = true;
									break;
								}
								if(tv.tag != ValueTag.STRINGL.getValue()) {
									fail = true;
									break;
								}
								for(int j=0; j<currentNameCount; j++){
									addValue(tv, currentNames[j]);
								}
								if(!readToken(data, i, tv)){
		                            fail = true;
		                            break;
		                        }
							}
						}
					}
				}
				if(!fail && tv.tag == ')') {
					if(!readToken(data, i, tv)){
						fail = true;
					}else{
						if(tv.tag == ',') {
							if(!readToken(data, i, tv)){
								fail = true;
							}
						}else if(tv.tag == ']') {
							more_items = true;
						}else{
							fail = true;
						}
					}
				}
			}
		}
		return more_items;
	}

	/**
	 * Expects "{ term op term ... }", where op is '|' or '&'. Each operator is pushed after its
	 * right-hand term, so there is no precedence and grouping runs left to right: a | b & c
	 * becomes a b | c &, which is (a | b) & c.
	 */
	private boolean parseExpression(byte[] data, ObjectWrapper i) {
		TypedValue tv = new TypedValue();
		TypedValue op = new TypedValue();
		boolean fail = false;
		boolean more_items = false;
		if(!readToken(data, i, tv)){
			fail = true;
		}else if(tv.tag != '{') {
			fail = true;
		}else{
			// parseTerm leaves the token that follows the term in tv, and that token decides
			// whether the loop continues.
			if(!parseTerm(data, i, tv)){
				fail = true;
			}else{
				while(tv.tag == '|' || tv.tag == '&') {
					op.tag = tv.tag;
					if(!parseTerm(data, i, tv)){
						fail = true;
						break;
					}
					pushToken(op);
				}
			}
		}
		if(!fail && tv.tag != '}') {
			fail = true;
		}
		if(!fail) more_items = true;
		return more_items;
	}

	// Parses "!term" or "(name, arg, ...)" and pushes the arguments, their count and the name as postfix tokens.
	private boolean parseTerm(byte[] data, ObjectWrapper i, TypedValue tv) {
		boolean result = false;
		boolean fail = false;
		int argCount = 0;
		TypedValue count = new TypedValue();
		TypedValue name = null;
		if(readToken(data, i, tv)) {
			if(tv.tag == '!') {
				result = parseTerm(data, i, tv);
			} else if(tv.tag == '(' && readToken(data, i, tv)) {
				if(tv.tag == ValueTag.IDENL.getValue()) {
					name = tv.clone();
					byte[] nameBytes = (byte[])name.value;
					int length = nullTerminatedLength(nameBytes, 0);
					if(length == certTag.length) {
						boolean isCert = true;
						for(int j=0; j<length; j++) {
							if(nameBytes[j] != certTag[j]) {
								isCert = false;
								break;
							}
						}
						if(isCert) {
							// position of the checksum argument within the decoded key
							checksumOffset = ((Integer)i.value).intValue() + 2 - nullTerminatedLength(headerBuffer, 0) - 1;
						}
					}
					if(readToken(data, i, tv)) {
						while(tv.tag == ',') {
							boolean argumentRead = false;
							// Only tags from HEXL to STRINGL are taken as arguments; anything
							// else, such as an identifier, fails the term.
							if(readToken(data, i, tv) && tv.tag >= ValueTag.HEXL.getValue()
									&& tv.tag <= ValueTag.STRINGL.getValue()) {
								pushToken(tv);
								if(readToken(data, i, tv)) {
									argumentRead = true;
								}
							}
							if(!argumentRead) {
								fail = true;
								break;
							}
							argCount++;
						}
					}
				}
				if(!fail && tv.tag == ')') {
					if(readToken(data, i, tv)) {
						result = true;
					}
					// Pushing the count and then the name lets evaluateTokens find the count right
					// under the name and the arguments below it. For (PC, "24", "1") the tokens
					// are "24", "1", 2, PC.
					count.tag = ValueTag.INTL.getValue();
					count.value = argCount;
					pushToken(count);
					pushToken(name);
				}
			}
		}
		return result;
	}

	// Evaluates the postfix token list built by the parser.
	private boolean evaluateTokens() {
		ValueCopy[] stack = new ValueCopy[1024];
		for(int i=0; i<stack.length; i++) {
			stack[i] = new ValueCopy();
		}
		int top = 0;
		int argCount = 0;
		byte[][] args = null;
		boolean result = false;
		for(Object obj : tokens) {
			TypedValue token = (TypedValue)obj;
			if(token.tag == ValueTag.HEXL.getValue() || token.tag == ValueTag.STRINGL.getValue()
					|| token.tag == ValueTag.DATEL.getValue() || token.tag == ValueTag.FLOATL.getValue()) {
				if(top < 1024) {
					stack[top].tag = ValueTag.STRINGL.getValue();
					stack[top++].value = token.value;
				} else {
					LicenseException.fail(ErrorCode.NOT_LICENSED);
				}
			} else if(token.tag == ValueTag.INTL.getValue()) {
				if(top < 1024) {
					stack[top].tag = ValueTag.INTL.getValue();
					stack[top++].value = token.value;
				} else {
					LicenseException.fail(ErrorCode.NOT_LICENSED);
				}
			} else if(token.tag == '|' || token.tag == '&') {
				// Pops the right operand and writes the combined result over the left one, so the
				// depth drops by one.
				if(--top >= 1) {
					if(stack[top-1].tag == ValueTag.BOOLL.getValue() && stack[top].tag == ValueTag.BOOLL.getValue()) {
						if(token.tag == '|') {
							stack[top-1].value = (Boolean)stack[top-1].value || (Boolean)stack[top].value;
						} else {
							stack[top-1].value = (Boolean)stack[top-1].value && (Boolean)stack[top].value;
						}
					} else {
						LicenseException.fail(ErrorCode.NOT_LICENSED);
					}
				} else {
					LicenseException.fail(ErrorCode.NOT_LICENSED);
				}
			} else if(token.tag == ValueTag.IDENL.getValue() && stack[top-1].tag == ValueTag.INTL.getValue()) {
				if(--top >= 0) {
					argCount = ((Number)stack[top].value).intValue();
					args = new byte[argCount][];
				} else {
					LicenseException.fail(ErrorCode.NOT_LICENSED);
				}
				for(int j=0; j<argCount; j++) {
					if(top - argCount + j >= 0) {
						// Arguments are copied so the validators cannot change the shared token
						// buffers.
						args[j] = (byte[])((byte[])stack[top - argCount + j].value).clone();
					} else {
						LicenseException.fail(ErrorCode.NOT_LICENSED);
					}
				}
				top -= argCount;
				Validator validator = null;
				for(Object item : validators) {
					ValidatorEntry entry = (ValidatorEntry)item;
					if(bytesEqual(entry.bytes, 0, (byte[])token.value, 0)) {
						validator = entry.validator;
						break;
					}
				}
				if(validator != null) {
					// A validator that returns false has already called addError, so the
					// evaluation carries on and the failure is seen through valid.
					result = validator.verify(args);
				} else {
					// items without a validator are accepted only with the "IN_" prefix
					byte[] name = (byte[])token.value;
					byte[] prefix = toBytes("IN_");
					// Compares at most three leading bytes, the length of "IN_", so a name such as
					// "IN_x" is accepted without a validator.
					int length = Math.min(Math.min(name.length, prefix.length), 3);
					int k = 0;
					while(k < length && name[k] == prefix[k]) {
						k++;
					}
					if(k == length) {
						result = true;
					} else {
						LicenseException.fail(ErrorCode.NOT_LICENSED);
					}
				}
				stack[top].tag = ValueTag.BOOLL.getValue();
				stack[top].value = result;
				top++;
			}
		}
		if(top == 1) {
			result = (Boolean)stack[0].value;
		} else {
			LicenseException.fail(ErrorCode.NOT_LICENSED);
		}
		return result;
	}
	
	/**
	 * Every recorded error also makes the whole license invalid; plain messages.add is used for
	 * warnings that should not.
	 */
	final void addError(String msg){
		messages.add(msg);
		valid = false;
	}
	
	/**
	 * Uses only the identifier equal to productPrefix, and all of its values must be integers. A
	 * TreeSet sorts them, so negative values come first. With no value at or below zero, exactly
	 * the listed codes are enabled: {3, 7} gives features 3 and 7 and the list "3,7".
	 */
	private void parseFeatureSet() {
		TreeSet ints = new TreeSet();
		for(int i=0; i<identifiers.size(); i++) {
			DataBuffer2 identifier = (DataBuffer2)identifiers.get(i);
			if(bytesEqual(productPrefix, 0, identifier.bytes, 0)) {
				for(int j=0; j<identifier.entries.size(); j++) {
					String number = bytesToString(((byte[])identifier.entries.get(j))); 
					try {
						int k = Integer.parseInt(number);
						ints.add(k);
					} catch (NumberFormatException e) {
						addError("Licence contains non-numerical features.");
						return;
					}
				}
				Set features = ints;
				// With {-5, -2, 0}, every ProductCode is enabled and then 5 and 2 are removed.
				// featureList then lists the enabled codes rather than the raw values.
				if(ints.size() > 0 && ((Integer)ints.first()).intValue() <= 0) {
					// One must be zero.  Only the minus items can have negative numbers.
                    features = enabledFeatures;
					if(!ints.contains(0)) {
						addError("License contains negative features but no comprehensive one to "
									+ "\"subtract\" from.");
						return;
					}
					// It must be zero.  Insert all of the features and erase the minus list.
					for(ProductCode feature : ProductCode.values()) {
						enabledFeatures.add(feature.getCode());
					}
                    Iterator it = ints.iterator();
					while(it.hasNext()) {
						Integer item = (Integer)it.next();
						// The set is sorted, so the first value that is not negative ends the run
						// of values to subtract.
						if(item.intValue() >= 0) break;
						if(!enabledFeatures.remove(-item)) {
							messages.add(String.format("License contains negative feature, %d, that it"
										+ " does not recognize.", item));
						}
					}
				} else {
					enabledFeatures.addAll(ints);
				}
                final StringBuilder featureString = new StringBuilder();
                for(Object feature : features) {
                    featureString.append(feature).append(',');
                }
                featureString.deleteCharAt(featureString.length()-1);
                featureList = featureString.toString();
				break;
			}
		}
	}

    /**
     * Postfix tokens built by parseTerm and parseExpression, read by evaluateTokens.
     */
    private final ArrayList tokens = new ArrayList();
    /**
     * DataBuffer2 entries from parseFeatureGroups: one per distinct group name, each with its list
     * of value strings.
     */
    private final ArrayList identifiers = new ArrayList();
    /**
     * Pairs an item name with its check; evaluateTokens picks the first entry whose bytes equal
     * the item name. Entries that return true just accept the item.
     */
    private final ArrayList validators = new ArrayList();
	
	/**
	 * Registers the validators, parses and evaluates the key, and then applies the cross-item
	 * rules. If the key is invalid but not expired, it calls LicenseException.fail with every
	 * message. Any Throwable from parsing, such as reading past the end of a key with no zero
	 * byte, becomes an "Unexpected error" message. The parse state is always cleared at the end.
	 */
	public LicenseKey(String name,String encodedKey){
		validators.add(new ValidatorEntry("PC", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkProductCategory(values);
			}
		}));
		validators.add(new ValidatorEntry("LS", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("VE", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkVersion(values);
			}
		}));
		validators.add(new ValidatorEntry("RPd", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkExpiration(values);
			}
		}));
		validators.add(new ValidatorEntry("RPn", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("RPt", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("SK", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkSolutionKey(values);
			}
		}));
		validators.add(new ValidatorEntry("ENn", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("ENi", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkMacAddresses(values);
			}
		}));
		validators.add(new ValidatorEntry("ENd", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("ENu", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("EXN", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("ENw", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return true;
			}
		}));
		validators.add(new ValidatorEntry("IN_solution", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkSolutionName(values);
			}
		}));
		validators.add(new ValidatorEntry("OEM", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return checkPlatinum(values);
			}
		}));
		validators.add(new ValidatorEntry("IN_cert", new Validator() {
			@Override
			public boolean verify(byte[][] values) {
				return verifyChecksum(values);
			}
		}));
		
		this.productName = name;

		try {
			byte[] data = encodedKey.getBytes();
			boolean expression = false;
			boolean certification = false;
			final ObjectWrapper i = new ObjectWrapper(0);
			TypedValue tv = new TypedValue();
				// The header must be a quoted string followed by '.'. Its bytes fill headerBuffer,
				// whose zero-terminated length later fixes checksumOffset.
				if(readToken(data, i, tv) && tv.tag == ValueTag.STRINGL.getValue()) {
					System.arraycopy(tv.value, 0, headerBuffer, 0, headerBuffer.length);
					if(readToken(data, i, tv) && tv.tag == '.') {
						certification = true;
					}
				}
				if(certification) {
					int startLocation = ((Integer)i.value).intValue();
					ObjectWrapper decodeStart = new ObjectWrapper(null);
					if(!decodeKey(data, startLocation, decodeStart)){
						addError("Invalid key.");
					}else{
						byte[] decoded = (byte[])decodeStart.value;
						// The decoded text, with its trailing zero, overwrites the scrambled text
						// in data, so the group and expression tokens are read from the decoded
						// text at the same index.
						copyString(data, startLocation, decoded, 0);
						keyBytes = new byte[nullTerminatedLength(decoded, 0)];
						System.arraycopy(decoded, 0, keyBytes, 0, keyBytes.length);
						// The expression is parsed only when the feature groups end properly with
						// ']'.
						if(parseFeatureGroups(data, i)) expression = parseExpression(data, i);
					}
				}
				if(expression){
					try{
						evaluateTokens();
					}catch(LicenseException e){
						addError("Invalid license key.");
					}
					// Features are read only for a key that has stayed valid through evaluation.
					if(valid) parseFeatureSet();
				} else {
					valid = false;
				}
		} catch(Throwable e) {
			addError(String.format("Unexpected error: %s.", e.getMessage()));
		}
		if(checksumOffset < 0) {
			addError("No checksum.");
		}
		// At least one of the two must hold: nodeLocked is set whenever an "ENi" item was
		// evaluated, platinum only by an "OEM" item starting with '1'.
		if(!nodeLocked && !platinum) {
			addError("Neither node locked nor platinum.");
		}
		if(!valid) {
			StringBuilder sb = new StringBuilder();
			for(Object obj : messages){
				sb.append((String)obj).append('\n');
			}
			sb.deleteCharAt(sb.length()-1);
			if(!expired){
				LicenseException.fail(ErrorCode.NOT_LICENSED, sb.toString());
			}
		}
		// clean up buffers
		productName = null;
		keyBytes = null;
		checksumOffset = -1;
		tokens.clear();
		identifiers.clear();
		validators.clear();
	}

	/**
	 * Holds a copy of the header token's buffer; only its zero-terminated length is used, when
	 * locating the checksum.
	 */
	private final byte[] headerBuffer = new byte[50];

	private void pushToken(TypedValue item) {
		TypedValue value = item.clone();
		tokens.add(value);
	}

	/**
	 * Returns the index of the identifier with equal bytes, or appends a copy and returns the new
	 * index, which equals the old size.
	 */
	private int registerIdentifier(TypedValue item) {
		int i;
		int size = identifiers.size();
		for(i=0; i<size; i++) {
			DataBuffer2 db = (DataBuffer2)identifiers.get(i);
			if(bytesEqual(db.bytes, 0, (byte[])item.value, 0)) {
				break;
			}
		}
		if(i == size) {
			DataBuffer2 db = new DataBuffer2();
            db.entries = new ArrayList();
            db.entries.ensureCapacity(10);
			db.bytes = (byte[])((byte[])item.value).clone();
			identifiers.add(db);
		}
		return i;
	}

	private void addValue(TypedValue item, int idIndex) {
		DataBuffer2 db = (DataBuffer2)identifiers.get(idIndex);
		byte[] bytes = (byte[])((byte[])item.value).clone();
		db.entries.add(bytes);
	}

	private static final byte[] specialCharacters = "()[],|&{}!.".getBytes();

	/**
	 * Reads one token into token and returns false at the end of input or on a malformed token.
	 * Numbers, decimals like "1.5", dates like "05/03/2030", hex like "0x1F" and codes like
	 * "200M..." all get the STRINGL tag. Names get IDENL, quoted text gets STRINGL without its
	 * quotes, and the characters in specialCharacters use their own value as the tag. After
	 * reading one character too far, a branch steps i back so the next call reads that character
	 * again.
	 */
	private boolean readToken(byte[] buffer, ObjectWrapper i, TypedValue token) {
		short value;
		if((value = (short)(readByte(buffer, i) & 0xFF)) <= 0) {
			return false;
		}
		if(value == 0) {
			token.tag = ValueTag.ENDL.getValue();
			return false;
		}
		if(isDigit(value) || value == '-' || value == '+') {
			byte[] data = new byte[255];
			byte[] value1 = new byte[255];
			int j = 0;

			token.tag = ValueTag.STRINGL.getValue();
			data[j++] = (byte)value;
			value = readByte(buffer, i);
			while(value > 0 && isDigit(value) && j < 254) {
				data[j++] = (byte)value;
				value = readByte(buffer, i);
			}
			if(value == '.') {
				data[j++] = (byte)value;
				value = readByte(buffer, i);
				while(value > 0 && isDigit(value) && j < 254) {
					data[j++] = (byte)value;
					value = readByte(buffer, i);
				}
				if(value <= 0 || isDigit(value) || j >= 255) {
					token.value = value1;
					return false;
				}
				data[j] = 0;
				System.arraycopy(data, 0, value1, 0, j+1);
				token.value = value1;
				i.value = ((Integer)i.value).intValue() - 1;
				return true;
			} else if(value == '/' && j == 2) {
				data[j++] = (byte)value;
				value = readByte(buffer, i);
				if(value <= 0 || !isDigit(value)) {
                    token.value = value1;
                    return false;
                }
				data[j++] = (byte)value;
				value = readByte(buffer, i);
				if(value <= 0 || !isDigit(value)) {
					token.value = value1;
					return false;
				}
				data[j++] = (byte)value;
				value = readByte(buffer, i);
				if(value != '/') {
					token.value = value1;
					return false;
				}
				data[j++] = (byte)value;
				value = readByte(buffer, i);
				int ycount = 0;
				while(value > 0 && isDigit(value) && ycount < 4) {
					data[j++] = (byte)value;
					value = readByte(buffer, i);
					ycount++;
				}
				if(ycount != 4) {
					token.value = value1;
					return false;
				}
				data[j] = 0;
				System.arraycopy(data, 0, value1, 0, j+1);
				token.value = value1;
				i.value = ((Integer)i.value).intValue() - 1;
				return true;
			} else if(value == 'x') {
				data[j++] = (byte)value;
				value = readByte(buffer, i);
				while(value > 0 && (isDigit(value) || (value >= 'a' && value <= 'f')
						|| (value >= 'A' && value <= 'F')) && j < 254) {
					data[j++] = (byte)value;
					value = readByte(buffer, i);
				}
				if(j >= 255) {
					token.value = value1;
					return false;
				}
				data[j] = 0;
				System.arraycopy(data, 0, value1, 0, j+1);
				token.value = value1;
				i.value = ((Integer)i.value).intValue() - 1;
				return true;
			} else if(value == 'M' || value == 'H') {
				do {
					data[j++] = (byte)value;
					value = readByte(buffer, i);
				} while(value > 0 && isDigit(value) && j < 254);
				if(j >= 255) {
					token.value = value1;
					return false;
				}
				data[j] = 0;
				System.arraycopy(data, 0, value1, 0, j+1);
				token.value = value1;
				i.value = ((Integer)i.value).intValue() - 1;
				return true;
			} else if(value > 0 && !isDigit(value) && j < 255) {
				data[j] = 0;
				System.arraycopy(data, 0, value1, 0, j+1);
				token.value = value1;
				i.value = ((Integer)i.value).intValue() - 1;
				return true;
			} else {
				token.value = value1;
				return false;
			}
		}
		if(isLetter(value)) {
			byte[] data = new byte[255];
			int j = 0;

			token.tag = ValueTag.IDENL.getValue();

			data[j++] = (byte)value;
			value = readByte(buffer, i);
			if(value <= 0) {
				return false;
			}
			while(value > 0 && (isDigit(value) || isLetter(value) || value == '_') && j < 255) {
				data[j++] = (byte)value;
				value = readByte(buffer, i);
			}
			if(value > 0 && j < 255 && !isDigit(value) && !isLetter(value)) {
				data[j++] = 0;
				token.value = data;
				i.value = ((Integer)i.value).intValue() - 1;
				return true;
			}
			token.value = data;
			return false;
		}
		if(value == '"') {
			int j = 0;
			final byte[] data;

			value = readByte(buffer, i);
			token.tag = ValueTag.STRINGL.getValue();

			data = new byte[255];
			while(value!=0 && value != '"' && j < 254) {
				data[j++] = (byte)value;
				value = readByte(buffer, i);
			}
			if(value == '"') {
				data[j] = 0;
				token.value = data;
				return true;
			}
			token.value = data;
			return false;
		}
		{
			boolean found = false;
			final int length = specialCharacters.length;
			final short svalue = value;
			for(int i1=0; i1<length; i1++){
				if(specialCharacters[i1]==svalue){
					found = true;
					break;
				}
			}
			
			if(found){
				token.tag = value;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the byte at i as 0 to 255, and moves i forward unless that byte is zero, so repeated
	 * reads at a terminator keep returning 0.
	 */
	@SuppressWarnings("boxing")
	private static short readByte(byte[] buffer, ObjectWrapper i) {
		byte value = buffer[((Integer)i.value).intValue()];
		if(value != 0) {
			i.value = ((Integer)i.value).intValue() + 1;
		}
		return (short)(value & 0xFF);
	}

	private static boolean isDigit(short value) {
		return value >= '0' && value <= '9';
	}

	private static boolean isLetter(short value) {
		return (value >= 'a' && value <= 'z') || (value >= 'A' && value <= 'Z');
	}

	/**
	 * Copies up to and including the first zero byte, or until either array ends.
	 */
	private static void copyString(byte[] dest, int dest_index, byte[] srce, int srce_index) {
		int l = Math.min(srce.length - srce_index, dest.length - dest_index);
		int i = srce_index;
		int j = dest_index;
		int k = 0;
		while(k < l) {
			dest[j] = srce[i];
			if(dest[j] == 0) return;
			k++;
			i++;
			j++;
		}
	}

	/**
	 * Equal zero-terminated lengths are required first; the bytes are then compared from the given
	 * indices over the length of the shorter array.
	 */
	private static boolean bytesEqual(byte[] left, int left_index, byte[] right, int right_index) {
		if(nullTerminatedLength(left, 0) != nullTerminatedLength(right, 0)) {
			return false;
		}
		int l = Math.min(left.length, right.length);
		int i = left_index;
		int j = right_index;
		int k = 0;
		while(k < l) {
			if(left[i] != right[j]) break;
			k++;
			i++;
			j++;
		}
		if(k == l) return true;
		return false;
	}

	private static int nullTerminatedLength(byte[] buffer, int startIndex) {
		int length = buffer.length;
		int count = 0;
		int j = startIndex;
		while(j < length && buffer[j] != 0) {
			j++;
			count++;
		}
		return count;
	}

	private static String bytesToString(byte[] buffer) {
		String result = "";
		int j = 0;
		while(j < buffer.length && buffer[j] != 0) {
			result += (char)buffer[j];
			j++;
		}

		return result;
	}

	private static int lastNonZeroIndex(byte[] buffer) {
		for(int i=buffer.length-1; i>=0; i--) {
			if(buffer[i] != 0) return i;
		}
		return -1;
	}

	/**
	 * Walks every interface and sub-interface with an explicit stack and skips loopback and
	 * anything not six bytes long. Each address is formatted like "0A-1B-2C-3D-4E-5F" with
	 * uppercase hex. On SocketException it logs and returns the addresses gathered so far.
	 */
	static Set getMacAddresses() {
		Set set = new HashSet();
		LinkedList stack = new LinkedList();
		try {
			Enumeration<NetworkInterface> nic_enum = NetworkInterface.getNetworkInterfaces();
			if(nic_enum == null) return set;
			stack.addAll(Collections.list(nic_enum));
			while(!stack.isEmpty()) {
				NetworkInterface nic = (NetworkInterface)stack.pop();
				Enumeration<NetworkInterface> sub_enum = nic.getSubInterfaces();
				if(sub_enum != null) {
					stack.addAll(Collections.list(sub_enum));
				}
				if(nic.isLoopback()) continue;
				byte[] mac = nic.getHardwareAddress();
				if(mac == null || mac.length != 6) continue;
				StringBuilder mac_text = new StringBuilder();
				for(int i=0; i<mac.length; i++) {
					mac_text.append(String.format("%02X", mac[i]));
					if(i != mac.length-1) { 
						mac_text.append("-");
					}
				}
				set.add(mac_text.toString());
			}
		} catch (SocketException e) {
			Logger.logWarnException("log error here", e);
		}
		return set;
	}
	

	// Descrambles the key text that follows the header into ret.value.
	private static boolean decodeKey(byte[] licenseKey, int startIndex, ObjectWrapper ret) {
		final byte[] password = toBytes("QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm1209356478");
		final int classN = nullTerminatedLength(licenseKey, startIndex);
		final int opcode = (classN / 2) - 1;
		final byte[] velue = new byte[4];
		final byte[] credit = new byte[classN + classN + classN];
		final byte[] rand = new byte[classN + classN + classN];
		final byte[] ValueS = new byte[classN + 1];
		ValueS[0] = 0;
		copyString(ValueS, 0, licenseKey, startIndex);
		int len_Value = nullTerminatedLength(ValueS, 0);
		velue[0] = ValueS[0];
		velue[1] = ValueS[opcode];
		velue[2] = ValueS[len_Value-4];
		ValueS[0] = ValueS[len_Value-3];
		ValueS[opcode] = ValueS[len_Value-2];
		ValueS[len_Value-4] = ValueS[len_Value-1];
		final int key = "QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm1209356478".indexOf((char)velue[0]) * 100 +
				"QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm1209356478".indexOf((char)velue[1]) * 10 +
				"QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm1209356478".indexOf((char)velue[2]);
		final int keySquared = key * key;
		final int keyCubed = keySquared * key;
		final byte[] rnd_info1 = password;
		int len_password = rnd_info1.length;
		final byte[] Value_a = new byte[16];
		final byte[] Value_b = new byte[16];
		final byte[] Value = new byte[32];
		final byte[] ps2 = new byte[len_password + 1];
		int x = 0;
		for(int i2=0,len=nullTerminatedLength(rnd_info1, 0); i2<len; i2++){
			x += rnd_info1[i2] & 0xFF;
		}
		int m = x;
		int n = key ^ m;
		int p = key & m;
		int q = key | m;
		copyString(ps2, 0, password, 0);
		int s = 32;
		int[] indices = {0};
		// Derives two 16-character tables from the alphabet, choosing without replacement: each
		// pick is moved out by putting the last remaining character in its place.
		generateSequence(n, p, q, s, Value);
		for(int i=0; i<16; i++) {
			indices[0] = (Value[i] & 0xFF) % len_password;
			Value_a[i] = ps2[indices[0]];
			len_password--;
			ps2[indices[0]] = ps2[len_password]; // remove the picked character from the pool
			indices[0] = (Value[i + 16] & 0xFF) % len_password;
			Value_b[i] = ps2[indices[0]];
			len_password--;
			ps2[indices[0]] = ps2[len_password];
		}
		final int alen = Value_a.length;
		final int blen = Value_b.length;
		int j;
		Arrays.fill(credit, 0, credit.length, (byte)0);
		int outIndex = 0;
		int inIndex = 0;
		for(int g = 0; g < opcode; g++) {
			for(j = 0; j < alen;j++){
				// The first character's position in the first table gives the low four bits, and
				// the second character's position in the second table gives the high four bits:
				// positions 5 and 3 give 0x35.
				if(Value_a[j] == ValueS[inIndex]) {
					credit[outIndex] = (byte)j;
					break;
				}
			}
			for(j = 0; j < blen; j++){			
				if(Value_b[j] == ValueS[inIndex + 1]) {
					credit[outIndex] = (byte)((credit[outIndex] & 0xFF) | (j << 4));
					break;
				}
			}
			outIndex++;
			inIndex += 2;
		}
		// The result is XORed with a stream seeded by the key, its square and its cube.
		generateSequence(key, keySquared, keyCubed, opcode, rand);
		ret.value = new byte[opcode+1];
		for(int _i=0; _i<opcode; _i++) {
			((byte[])ret.value)[_i] = (byte)((credit[_i] & 0xFF) ^
					(rand[_i] & 0xFF));
			if(((byte[])ret.value)[_i] < 0 || (((byte[])ret.value)[_i] & 0xFF) > 127) {
				return false;
			}
		}
		((byte[])ret.value)[opcode] = 0;
		return true;
	}

	/**
	 * Each step computes rand = (mult * rand + seed) % 65535, masks it to 16 bits and stores the
	 * low byte. With mult 2, add 3 and seed 1, it stores 7 and then 15. Overflow wraps, and the
	 * mask keeps a negative remainder non-negative.
	 */
	private static void generateSequence(int mult, int add, int seed, int count, byte[] dest) {
		int rand = add & 0xFFFF;
		for(int i=0; i<count; i++) {
			rand = (mult * rand + seed) % 65535;
			rand &= 0xFFFF;
			dest[i] = (byte)(rand % 256);
		}
	}

}
