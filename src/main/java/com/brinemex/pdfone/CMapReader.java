/*
 * Parses text mapping streams into caller-supplied HashMaps that map integer codes to either an
 * Integer or an int[] of values. parseBuffer and parseBufferSimple turn a ByteBuffer into a byte
 * stream for parseStream, which reads line by line. When a block header line is found, parseStream
 * reads the number of entries that header announces and passes each one, after cleanup by
 * normalizeEntry, to parseCodeMapping or parseRangeMapping. A header with three tokens names a
 * classpath resource, which parseResource opens and feeds back into parseStream, so references can
 * nest. Any failure surfaces as a PdfException.
 */
package com.brinemex.pdfone;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

class CMapReader {
    public CMapReader() {
    }

    /**
     * Builds one uppercase hex group per character. A 1-digit result gets one decoded prefix and a
     * 3-digit result gets one pad piece, since the loop runs 4 - 3 = 1 time; 2- and 4-digit
     * results are kept as they are. For example, char code 0x41 gives "41" unchanged.
     */
    protected String convertCIDStringToHex(String cidString) {
        StringBuffer hexBuffer = new StringBuffer();

        for(int index = 0; index < cidString.length(); ++index) {
            String hex = Integer.toHexString(cidString.charAt(index));
            if (hex.length() != 2 && hex.length() != 4) {
                if (hex.length() < 2) {
                    hex = PdfPageElement.decodeString("") + hex;
                } else if (hex.length() < 4) {
                    int hexLength = hex.length();
                    String padding = "";

                    for(int padIndex = 0; padIndex < 4 - hexLength; ++padIndex) {
                        padding = padding + MouseActivityEvent.xorDecode("");
                    }

                    hex = padding + hex;
                }
            }

            hexBuffer.append(hex.toUpperCase());
        }

        return hexBuffer.toString();
    }

    /**
     * Uses the same padding rules as convertCIDStringToHex, but for an int. Hex strings of five or
     * more digits fall through both branches and are returned unpadded.
     */
    protected static String getHexNum(int number) {
        String hex = Integer.toHexString(number);
        if (hex.length() != 2 && hex.length() != 4) {
            if (hex.length() < 2) {
                hex = PdfPageElement.decodeString("") + hex;
            } else if (hex.length() < 4) {
                int hexLength = hex.length();
                String padding = "";

                for(int padIndex = 0; padIndex < 4 - hexLength; ++padIndex) {
                    padding = padding + MouseActivityEvent.xorDecode("");
                }

                hex = padding + hex;
            }
        }

        return hex.toUpperCase();
    }

    /**
     * Entries whose source code is at most two hex digits go to singleByteMappings only when
     * splitSingleByte is true; all other entries go to mappings.
     */
    synchronized void parseBuffer(ByteBuffer buffer, HashMap mappings, HashMap singleByteMappings, boolean splitSingleByte) throws PdfException {
        Object data = null;
        // A writable array-backed buffer hands over its whole backing array, whatever its position
        // or limit. Otherwise all capacity bytes are copied with absolute get, which leaves the
        // buffer's position unchanged.
        if (buffer.hasArray() && !buffer.isReadOnly()) {
            data = buffer.array();
        } else {
            byte[] copy = new byte[buffer.capacity()];

            for(int index = 0; index < buffer.capacity(); ++index) {
                copy[index] = buffer.get(index);
            }

            data = copy;
        }

        this.parseStream(new ByteArrayInputStream((byte[])data), mappings, singleByteMappings, splitSingleByte);
    }

