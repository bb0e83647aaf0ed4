/*
 * Tokenizes the content streams of a PDF page. The constructors only collect the streams, as
 * PdfStream objects or raw byte arrays, into contentStreams; nothing is read until readChar is
 * first called. readChar loads each stream in turn through loadContentStream and decompresses a
 * PdfStream on its first load, so all streams read as one run of bytes. skipWhiteSpaces and
 * skipComments sit on readChar, readToken builds operands and operators on top of them, and
 * getInlineImageBytes and skipInlineImageBytes consume inline image data from the current
 * position. buffer, position and streamIndex form the shared cursor, and reset rewinds it to the
 * first stream.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.levigo.jbig2.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class ContentStreamParser {
  /* class variables */
   public static final char SP = 0x0020;
   public static final char CR = 0x000D;
   public static final char LF = 0x000A;
   public static final char NUL = 0x0000;
   
  /** bytes that make up the content stream */
  byte[] buffer;

  /** indicates no. of content streams decompressed */
  int decompressedCount;

  /** current read position in the buffer */
  int position;

  /** indicates the current content stream index */
  int streamIndex;

  /** value of a system property read on construction */
  String systemProperty;
  
  /** list of content streams (PdfStream objects or byte arrays) */
  ArrayList contentStreams;

  /**
   * Constructor to handle the parsing of input Page content streams
   * @param page input <code>PdfPage</code> object.
   * @exception IOException if encounters an IO error.
   * @exception PdfException when corruption is detected in the PDF document.
   */
  public ContentStreamParser(PdfPage page) throws IOException, PdfException {
      systemProperty = System.getProperty(Bitmap.g(""));
      // With a null page, contentStreams stays null, so isContentsEmpty reports true and the first
      // readChar returns the end value (char)-1 at once.
      if(page == null) {
          return;
      }
      streamIndex = 0;
      PdfObject indObj = null;
      
      // The dictionary value is resolved through the document's reader, so an indirect reference
      // becomes the array or stream it points to before its type is checked.
      PdfObject contents = page.dict.getValue(new PdfName(""));
      contents = page.originDoc.reader.resolveObject(contents);
      if (contents == null) {
          return;
      }

      PdfArray arrayObj = null;

      // The list is created before the type check, so contents that are neither an array nor a
      // stream leave an empty list rather than null; either way isContentsEmpty returns true.
      contentStreams = new ArrayList();
      if (contents instanceof PdfArray) {
        
        if ((arrayObj = (PdfArray)contents) != null) {
          int count;
          for (count = 0;
              count < arrayObj.getList().size(); count++) {
            
            // Each element is resolved on its own, and elements that resolve to null or to
            // anything but a PdfStream are dropped; an array of three references with one broken
            // yields two streams, kept in array order, which is the order they are read.
            if ((indObj = page.originDoc.reader.resolveObject(((PdfObject)
                arrayObj.getList().get(count)))) != null &&
                	     indObj instanceof PdfStream) {
              contentStreams.add(indObj);
            }
          }
            
        }
      } else {
        PdfStream pds = null;
        // A single stream becomes the only entry of the list.
        if (contents instanceof PdfStream) {
          if (
            (pds = (PdfStream)contents) != null)
            contentStreams.add(pds);
        }
      }
    }
    
    /**
     * Constructor to handle the parsing of input Page content streams
     * @param contentArray input <code>PdfArray</code> of streams.
     * @param page input <code>PdfPage</code> object.
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    public ContentStreamParser(PdfArray contentArray, PdfPage page) throws IOException, PdfException {
        systemProperty = System.getProperty(PdfByteOutputStream.decodeString(""));
        if(page == null) {
            return;
        }
        // With a null page or array, contentStreams stays null; the page is still needed because
        // each element is resolved through its document's reader.
        if(contentArray == null || !(contentArray instanceof PdfArray)) {
            return;
        }

      streamIndex = 0;
      contentStreams = new ArrayList();
        PdfObject indObj = null;

        PdfArray arrayObj = null;

        int count;
        if ((arrayObj = contentArray) != null) {
          for (count = 0;
              count < arrayObj.getList().size(); count++) {
            
            // This uses the same filtering as the page constructor: only elements that resolve to
            // a PdfStream are kept, in array order.
            if ((indObj = page.originDoc.reader.resolveObject(((PdfObject)
                arrayObj.getList().get(count)))) != null &&
                    indObj instanceof PdfStream) {
              contentStreams.add(indObj);
            }
          }

        }
    }

    /**
     * Skips the remaining bytes of an inline image in the content stream.
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    public void skipInlineImageBytes() throws IOException, PdfException {
        // One character is read and discarded before the scan, so scanning starts one byte past
        // the current position.
        this.readChar();
        char prev = 0x0000;
        char next = 0x0000;
        int currIndex = 0;
        int prevIndex = 0;
        String endChar = ""; 
          // Each pass reads up to the next 'E' (0x45), reads one more character and records the
          // two as endChar; passes repeat until that pair equals the literal it is compared with
          // and the two bytes sit next to each other, so every data byte before it is thrown away.
          while(!endChar.equals( "") || (prevIndex - 1) != (currIndex)) { 
                prev = '0';
                while( prev != 0x0045) { 
                    prev = this.readChar();
                    currIndex = position - 1;

                    // Running out of data ends the skip silently, either on (char)-1 or when the
                    // current buffer is used up exactly; the skip does not carry on into the next
                    // content stream.
                    if( prev == (char)-1) {
                        return;
                    }
                    else if(position == buffer.length) {
                        return;
                    }
                }

                next = this.readChar();
                prevIndex = position - 1;
                if( next == (char)-1) {
                    break;
                }
                else if(position == buffer.length) {
                    return;
                }
                endChar = new StringBuffer().insert(0, "").append(prev).append(next).toString();
            }

    }

    /**
   * Skips null characters in the remaining content stream and returns the
         * next valid character; a line break is returned as a blank.
         * @return next valid character
   * @exception IOException if encounters an IO error.
   * @exception PdfException when corruption is detected in the PDF document.
   */
    protected char skipWhiteSpacesPreserveBlankSpace() throws IOException, PdfException {
        // A line break is returned as one blank, so array items split over lines keep a separator;
        // only NUL bytes are dropped, and plain blanks are returned as they are.
        char value = readChar();
        if(value == CR || value == LF) {
            return SP;
        }
         // If the buffer runs out while NULs are skipped, the method calls itself, so its first
         // readChar loads the following stream.
         while(value == NUL && position <= buffer.length) {
        value = readChar();
        if(buffer == null || position == buffer.length) {
          return skipWhiteSpacesPreserveBlankSpace();
        }
      }
        return value;
    }
    
    /**
     * Rewinds to the first content stream; buffer is cleared so the next readChar reloads it,
     * while decompressedCount is kept, so streams already loaded are not passed to decompress a
     * second time.
     */
    protected void reset() {
        streamIndex = 0;
        position = 0;
        buffer = null;
    }
    
    /**
     * Returns the next token in the content stream.
     * @return next token.
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    public String readToken() throws IOException, PdfException {
        // Starts at the first non-blank character and branches on it: '%' skips a comment, '('
        // reads a literal string with its escapes decoded, '<' reads through the first '>', '['
        // reads a whole array, and anything else is gathered character by character. A letter run
        // that is not a known operator is cut back to an operator prefix at the end.
        StringBuffer value = new StringBuffer();
        boolean isStopReading = false;
        char temp = 0x0000;
        int charInt = this.skipWhiteSpaces ();
        temp = (char)charInt;
        // additional counts the stream bytes that a decoded string does not show one-for-one, so
        // that cutting a token back can rewind position by bytes rather than by characters.
        int additional = 0;
        // isCharValid rejects blanks, CR, LF, NUL and the (char)-1 end value, so the white space
        // that ends a token is consumed and not pushed back.
        while(isCharValid((char)charInt) && position <= buffer.length && !isStopReading) {
            
            switch (charInt) {
                case '%':
                    // skipComments returns the first character after the comment, and continue
                    // runs the switch again on it instead of reading another one.
                    charInt = this.skipComments ();
                    temp = (char)charInt;
                    continue;
                case '(':
                    value.append((char)charInt);
                    // bracketCount tracks unescaped nested parentheses, so "(a(b)c)" is read whole
                    // and the token ends at the ')' that brings the count back to zero.
                    int bracketCount = 1;
                    do {
                        charInt = this.readChar();
                        // If the data ends inside the string, the partial token is dropped and an
                        // empty string is returned.
                        if(charInt == (char)-1) {
                            return "";
                        }
                        else {
                            temp = (char)(charInt & 0xff );
                            switch ((int)temp) {

                                case 92 : 
                                    charInt = this.readChar();
                                    temp = (char)(charInt & 0xff );
                                    // A two-byte escape such as \n yields one character, so one
                                    // extra byte is counted here.
                                    additional++;
                                    switch (charInt) {

                                        case 'n' :
                                            value.append('\n');                     
                                            break;
                                        case  'r' :
                                            value.append('\r');
                                            break;
                                        case 't' :
                                            value.append('\t');
                                            break;
                                        case 'b' :
                                            value.append('\b');
                                            break;
                                        case 'f' :
                                            value.append('\f');
                                            break;
                                        case  40 :
                                            value.append('(');
                                            break;
                                        case  41 :
                                            value.append(')');
                                            break;
                                        case  92:
                                            value.append('\\');
                                            break;
                                        case 13 :
                                        case 10 :
                                            // A backslash before a line break continues the
                                            // string: all following CR and LF bytes are skipped,
                                            // and position steps back over the first other
                                            // character so the string loop reads it again.
                                            charInt = this.readChar();
                                            while(true) {
                                                if(charInt == 13 || charInt == 10 ) {
                                                    charInt = this.readChar();
                                                    continue;
                                                }
                                                else {
                                                    temp = (char)charInt;
                                                    this.position--;
                                                    additional++;
                                                    break;
                                                }
                                            }
                                            break;
                                        default :
                                            // Up to three octal digits are read, and a shorter run
                                            // is prefixed before parsing. The loop always reads
                                            // one character past the digits, which is why position
                                            // steps back afterwards. For "\101" the digits give
                                            // 65, appended as 'A'; additional grows by 1 for the
                                            // escape and 3 for the digits, then drops by 1 for the
                                            // step back, so it ends at 3 and four stream bytes map
                                            // to one character.
                                            if (temp == '0' || temp == '1' || temp == '2'
                                               || temp == '3' || temp == '4' 
                                                || temp == '5' || temp == '6' || temp == '7') {
                                                String val = "";
                                                do {
                                                    val = new StringBuffer().insert(0, val).append((char)charInt).toString();
                                                    additional++;
                                                    charInt = this.readChar();
                                                } while((val.length() < 3) && charInt >= '0' && charInt <= '7');
                                                if(val.length() < 3) {
                                                    val = new StringBuffer().insert(0, Bitmap.g("")).append(val).toString();
                                                }

                                                try {
                                                    val = String.valueOf((char)Integer.parseInt(val, 8));
                                                    value.append(val);
                                                }
                                                catch (NumberFormatException ne) {
                                                    throw new PdfException(new StringBuffer().insert(0, PdfByteOutputStream.decodeString("")).append(ne.getMessage()).toString());
                                                }

                                               
                                                temp = (char)charInt;
                                                this.position--;
                                                additional--;
                                            }
                                            else {
                                                value.append((char)charInt);
                                            }
                                    }
                                    break ;
                                case ')':
                                    bracketCount--;
                                    value.append(')');
                                   
                                    break;
                                case '(':
                                    bracketCount++;
                                    value.append('(');
                                    break;
                                case 10:
                                case 13:
                                    /* every further line break adds another new line */
                                    while(true) {
                                        charInt = this.readChar();
                                        temp = (char)charInt;
                                        value.append('\n');
                                        if(temp != 13 && charInt != 10) {
                                            this.position--;
                                            additional++;
                                            break;
                                        }
                                    }
                                    break;
                                default : {
                                    value.append( temp);
                                    break;
                                }
                            }
                        }
                    }
                    while(bracketCount > 0);
                    isStopReading = true;
                    break;
                case '<':
                    // Everything up to and including the first '>' is kept, with blanks, line
                    // breaks and NULs removed, and the token ends there; at end of data the
                    // (char)-1 value is appended in place of '>'.
                    value.append((char)charInt);
                    while(true) {
                        charInt = this.readChar();
                        temp = (char)charInt;
                        if(temp != 62 && temp != (char)-1) {
                            if(temp !=SP && temp !=CR && temp != LF && temp !=NUL)
                                value.append(temp);
                            continue;
                        }
                        else {
                            value.append(temp);
                        }
                        break;
                    }
                    isStopReading = true;
                    break;
                case '[':
                    // A '[' met after other characters starts a new token: position steps back
                    // over it and the text gathered so far is returned, so "abc[1]" yields "abc"
                    // first.
                    if(value.length() > 0) {
                        position--;
                        return value.toString();
                    }
                    value.append((char)charInt);
                    char prev = (char)charInt;
                    // The array becomes one token: blanks are kept, line breaks turn into blanks,
                    // nested literal strings are decoded, and the closing ']' ends the token; end
                    // of data anywhere inside returns an empty string.
                    label1 : while(true) {
                        while(true) {
                            // prev equal to ']' (0x5D) means the previous pass read the closing
                            // bracket, which is appended here before stopping.
                            if(prev == 93) {
                                value.append(temp);
                                isStopReading = true;
                                break label1;
                            }
                            charInt = this.skipWhiteSpacesPreserveBlankSpace ();
                            temp = (char)charInt;
                            if(temp == (char)-1) {
                                return "";
                            }
                            if (temp == '\\') {
                                charInt = this.readChar();
                                temp = (char)charInt;
                                /* only these escaped characters are kept */
                                if ((int)temp == 92 ||(int)temp == 98 ||(int)temp == 110
                                    ||(int)temp == 114 || (int)temp == 116) {
                                    value.append(temp);
                                }
                                prev = (char)charInt;
                                continue;
                            }
                            else if(temp == '(') {
                                value.append(temp);
                                charInt = this.readChar();
                                temp = (char)charInt;
                                prev = (char)charInt;
                                // Inside a nested string, line breaks are dropped and the standard
                                // escapes become control characters; the closing ')' is appended
                                // after the loop.
                                while(prev != ')') {
                                    if(prev == (char)-1) {
                                        return "";
                                    }
                                    if(temp == 92) {
                                        charInt = this.readChar();
                                        temp = (char)charInt;
                                        switch (temp) {

                                            case 'n' :
                                                value.append('\n');                     
                                                break;
                                            case  'r' :
                                                value.append('\r');
                                                break;
                                            case 't' :
                                                value.append('\t');
                                                break;
                                            case 'b' :
                                                value.append('\b');
                                                break;
                                            case 'f' :
                                                value.append('\f');
                                                break;
                                            case  40 :
                                                value.append(PdfByteOutputStream.decodeString(""));
                                                break;
                                            case  41 :
                                                value.append(Bitmap.g(""));
                                                break;
                                            case  92:                                           
                                                value.append(Bitmap.g(""));
                                                break;
                                            case 13 :
                                            case 10 :
                                                break;
                                            default:
                                                value.append(new StringBuffer().append(PdfByteOutputStream.decodeString("")).append(temp).toString());
                                        }
                                    }
                                    else {
                                        if(temp == 13 || (int)temp == 10) ; 
                                        else {
                                            value.append(temp);
                                        }
                                    }
                                    charInt = this.readChar();
                                    prev = (char) charInt;
                                    temp = (char)charInt;
                                }
                                value.append(temp);
                            }
                            else {
                                prev = (char)charInt;
                                if(temp == ']') {
                                    break;
                                }
                                value.append(temp);
                            }
                        }
                    }
                    break;
                default:
                    value.append((char)charInt);
            }
            // Only the default path gets past this point; string, hex and array tokens stop after
            // their closing character.
            if(isStopReading) {
                break;
            }
            if(charInt == (char)-1) {
                break;
            }
            // Using up the current buffer ends the token, so a plain token never continues into
            // the next content stream.
            if(this.position == buffer.length) {
                return value.toString();
            }
            charInt = this.readChar();
            temp = (char)charInt;
            // A '%' right after token characters skips to the next line break; the character after
            // that break then goes through the loop test like any other.
            if(temp == '%') {
                while(temp != 13 && charInt != 10 && charInt != (char)-1) {
                    charInt = this.readChar();
                    temp = (char)charInt;
                }
                charInt = this.readChar();
            }
            // A '/' after token characters starts a name, so position steps back over it and it
            // begins the next token; "BT/F1" therefore yields "BT" first.
            if(charInt == '/' && value.length() > 0) {
                this.position--;
                break;
            }

        }

        // This splits letters glued to following text. If the whole token is not an operator,
        // prefixes of three, two and one characters are tried in that order. A three-character
        // prefix is tried only for tokens longer than three characters, and one-letter tokens are
        // returned unchanged. position moves back over the rest of the token plus additional, so
        // the remainder is read again.
        if(value.length() > 1 && Character.isLetter(value.charAt(0))) {
            String strValue = value.toString();
			if(ContentOperator.getOperatorVal(strValue) != -1 ) {
                return strValue;
            }
            else {
                String tempVal = null;
                String tempVal1 = null;
                String tempVal2 = null;
                if(strValue.length() > 3) {
                    tempVal = strValue.substring(0,3);
                    tempVal1 = strValue.substring(0,2);
                    tempVal2 = String.valueOf(strValue.charAt(0));
					if(ContentOperator.getOperatorVal(tempVal) != -1) {
						this.position -= ((strValue.length() - 3) + additional);
						strValue = tempVal;
						value.replace(0, value.length(), tempVal);
						additional = 0;
						return value.toString();
                    }
					else if(ContentOperator.getOperatorVal(tempVal1) != -1) {
						this.position -= ((strValue.length() - 2) + additional);
						strValue = tempVal1;
						value.replace(0, value.length(), tempVal1);
						additional = 0;
						return value.toString();
                    }
                   else if(ContentOperator.getOperatorVal(tempVal2) != -1) {
                	   this.position -= ((strValue.length() - 1) + additional);
                	   strValue = tempVal2;
						value.replace(0, value.length(), tempVal2);
						additional = 0;
						return value.toString();
                    }

                }
                else if(strValue.length() > 2) {
                    tempVal1 = strValue.substring(0,2);
                    tempVal2 = String.valueOf(strValue.charAt(0));
                    // For "ETq", when ContentOperator knows "ET" but not "ETq", position steps
                    // back by 3 - 2 + 0 = 1, so 'q' is read as the next token.
                    if(ContentOperator.getOperatorVal(tempVal1) != -1) {
                    	this.position -= ((strValue.length() - 2) + additional);
                        strValue = tempVal1;
						value.replace(0, value.length(), tempVal1);
						additional = 0;
						return value.toString();
                    }
                   else if(ContentOperator.getOperatorVal(tempVal2) != -1) {
                	   this.position -= ((strValue.length() - 1) + additional);
                       strValue = tempVal2;
						value.replace(0, value.length(), tempVal2);
						additional = 0;
						return value.toString();
                    }
                }
                else {
                    tempVal = String.valueOf(strValue.charAt(0));
                    if(ContentOperator.getOperatorVal(tempVal) != -1) {
                    	this.position -= ((strValue.length() - 1) + additional);
                        strValue = tempVal;
						value.replace(0, value.length(), tempVal);
						additional = 0;
						return value.toString();
                    }
                }
            }
        }
        // Tokens that do not start with a letter, or that have no operator prefix, are returned
        // unchanged.
        return value.toString();
    }

    /**
     * Builds a byte array in two sections. The first section holds the bytes of a leading literal
     * plus the bytes up to a two-character pair starting with 'I', without the pair. The second
     * holds the bytes up to a pair starting with 'E', written after a length text and literal byte
     * runs. Returns null when the second pair is never matched.
     */
    protected byte[] getInlineImageBytes() throws IOException, PdfException {
        ByteArrayOutputStream vals = new ByteArrayOutputStream();
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        char temp = 0x0000;
        char prev = 0x0000;
        char next = 0x0000;
        int currIndex = 0;
        int prevIndex = 0;
        String endChar = ""; 
        byte[] outputVal = null;
        byte[] startBytes = Bitmap.g("").getBytes();
        byte[] lcByte = PdfByteOutputStream.decodeString("").getBytes();
        byte[] streamByte = "".getBytes();
        // The leading literal's bytes and the next stream byte open the first section.
        tempStream.write(startBytes, 0, startBytes.length);
        this.readChar();
        tempStream.write(buffer[position - 1]);
        /* collect bytes until the first marker pair is found */
        label1 : while(!endChar.equals( "") || (prevIndex - 1) != (currIndex)) { 
            prev = '0';
            do {
                // Once an 'I' is read, the next character completes the pair in endChar and the
                // outer loop tests it; the index check there requires the two bytes to be adjacent
                // in the buffer.
                if(prev == 'I') {
                    next = this.readChar();
                    tempStream.write(buffer[position - 1]);
                    prevIndex = position - 1;
                    if( next == (char)-1 || position == buffer.length) {
                        break label1;
                    }
                    endChar = new StringBuffer().insert(0, "").append(prev).append(next).toString();
                    continue label1;
                }
                prev = this.readChar();
                tempStream.write(buffer[position - 1]);
                currIndex = position - 1;
                if( prev == (char)-1) {
                    break label1;
                }
            } while(position != buffer.length);
            break;
        }
        // The first section enters the result only when its pair matched; its last two bytes, the
        // pair itself, are left out.
        if(endChar.equals( "")) {
            outputVal = tempStream.toByteArray();
            vals.write(outputVal, 0, outputVal.length - 2);
            tempStream.reset();
        }

        // The byte right after the first section is kept unless it is a blank (0x20).
        this.readChar();
        temp =(char)((buffer[position - 1]) & 0xff);
        if(temp != ' ') {
            tempStream.write(temp);
        }
        prev = 0x0000;
        next = 0x0000;
        currIndex = 0;
        prevIndex = 0;
        endChar = ""; 
        // Besides a matching, adjacent pair, the loop needs the byte at position, just after the
        // pair, to be a blank, LF or CR before it stops.
        label2 : while(!endChar.equals( "") || (prevIndex - 1) != (currIndex)
            || buffer[position] != 0x20 && buffer[position] != 0x0A && buffer[position] != 0x0D)
          {
            prev = '0';
            do {
                if(prev == 'E') {
                    next = this.readChar();
                    tempStream.write(buffer[position - 1]);
                    prevIndex = position - 1;
                    endChar = new StringBuffer().insert(0, "").append(prev).append(next).toString();
                    if( next == (char)-1 || position == buffer.length) {
                        break label2;
                    }
                    /* the marker only counts when surrounded by white space */
                    if(endChar.equals("")) {
                        char preChar = (char)(buffer[currIndex - 1] & 0xff);
                        char nextChar = (char)(buffer[prevIndex + 1] & 0xff);
                        if((preChar != 0x20 && preChar != 0x0A && preChar != 0x0D) ||
                            (nextChar != 0x20 && nextChar != 0x0A && nextChar != 0x0D)) {
                            endChar = "";
                        }
                    }
                    continue label2;
                }
                prev = this.readChar();
                tempStream.write(buffer[position - 1]);
                currIndex = position - 1;
                if( prev == (char)-1) {
                    break label2;
                }
            } while(position != buffer.length);
            break;
          }
        if(endChar.equals( "")) {
            outputVal = tempStream.toByteArray();
            // charLen drops the two pair bytes plus one blank or line-break byte before them, or a
            // CR LF or LF CR pair. For data ending in "AB", CR, LF and then the pair, the byte at
            // length-3 is LF and the one at length-4 is CR, so charLen is length-4 and the data
            // ends at 'B'.
            int charLen = outputVal.length - 2;
            if(outputVal[outputVal.length - 3] == 0x20) {
                charLen = outputVal.length - 3;

            }
            else if(outputVal[outputVal.length - 3] == 0x0A) {
                charLen = outputVal.length - 3;
                if(outputVal[outputVal.length - 4] == 0x0D) {
                    charLen = outputVal.length - 4;
                }

            }
            else if((outputVal[outputVal.length - 3] == 0x0D)) {
                charLen = outputVal.length - 3;
                if((outputVal[outputVal.length - 4] == 0x0A)) {
                    charLen = outputVal.length - 4;
                }
            }
            // The length text ends with charLen in decimal, so 120 data bytes give a text ending
            // in "120"; it is followed by a literal's bytes, the data and the bytes of another
            // literal.
            String lengthStr = new StringBuffer().insert(0, Bitmap.g("")).append(String.valueOf(charLen)).toString();

            byte[] tempByteStr = lengthStr.getBytes();
            vals.write(tempByteStr, 0, tempByteStr.length);

            vals.write(lcByte, 0, lcByte.length);
            vals.write(outputVal, 0, charLen);
            vals.write(streamByte, 0, streamByte.length);
            outputVal = vals.toByteArray();
            tempStream.close();
            return outputVal;
        }
        else {
        	// Without a matched end pair, null is returned even though the first section may
        	// already be in vals, and every byte read stays consumed.
        	tempStream.close();
            return null;
        }
    }
    
    /**
     * Returns the current character in the content stream.
         * @return current character
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    protected char readChar() throws IOException, PdfException {
        // Reaching the end of a buffer loads the next content stream, so callers see all streams
        // as one sequence; (char)-1, that is 0xFFFF, means no stream is left.
        if (buffer == null || position >= buffer.length) {
            this.loadContentStream();
          /* remaining stream exhausted */
            if (buffer == null) {
                return (char)-1;
            }
        }

        if (position != buffer.length) {
          // Masking with 0xff turns the signed byte into 0-255, so byte 0xC3 reads as 195 rather
          // than as 0xFFC3.
          return (char)(buffer[position++] & 0xff);
        }
        else {
          // This is reached only when a newly loaded stream has no bytes; a blank is returned, so
          // an empty stream acts as a separator.
          return SP;
        }
    }
    
    /**
     * Returns the current character after skipping comments in the content
     * stream.
         * @return current character
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    protected char skipComments() throws IOException, PdfException {
        // Skips a comment through its line break and the white space after it, then repeats while
        // the next character is another '%', so consecutive comment lines are all passed over. The
        // character returned is the first one after them and has already been consumed.
        int charInt = 0x0000;
        char temp = 0x0000;
        char retValue = 0x0000;
        do {
            charInt = this.readChar();
            temp =(char)charInt;
            while( temp != CR && temp != LF && temp != (char)-1) {
                charInt = this.readChar();
                temp =(char)charInt;
            }
            charInt = this.skipWhiteSpaces();
            retValue =(char)charInt;
            while(retValue == CR || retValue == LF) {
                charInt = this.readChar();
                retValue =(char)charInt;
            }
        }
        while(retValue == 0x0025);
        return (char)charInt;
    }
    
    /**
     * Checks whether the content stream is empty or not.
     * @return true if the stream is empty, otherwise false.
     */
    public boolean isContentsEmpty() {
        // True both when no constructor collected streams (null list) and when the list was
        // created but nothing qualified.
        if(contentStreams == null || contentStreams.isEmpty()) return true;
        else return false;
    }

    /**
     * Skips white spaces in the remaining content stream and returns the 
         * next valid character
         * @return next valid character
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    protected char skipWhiteSpaces() throws IOException, PdfException {
        // Only SP, CR, LF and NUL count as white space here; tabs and form feeds are returned as
        // ordinary characters.
        int charInt = this.readChar();
        char value = (char)charInt;

      do {
        if((value != SP && value != CR && value != LF && value != NUL) || position > buffer.length) {
          return value;
        }
        charInt = this.readChar();
        value = (char)charInt;
      } while(buffer != null && position != buffer.length);

      // When the current buffer ends on white space the method calls itself, and its first
      // readChar loads the next stream; the recursion stops at the latest at (char)-1, which is
      // not white space.
      if(value != SP && value != CR && value != LF && value != NUL) {
        return value;
      }
        return skipWhiteSpaces();

    }
    
    /**
     * Sets the input byte array as the new content stream.
         * @param data input array of bytes
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    public ContentStreamParser(byte[] data) throws IOException, PdfException {
        systemProperty = System.getProperty(PdfByteOutputStream.decodeString(""));
        
        if(data == null) {
            return;
        }
        // The array is stored as the only stream and is read as it is, with no decompression; it
        // is not copied, so the parser reads the caller's array directly.
        streamIndex = 0;
        contentStreams = new ArrayList();
        contentStreams.add(data);
    }
   
    /**
     * Loads the content stream into memory from a bytebuffer. If content stream
     * has been previously compressed then it will be decompressed before 
         * loading it into memory
     * @exception IOException if encounters an IO error.
     * @exception PdfException when corruption is detected in the PDF document.
     */
    
