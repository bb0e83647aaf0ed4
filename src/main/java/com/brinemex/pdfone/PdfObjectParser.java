/*
 * Turns PDF object text into PdfObject trees using one large regular expression whose capture
 * groups tell which kind of object starts at a position. readInlineImage decodes bytes into
 * characters and calls parseObject, which recurses for array elements and dictionary keys and
 * values. End markers come back as ParserToken codes 1 (array end), 2 (dictionary end) and 3
 * (stream data start), which the enclosing loop consumes. The matcher and offset fields are shared
 * across the recursion and tell each loop where the next object begins.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.decoder.huffman.HuffmanTable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PdfObjectParser
{
	String spacer = "";
	String delimiterRegex = PdfTextState.decodeString("") + spacer + HuffmanTable.g("");
	String endKeyword = "";
	String optionalGroup = "";
	
	Pattern objectPattern;
	
	Pattern keywordPattern;

	Pattern streamEndPattern;
	
	Pattern hexStringPattern;

	/**
	 * Reassigned by every parseObject call, so once a recursive call returns, matcher.end() is the
	 * end of the last token that call matched; the enclosing loops rely on this to advance.
	 */
	Matcher matcher;
	/**
	 * Extra characters to skip past a string body, set by parseString to its length minus one and
	 * cleared by the next successful match; for "(ab)" with '(' at 10 and the match ending at 11,
	 * offset becomes 3 and parsing resumes at 11 + 3 = 14.
	 */
	int offset;
	
	/**
	 * Returns the object found at or after index, or a ParserToken for an end marker; throws
	 * PdfBadFileException when nothing matches from index.
	 */
	private PdfObject parseObject(ByteBuffer bb, CharBuffer cb, int index)
		throws IOException, PdfException
	{
		matcher = objectPattern.matcher(cb);
		PdfObject result = null;
		
		if (matcher.find(index)) {
			if (this.offset > 0) {
				this.offset = 0;
			}
			if (matcher.group(1) != null) {
				boolean done = false;
				ArrayList list = new ArrayList();
				
				// Collects elements until the array-end token; any other token makes the file bad.
				while (!done) {
					result = this.parseObject(bb, cb, matcher.end() + this.offset); 
				
					if (result == null) {
						throw (new PdfException(PdfMessages.getString(PdfTextState.decodeString(""))));
					}
					if (result instanceof ParserToken) {
						if (((ParserToken)result).code == 1) {//ArrayEnd
							result = new PdfArray(list);
						}
						else {
							throw (
								new PdfBadFileException(
									PdfMessages.getString(HuffmanTable.g("")))
							);
						}
						done = true;					
					}
					else {       // !(token)
						list.add(result);
					}
				}
			}
			else if (matcher.group(2) != null) {
				result = new ParserToken(this, 1);// ArrayEnd
			}
			else if (matcher.group(3) != null) {
				if (matcher.group(4) != null) {
					result = PdfBoolean.TRUE;
				}
				else if (matcher.group(5) != null) {
					result = PdfBoolean.FALSE;
				}
			}
			else if (matcher.group(6) != null) {
				// Alternates keys and values until the dictionary-end token, or stops at the
				// stream-start token with a PdfStream wrapping the dictionary read so far.
				boolean done = false;
				boolean stream = false;
				Map map = new HashMap();
				
				while (!(done || stream)) {
					result = this.parseObject(bb, cb, matcher.end() + this.offset); 
					
					if (result == null) {
						throw (new PdfException(PdfMessages.getString(PdfTextState.decodeString(""))));
					}
					if (result instanceof ParserToken) {
						if (((ParserToken)result).code == 2) {//DictEnd
							result = new PdfDict(map);
							done = true;
						}
						else if (((ParserToken)result).code == 3) {//DataStart
							stream = true;
							// matcher here belongs to the recursive call that returned the token,
							// so group 25 ends at the stream keyword; tabs, then at most one CR
							// and one LF, are skipped before the data.
							int streamStart = matcher.end(25);
							PdfByteOutputStream ostream = new PdfByteOutputStream();

							while (cb.get(streamStart) == '\t') {
								streamStart++;
							}
							if (cb.get(streamStart) == '\r') {
								streamStart++;
							}
							if (cb.get(streamStart) == '\n') {
								streamStart++;
							}
							
							Matcher streamMatcher = streamEndPattern.matcher(cb); 
							if (!streamMatcher.find(streamStart)) {

								throw (new PdfException(
									PdfMessages.getString(HuffmanTable.g("")
										)));
							}

							// Example: data starting at 100 with the end match's group 1 at 130
							// copies 30 characters into the buffer.
							int charsRead = streamMatcher.start(1) - streamStart;
							
							int i = streamStart;
							while (i < streamStart + charsRead) {
								ostream.write(cb.get(i++));
							}
							
							ByteBuffer obb = ByteBuffer.wrap(ostream.getBuffer());
							// The limit trims the wrapped buffer to the bytes written, so the
							// slice holds only the stream data.
							obb.limit(ostream.size());

							PdfStream str = new PdfStream(new PdfDict(map), obb.slice());
							// Decode parameters come from the first of the two keys that is
							// present.
							if (map.containsKey(new PdfName(PdfTextState.decodeString("")))) {
								str.decodeParms = 
									(PdfObject)map.get(new PdfName(HuffmanTable.g("")));
							} else if (map.containsKey(new PdfName(""))) {
								PdfObject tmpObj = (PdfObject)map.get(new PdfName(""));
								str.decodeParms = tmpObj;
							}
							result = str;
						}
					}
					else if (!(result instanceof PdfName)) {
						// A value that is neither a name nor a token is dropped, and the next pass
						// resumes after it.
						continue;
					}
					// any other entry is taken as a key followed by its value
					if (!(done || stream)) {
						// Starts after the key's match; a string value's offset is applied on the
						// next pass.
						PdfObject resultV = this.parseObject(bb, cb, matcher.end()); 
						if (resultV == null) {
							throw (new PdfException(PdfMessages.getString(PdfTextState.decodeString(""))));
						}
						map.put(result, resultV);
					}
				}
			}
			else if (matcher.group(7) != null) {
				// parseString starts at the character just before the match end, which it expects
				// to be '<' or '('.
				result = this.parseString(cb, matcher.end() - 1);
			}
			else if (matcher.group(13) != null) {
				int objId = 0;
				int genNo = 0;
				
				try {
					objId = Integer.parseInt(matcher.group(14).trim());
					genNo = Integer.parseInt(matcher.group(15).trim());						
				}
				catch (NumberFormatException nfe) {
					throw (
							new PdfBadFileException(
								PdfMessages.getString(HuffmanTable.g("")))
					);
				}
				PdfIndirectReference indRef = new PdfIndirectReference(objId, genNo); 
				// Keeps the object number read from the file alongside the reference.
				indRef.originalObjNo = objId;
				result = indRef;
			}
			else if (matcher.group(17) != null) {
				String num = matcher.group(17);
				
				try {
					// When group 16 equals a fixed text, a fixed prefix is placed before the
					// digits before parsing.
					if ((matcher.group(16) != null) &&
						matcher.group(16).compareTo(PdfTextState.decodeString("")) == 0) {

						result = new PdfFloat(Float.parseFloat(HuffmanTable.g("") + num.trim()));
					}
					else {
						result = new PdfFloat(Float.parseFloat(num.trim()));
					}
				}
				catch (NumberFormatException nfe) {
					// an invalid value inside a comment is replaced by 1.0
					if (isInComment(cb, index)) {
						result = new PdfFloat(1.0f);
					} else {
						throw (new PdfBadFileException(
								PdfMessages.getString(PdfTextState.decodeString(""))));
					}
				}
			}
			else if (matcher.group(21) != null) {
				String num = matcher.group(21);

				try {
					if ((matcher.group(20) != null) &&
						matcher.group(20).compareTo(HuffmanTable.g("")) == 0) {

						result = new PdfInteger(Integer.parseInt(PdfTextState.decodeString("") + num.trim()));
					}
					else {
						result = new PdfInteger(Integer.parseInt(num.trim()));
					}
				}
				catch (NumberFormatException nfe) {
					// Values too large for int fall back to long: 3000000000 exceeds 2147483647
					// and becomes a PdfLong.
					try {
						result = new PdfLong(Long.parseLong(num.trim()));
					}
					catch (NumberFormatException nfel) {
                        // an invalid value inside a comment is replaced by 1
                        if (isInComment(cb, index)) {
                            result = new PdfInteger(1);
                        } else {
                            throw (new PdfBadFileException(
                                    PdfMessages.getString(HuffmanTable.g(""))));
                        }
					}
				}
			}
			else if (matcher.group(23) != null) {
				String name = matcher.group(23);
				result = new PdfName(PdfName.parse(name.trim()));
			}
			else if (matcher.group(24) != null) {
				// Group 25 set means stream data follows the dictionary end, so the dictionary
				// loop builds a stream.
				if (matcher.group(25) != null) {
					result = new ParserToken(this, 3);//DataStart
				} else {
					result = new ParserToken(this, 2); // DictEnd
				}
			}
			else if (matcher.group(28) != null) {
				result = new PdfNull();
			}
			return result;
		}
		else {
			throw new PdfBadFileException(PdfMessages.getString(PdfTextState.decodeString(""))); 
		}						
	}
	
	// scans back to the start of the line looking for a '%' comment marker
	private synchronized boolean isInComment(CharBuffer cb, int index) {
		
		int isCommentString = index;
		char cBufChar;
		while (isCommentString >=0) {
			cBufChar = cb.charAt(isCommentString);
			if (cBufChar == '\r' || cBufChar == '\n' )
				break;
			// Reaching index 0 with no line break and no '%' gives false.
			if (cBufChar == '%')
				return true;
			isCommentString--;
		}
		return false;
	}
	
	public PdfObjectParser()
	{
		// Group numbers tested in parseObject: 1 array start, 2 array end, 3-5 booleans, 6
		// dictionary start, 7 strings, 13-15 references, 16-17 reals, 20-21 integers, 23 names,
		// 24-25 dictionary end and stream start, 28 null; matching ignores case.
		objectPattern = Pattern.compile(
			delimiterRegex + PdfTextState.decodeString("") + '['
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + ']' + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + ""
			+ HuffmanTable.g("") + "" + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + ""
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + PdfTextState.decodeString("")
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + delimiterRegex
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("")
			+ delimiterRegex + HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("")
			+ delimiterRegex + HuffmanTable.g("")
			+ PdfTextState.decodeString("")
			+ delimiterRegex + HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + ""
			+ HuffmanTable.g("") + delimiterRegex + PdfTextState.decodeString("") + optionalGroup
			+ HuffmanTable.g("") + PdfTextState.decodeString("") + HuffmanTable.g("")
			+ delimiterRegex + PdfTextState.decodeString("") + "" + HuffmanTable.g("") + delimiterRegex,
				Pattern.CASE_INSENSITIVE
		);
		
		// Used only from a '<' in parseString, where group 3 ends the hex string; unlike the other
		// patterns it is case-sensitive.
		hexStringPattern = Pattern.compile(
			PdfTextState.decodeString("") + delimiterRegex
		);
		
		keywordPattern = Pattern.compile(
			delimiterRegex + HuffmanTable.g(""),
				Pattern.CASE_INSENSITIVE
		);
		
		// Searched from the first data byte; the start of group 1 marks where the stream data
		// ends.
		streamEndPattern = Pattern.compile(
			PdfTextState.decodeString("")
			+ endKeyword
			+ delimiterRegex + HuffmanTable.g(""),
				Pattern.CASE_INSENSITIVE
		);
	}

	/**
	 * Cuts the raw string, delimiters included, starting at index, passes it to PdfString.parse,
	 * and sets offset so the caller skips the body.
	 */
	private PdfString parseString(CharBuffer cb, int index) throws IOException, PdfException
	{
		CharBuffer sb = null;
		char sType = cb.get(index);

		if (sType == '<') {
			Matcher matcher = hexStringPattern.matcher(cb);
			
			if (matcher.find(index) && matcher.group(3) != null) {
				sb = CharBuffer.wrap(cb.subSequence(index, matcher.end(3)));
				this.offset = sb.length() - 1;
			}
			else {
				throw (
					new PdfBadFileException(
						PdfMessages.getString(PdfTextState.decodeString(""))));
			}
		} else if (sType == '(') {
			// Depth of unbalanced parentheses; the loop ends on the ')' that brings it back to
			// zero.
			int count = 1;  
			int i = index + 1;
			char b;
			
			try {	
				do {
					b = cb.get(i);
					
					// An escaped backslash or parenthesis is stepped over so it does not change
					// the depth.
					if (b == '\\') {	
						if ((cb.get(i + 1) == '\\') 
								|| (cb.get(i + 1) == '(') 
								|| (cb.get(i + 1) == ')')) {	
							i++;	
						}
					}
					else if (b == '(') {
						count++;
					} else if (b == ')') { 
						count--;
					}	
					i++;	
				} while (count > 0);	
				sb = CharBuffer.wrap(cb.subSequence(index, i));
				this.offset = sb.length() - 1;	
			} catch (IndexOutOfBoundsException e) {
				throw (new PdfBadFileException(PdfMessages.getString(HuffmanTable.g(""))));
			}
		}
		return (PdfString)new PdfString().parse(sb);
	}

	public PdfObject readInlineImage(byte[] imageData) throws IOException, PdfException 
	{	
		if(imageData == null) return null;
		
		ByteBuffer bb = ByteBuffer.wrap(imageData);
		// The patterns work on characters, so the bytes are first decoded with a fixed charset.
		Charset cs = Charset.forName(HuffmanTable.g(""));
		CharBuffer cb = cs.decode(bb);
		// Parsing starts at character 2 of the decoded data.
		return this.parseObject(bb, cb, 2);
	}
}