    /**
     * Expects at least two tokens: a source code, then a destination value. Any parse or tokenizer
     * failure is rethrown as a PdfException with a fixed message.
     */
    private void parseCodeMapping(String entry, HashMap mappings, HashMap singleByteMappings, boolean splitSingleByte) throws PdfException {
        try {
            boolean singleByte = false;
            StringTokenizer tokenizer = new StringTokenizer(entry);
            String token = tokenizer.nextToken();
            int code;
            // A wrapped token loses its first and last characters and is read as hex; an unwrapped
            // token is read as decimal. Wrapped text of at most two digits marks the entry
            // single-byte, so inner text "0041" gives code 65, which is not single-byte.
            if (token.startsWith(PdfPageElement.decodeString(""))) {
                token = token.substring(1, token.length() - 1);
                if (token.trim().length() <= 2) {
                    singleByte = true;
                }

                code = Integer.parseInt(token, 16);
            } else {
                code = Integer.parseInt(token);
            }

            token = tokenizer.nextToken();
            if (token.startsWith(MouseActivityEvent.xorDecode(""))) {
                token = token.substring(1, token.length() - 1);
                // Destinations longer than four hex digits become an int[] of 4-digit groups, so
                // an 8-digit value gives two ints. Shorter ones become a single Integer.
                if (token.length() > 4) {
                    ArrayList chunks = this.splitHexChunks(token);
                    int[] values = new int[chunks.size()];

                    for(int index = 0; index < chunks.size(); ++index) {
                        String chunk = (String)chunks.get(index);
                        values[index] = Integer.parseInt(chunk, 16);
                    }

                    if (splitSingleByte && singleByte) {
                        singleByteMappings.put(new Integer(code), values);
                    } else {
                        mappings.put(new Integer(code), values);
                    }
                } else {
                    int value = Integer.parseInt(token, 16);
                    if (splitSingleByte && singleByte) {
                        singleByteMappings.put(new Integer(code), new Integer(value));
                    } else {
                        mappings.put(new Integer(code), new Integer(value));
                    }
                }
            } else {
                int value = Integer.parseInt(token);
                if (splitSingleByte && singleByte) {
                    singleByteMappings.put(new Integer(code), new Integer(value));
                } else {
                    mappings.put(new Integer(code), new Integer(value));
                }
            }

        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(PdfPageElement.decodeString("")));
        }
    }

    /**
     * Expects a start code, an end code and a destination. If either bound is written with at most
     * two hex digits, the whole range is treated as single-byte.
     */
    private void parseRangeMapping(String entry, HashMap mappings, HashMap singleByteMappings, boolean splitSingleByte) throws PdfException {
        try {
            boolean singleByte = false;
            StringTokenizer tokenizer = new StringTokenizer(entry);
            String token = tokenizer.nextToken();
            int start;
            if (token.startsWith(MouseActivityEvent.xorDecode(""))) {
                token = token.substring(1, token.length() - 1);
                if (token.trim().length() <= 2) {
                    singleByte = true;
                }

                start = Integer.parseInt(token, 16);
            } else {
                start = Integer.parseInt(token);
            }

            token = tokenizer.nextToken();
            int end;
            if (token.startsWith(PdfPageElement.decodeString(""))) {
                token = token.substring(1, token.length() - 1);
                if (token.trim().length() <= 2) {
                    singleByte = true;
                }

                end = Integer.parseInt(token, 16);
            } else {
                end = Integer.parseInt(token);
            }

            token = tokenizer.nextToken();
            String valueToken = null;
            ArrayList values = null;
            if (token.startsWith("")) {
                // A list of destination values, one per code in the range
                token = tokenizer.nextToken();
                values = new ArrayList();

                while(!token.startsWith("")) {
                    if (token.startsWith(MouseActivityEvent.xorDecode(""))) {
                        String hex = token.substring(1, token.length() - 1);
                        if (hex.length() > 4) {
                            ArrayList chunks = this.splitHexChunks(hex);
                            int[] codes = new int[chunks.size()];

                            for(int index = 0; index < chunks.size(); ++index) {
                                String chunk = (String)chunks.get(index);
                                codes[index] = Integer.parseInt(chunk, 16);
                            }

                            values.add(codes);
                        } else {
                            values.add(new Integer(Integer.parseInt(hex, 16)));
                        }
                    } else {
                        values.add(new Integer(Integer.parseInt(token)));
                    }

                    token = tokenizer.nextToken();
                }
            } else {
                valueToken = token;
            }

            // Single base value: each code from start to end inclusive gets value, value+1 and so
            // on. For example, start 0x20, end 0x22 and value 5 map 0x20→5, 0x21→6 and 0x22→7.
            if (values == null) {
                int value;
                if (valueToken.startsWith(PdfPageElement.decodeString(""))) {
                    valueToken = valueToken.substring(1, valueToken.length() - 1);
                    value = Integer.parseInt(valueToken, 16);
                } else {
                    value = Integer.parseInt(valueToken);
                }

                if (start == end) {
                    if (splitSingleByte && singleByte) {
                        singleByteMappings.put(new Integer(start), new Integer(value));
                    } else {
                        mappings.put(new Integer(start), new Integer(value));
                    }
                } else if (splitSingleByte && singleByte) {
                    for(int code = start; code <= end; ++code) {
                        singleByteMappings.put(new Integer(code), new Integer(value++));
                    }
                } else {
                    for(int code = start; code <= end; ++code) {
                        mappings.put(new Integer(code), new Integer(value++));
                    }
                }
            } else {
                // List form: codes are assigned from start upward, one per list element. The
                // number of entries stored equals the list size, and end is not consulted. The
                // loop header advances code while the body advances index.
                int code;
                if (splitSingleByte && singleByte) {
                    code = start;

                    for(int index = 0; index < values.size(); ++code) {
                        singleByteMappings.put(new Integer(code), values.get(index++));
                    }
                } else {
                    code = start;

                    for(int index = 0; index < values.size(); ++code) {
                        mappings.put(new Integer(code), values.get(index++));
                    }
                }
            }

        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(MouseActivityEvent.xorDecode("")));
        }
    }

    /**
     * Rewrites one entry line so StringTokenizer can split adjacent values. The tokenCount
     * argument is not read.
     */
    private String normalizeEntry(String entry, int tokenCount) {
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        int position = entry.indexOf(60);

        // Inserts a decoded string before each character code 60 found past index 0. Text before
        // the first occurrence is copied as it is.
        while(position != -1) {
            if (position != 0) {
                buffer.append(entry.substring(start, position));
                buffer.append(PdfPageElement.decodeString(""));
                start = position;
            }

            position = entry.indexOf(60, position + 1);
        }

        buffer.append(entry.substring(start));
        entry = buffer.toString();
        // delete clamps its end to the current length, so passing capacity simply empties the
        // buffer for reuse.
        buffer.delete(0, buffer.capacity());
        entry = entry.replaceAll(MouseActivityEvent.xorDecode(""), PdfPageElement.decodeString(""));
        entry = entry.replaceAll(MouseActivityEvent.xorDecode(""), PdfPageElement.decodeString(""));
        start = 0;
        position = entry.indexOf(62);

        // Appends a decoded string after each character code 62, except when that character ends
        // the line. Text after the last occurrence is appended once the loop finishes.
        while(position != -1) {
            if (position == entry.length() - 1) {
                buffer.append(entry.substring(start));
                start = position + 1;
                break;
            }

            buffer.append(entry.substring(start, position + 1));
            buffer.append(MouseActivityEvent.xorDecode(""));
            start = position + 1;
            position = entry.indexOf(62, position + 1);
        }

        if (start < entry.length()) {
            buffer.append(entry.substring(start));
        }

        return buffer.toString();
    }

    /**
     * A null stream is ignored. Lines outside recognised blocks are skipped, and each block
     * header's first token must be a decimal entry count.
     */
    synchronized void parseStream(InputStream input, HashMap mappings, HashMap singleByteMappings, boolean splitSingleByte) throws PdfException {
        if (input != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));

            try {
                String line = reader.readLine();

                while(true) {
                    while(line != null) {
                        String entryLine;
                        if (line.startsWith(PdfPageElement.decodeString(""))) {
                            // Resource reference: only a line with exactly three tokens is acted
                            // on. The third token, stripped of its wrapper if wrapped, is the name
                            // passed to parseResource.
                            if (line.indexOf(PdfPageElement.decodeString("")) != -1 && line.indexOf(MouseActivityEvent.xorDecode("")) != -1) {
                                StringTokenizer resourceTokenizer = new StringTokenizer(line);
                                if (resourceTokenizer.countTokens() == 3) {
                                    String resourceName = resourceTokenizer.nextToken();
                                    resourceName = resourceTokenizer.nextToken();
                                    resourceName = resourceTokenizer.nextToken();
                                    if (resourceName.startsWith(PdfPageElement.decodeString(""))) {
                                        resourceName = resourceName.substring(1, resourceName.length() - 1);
                                    }

                                    this.parseResource(resourceName, mappings, singleByteMappings, splitSingleByte);
                                }
                            }
                        } else {
                            int entryCount;
                            int entryIndex;
                            if (line.indexOf(MouseActivityEvent.xorDecode("")) == -1 && line.indexOf(PdfPageElement.decodeString("")) == -1 && line.indexOf(MouseActivityEvent.xorDecode("")) == -1) {
                                if (line.indexOf(MouseActivityEvent.xorDecode("")) == -1 && line.indexOf(PdfPageElement.decodeString("")) == -1 && line.indexOf(MouseActivityEvent.xorDecode("")) == -1) {
                                    if (line.indexOf(MouseActivityEvent.xorDecode("")) == -1) {
                                        line = reader.readLine();
                                        continue;
                                    }
                                } else {
                                    StringTokenizer countTokenizer = new StringTokenizer(line);
                                    entryCount = Integer.parseInt(countTokenizer.nextToken());
                                    entryIndex = 0;

                                    while(entryIndex < entryCount) {
                                        entryLine = reader.readLine();
                                        // Running out of input before the announced count is
                                        // reached is an error.
                                        if (entryLine == null) {
                                            throw new PdfException(PdfMessages.getString(PdfPageElement.decodeString("")));
                                        }

                                        // Lines starting with this marker do not consume one of
                                        // the announced entries, because raising entryCount
                                        // cancels the index increment below.
                                        if (entryLine.startsWith(MouseActivityEvent.xorDecode(""))) {
                                            ++entryCount;
                                        } else {
                                            int commentIndex;
                                            // Anything from the comment marker onward is dropped
                                            // before tokenising.
                                            if ((commentIndex = entryLine.indexOf(PdfPageElement.decodeString(""))) != -1) {
                                                entryLine = entryLine.substring(0, commentIndex);
                                            }

                                            // Two-token entries are handled by parseCodeMapping;
                                            // the three-token block below uses parseRangeMapping.
                                            entryLine = this.normalizeEntry(entryLine, 2);
                                            this.parseCodeMapping(entryLine, mappings, singleByteMappings, splitSingleByte);
                                        }

                                        ++entryIndex;
                                    }
                                }
                            } else {
                                StringTokenizer countTokenizer = new StringTokenizer(line);
                                entryCount = Integer.parseInt(countTokenizer.nextToken());
                                entryIndex = 0;

                                while(entryIndex < entryCount) {
                                    entryLine = reader.readLine();
                                    if (entryLine == null) {
                                        throw new PdfException(PdfMessages.getString(PdfPageElement.decodeString("")));
                                    }

                                    if (entryLine.startsWith(MouseActivityEvent.xorDecode(""))) {
                                        ++entryCount;
                                    } else {
                                        int commentIndex;
                                        if ((commentIndex = entryLine.indexOf(PdfPageElement.decodeString(""))) != -1) {
                                            entryLine = entryLine.substring(0, commentIndex);
                                        }

                                        entryLine = this.normalizeEntry(entryLine, 3);
                                        this.parseRangeMapping(entryLine, mappings, singleByteMappings, splitSingleByte);
                                    }

                                    ++entryIndex;
                                }
                            }
                        }

                        line = reader.readLine();
                    }

                    return;
                }
            } catch (Exception e) {
                // Only mappings is cleared here; singleByteMappings keeps whatever was added
                // before the failure. Every exception is rewrapped with this message, including
                // PdfExceptions thrown by nested resource parsing.
                mappings.clear();
                throw new PdfException(PdfMessages.getString(MouseActivityEvent.xorDecode("")));
            }
        }
    }

    /**
     * Opens the named resource through the class loader of the lazily loaded cachedClass and
     * parses it into the same maps, so its entries merge with those already read.
     */
    synchronized void parseResource(String name, HashMap mappings, HashMap singleByteMappings, boolean splitSingleByte) throws PdfException {
        InputStream stream = null;

        try {
            String path = PdfPageElement.decodeString("") + name;
            stream = (cachedClass != null ? cachedClass : (cachedClass = loadClass("")))
                    .getClassLoader().getResourceAsStream(path);

            if (stream == null) {
                // A missing resource reports its name in the message.
                throw new PdfException(PdfMessages.getString(MouseActivityEvent.xorDecode("")) + PdfPageElement.decodeString("") + name);
            }

            this.parseStream(stream, mappings, singleByteMappings, splitSingleByte);
        } catch (PdfException e) {
            throw e;
        } catch (Exception e) {
            throw new PdfException(PdfMessages.getString(MouseActivityEvent.xorDecode("")));
        } finally {
            // The stream is closed even when parsing fails, and close errors are ignored.
            // parseStream's reader is never closed itself, so this is the point where the
            // underlying stream gets closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

        }

    }

    /**
     * Passes null for singleByteMappings together with splitSingleByte false. Every put into
     * singleByteMappings requires splitSingleByte, so that null is never used.
     */
    synchronized void parseBufferSimple(ByteBuffer buffer, HashMap mappings) throws PdfException {
        Object data = null;
        if (buffer.hasArray() && !buffer.isReadOnly()) {
            data = buffer.array();
        } else {
            byte[] copy = new byte[buffer.capacity()];

            for(int index = 0; index < buffer.capacity(); ++index) {
                copy[index] = buffer.get(index);
            }

            data = copy;
        }

        this.parseStream(new ByteArrayInputStream((byte[])data), mappings, (HashMap)null, false);
    }

    /**
     * Cuts a hex string into 4-character groups and pads a shorter trailing group on the right
     * with decoded pieces. The string must be at least four characters long, or the first
     * substring throws; callers only pass strings longer than four. For example, a 10-character
     * string gives [0,4) and [4,8), then the 2-character rest padded twice.
     */
    private ArrayList splitHexChunks(String hex) {
        ArrayList chunks = new ArrayList();
        int start = 0;
        int end = 4;
        String chunk = "";

        do {
            chunk = hex.substring(start, end);
            start += 4;
            chunks.add(chunk);
            end += 4;
        } while(start < hex.length() && end <= hex.length());

        if (start < hex.length()) {
            chunk = hex.substring(start);
            if (chunk.length() < 4) {
                int padCount = 4 - chunk.length();

                for(int padIndex = 0; padIndex < padCount; ++padIndex) {
                    chunk = chunk + PdfPageElement.decodeString("");
                }
            }

            chunks.add(chunk);
        }

        return chunks;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError and keeps the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Filled on the first parseResource call and shared by all instances after that.
     */
    static Class cachedClass = null;
}