protected void loadContentStream() throws IOException, PdfException {
       
  // A null or empty list, or a list whose streams are all used, leaves buffer null, which readChar
  // reports as (char)-1.
  if(contentStreams == null || contentStreams.size() == 0) {
    buffer = null;
    return;
  }
  /* remaining content streams exhausted */
  if( (contentStreams.size()) <= (streamIndex) ) {
    buffer = null;
    return;
  }
  PdfStream pds = null;
  if(contentStreams.get(streamIndex) instanceof PdfStream) {
    if ((pds = (PdfStream)contentStreams.get(streamIndex)) != null) {
      // streamIndex is compared with decompressedCount, so decompress runs only the first time
      // each stream is loaded, even after reset.
      if (streamIndex >= decompressedCount) {
            PdfFilter.decompress((pds));
        decompressedCount++;
      }
      // The stream buffer is copied from 0 to its limit into a fresh array; position(0) comes
      // first because get reads from the buffer's current position.
      buffer = new byte[(int)(pds.streamBuffer.limit())];
      pds.streamBuffer.position(0);
      pds.streamBuffer.get(buffer, 0, (int)pds.streamBuffer.limit());
    }
  }
  else {
    if(contentStreams.get(streamIndex) instanceof byte[]) {
      buffer = (byte[])(contentStreams.get(streamIndex));
    }
  }
  // streamIndex now names the next stream to load, and position restarts at 0 for the new buffer.
  streamIndex++;
  position = 0;
}

    /**
     * Checks whether the input char is a valid character
     * @param value input character 
     * @return true if input character is valid otherwise false
     */
    protected boolean isCharValid(char value) {
        // Blank, CR, LF, NUL and 0xFFFF, the end value from readChar, are the only characters
        // rejected; every other value, delimiters included, counts as valid.
        boolean retVal = false;
        switch(value) {

            case CR :
            case 0xffff:
            case LF :
            case NUL :
            case SP :

                break;
            default :
                retVal = true;
        }
        return retVal;
    }
}
