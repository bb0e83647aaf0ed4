/*
 * Turns the character codes in a CID font's text into output characters, using CMap tables read by
 * CMapReader, the inherited ToUnicode data and an optional CID-to-GID byte table. The setters
 * supply the font source, CMap name, registry, ordering and embedded CMap bytes, and they must be
 * called before any text method. The maps are then built lazily: loadCMaps builds them for the
 * embedded-font paths and prepareUnicodeMap for the non-embedded ones, and once either has created
 * charMapPrimary the other does nothing. Text is decoded by decodeWithCharMaps when code maps hold
 * entries and by convertHexString otherwise; both can record which hex code produced each output
 * character.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.decoder.arithmetic.ArithmeticIntegerDecoder;

import java.awt.Font;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

class CIDViewerFont extends PdfFont2 {

  /**
   * Either a resource name (String) or raw CMap bytes (ByteBuffer); the CMap loaders ignore any
   * other type.
   */
  private Object fontSource;
  /**
   * Named CMap resource, parsed only when its lowercased form does not start with the prefix
   * tested in loadCMaps or prepareUnicodeMap.
   */
  private String cmapName;
  private int writingMode;
  /**
   * Required by three of the four loading branches in prepareUnicodeMap.
   */
  private boolean cmapEmbedded;
  /**
   * Registry and ordering are joined with fixed pieces into the name of the resource read into
   * unicodeMap or charCodeToUnicodeMap.
   */
  private String registry = "";
  private String ordering = "";
  /**
   * Parsed after fontSource, into the same primary and secondary maps.
   */
  private ByteBuffer embeddedCmapData;

  static final int TYPE_ONE_FONT = 1;
  static final int TYPE_TWO_FONT = 2;
  /**
   * Hides the inherited fontType: the constructors set super.fontType to 4 while this field keeps
   * the argument that is compared with TYPE_TWO_FONT.
   */
  int fontType;
  /**
   * Two bytes per CID, high byte first, read by decodeCidToChar at offsets 2n and 2n+1.
   */
  private ByteBuffer cidToGidData;
  private boolean useEmbeddedCMap;
  /**
   * Keyed by Integer codes built from four hex digits; the values are an Integer (one char) or an
   * int[] (several chars).
   */
  private HashMap charMapPrimary;
  /**
   * Keyed by Integer codes built from two hex digits, the one-byte lookup that decodeWithCharMaps
   * tries first in its hex branch.
   */
  private HashMap charMapSecondary;
  /**
   * Read only by getEncodedTextForNonEmbFont, and only when charMapPrimary has entries.
   */
  private HashMap unicodeMap;
  private int fontIndex2 = 0;

  void setFontIndex(int fontIndex) {
    this.fontIndex2 = fontIndex;
  }

  void setUseEmbeddedCMap(boolean z) {
    this.useEmbeddedCMap = z;
  }

  String getRegistry() {
    return this.registry;
  }

  int getFontIndex() {
    return this.fontIndex2;
  }

  void setRegistry(String str) {
    this.registry = str;
  }

  public CIDViewerFont(FontProcessorFont font, int i) {
    fontProcessorFont = font;
    isFontProcessorFont = true;
    super.fontType = 4;
    fontType = i;
  }

  /**
   * Joins the hex of the high byte with the hex of the low byte and parses the result, so bytes
   * 0x12 and 0x34 give char 0x1234; when the low byte has a single hex digit, the
   * PdfAction.decodeString result is put in front of it. An index past the buffer throws
   * IndexOutOfBoundsException, which mapCidToGid catches.
   */
  private char decodeCidToChar(int n) {
    byte highByte = cidToGidData.get(2 * n);
    String highHex = Integer.toHexString(((int) highByte) & 0xFF);
    byte lowByte = cidToGidData.get(2 * n + 1);
    String lowHex = Integer.toHexString(((int) lowByte) & 0xFF);
    if (lowHex.length() == 1) {
      lowHex = PdfAction.decodeString("") + lowHex;
    }
    return (char) Integer.parseInt(highHex + lowHex, 16);
  }

  public CIDViewerFont(Font font, int i) {
    this.font = font;
    isFontProcessorFont = false;
    super.fontType = 4;
    fontType = i;
  }

  protected String[] getEncodedTexForEmbFont(String str) {
    return null;
  }

  int getWritingMode() {
    return writingMode;
  }

  /**
   * When flag is true, text is a delimited hex string whose opening and closing characters are
   * skipped: "<00410042>" yields "AB", and the map gets "A"->"0041". When flag is false, each pair
   * of raw chars forms one code: "AB" gives hex "41"+"42", which is char 0x4142.
   */
  private String convertHexString(String text, boolean flag, HashMap codeMap) {
    int numBytess = flag ? 1 : 0;
    StringBuffer encodedText = new StringBuffer();
    HashMap resultMap = null;
    String returnedStr;
    String st = "";
    int len = text.length() - 1;
    int readPos = 0;
    // Skips the opening delimiter.
    readPos++;
    if (numBytess != 0) {
      // Each pass reads up to four hex digits; a '>' found early ends the code and is padded
      // according to how many digits were read.
      for (int count = readPos; count < len && text.charAt(readPos) != '>'; count = readPos) {
        st = st + text.charAt(readPos++);
        if (text.charAt(readPos) != '>') {
          st = st + text.charAt(readPos++);
          if (text.charAt(readPos) == '>') {
            // Two digits were read before '>'; the jump of two moves past the delimiter.
            st = st + ArithmeticIntegerDecoder.g("");
            readPos += 2;
          } else {
            st = st + text.charAt(readPos++);
            if (text.charAt(readPos) == '>') {
              // Three digits were read, as in "<414>", so a trailing '0' makes "4140".
              st = st + '0';
              ++readPos;
            } else {
              st = st + text.charAt(readPos++);
            }
          }
        } else {
          // Only one digit was read before '>'.
          st = st + PdfAction.decodeString("");
          readPos += 3;
        }

        int intValue = Integer.parseInt(returnedStr = st, 16);
        char decodedChar = (char) intValue;
        encodedText.append(decodedChar);

        // The caller's map links each output char to the hex code that produced it; a repeated
        // char keeps its latest code.
        if (codeMap != null) {
          resultMap = codeMap;
          String intCharObj = new String(String.valueOf(decodedChar));
          Object valueObj = new String(returnedStr);
          resultMap.put(intCharObj, valueObj);
        }
        st = "";
      }
    } else {
      int totalLen = text.length();
      for (readPos = 0; readPos < totalLen; readPos++) {
        ArithmeticIntegerDecoder.g("");
        String temp2 = PdfAction.decodeString("");
        // Integer.toHexString gives no leading zero, so a char below 0x10 yields one digit, and
        // that digit is padded only when it is the second half of a code.
        String temp1 = Integer.toHexString(text.charAt(readPos));
        if (readPos + 1 < totalLen) {
          temp2 = Integer.toHexString(text.charAt(readPos + 1));
        }
        if (temp2.length() == 1) {
          temp2 = ArithmeticIntegerDecoder.g("") + temp2;
        }
        temp1 += temp2;

        char strChar1 = (char) Integer.parseInt(temp1, 16);
        encodedText.append(strChar1);

        // left-pad the code to four hex digits
        int required = 4 - temp1.length();
        int i = 0;
        while (i < required) {
          temp1 = PdfAction.decodeString("") + temp1;
          i++;
        }

        if (codeMap != null) {
          resultMap = codeMap;
          String intCharObj = new String(String.valueOf(strChar1));
          Object valueObj = new String(temp1);
          resultMap.put(intCharObj, valueObj);
        }
        // Together with the loop increment, this consumes two chars per code; an odd final char is
        // combined with the PdfAction.decodeString result.
        readPos++;
      }
    }
    return encodedText.toString();
  }

  /**
   * loadCMaps runs for its side effect even when no remapping happens; only type-two fonts with
   * CID-to-GID data get their chars remapped.
   */
  public String getCIDToGIDMappedText(String str) throws PdfException {
    String mappedStr = str;
    loadCMaps();
    if (fontType == TYPE_TWO_FONT) {
      if (cidToGidData != null) {
        mappedStr = mapCidToGid(str);
      }
    }
    return mappedStr;
  }

  private String mapCidToGid(String str) {
    StringBuffer strbufResult = new StringBuffer();
    int n = 0;
    while (n < str.length()) {
      char ch = str.charAt(n);
      try {
        strbufResult.append(decodeCidToChar((int) ch));
      } catch (IndexOutOfBoundsException e) {
        strbufResult.append(ch);
      }

      n++;
    }

    return strbufResult.toString();
  }

  void setWritingMode(int writingMode) {
    this.writingMode = writingMode;
  }

  void setCidToGidData(ByteBuffer byteBuffer) {
    cidToGidData = byteBuffer;
  }

  void setFontSource(Object fontSource) {
    this.fontSource = fontSource;
  }

  void setOrdering(String str) {
    ordering = str;
  }

  /**
   * With no ToUnicode entries, non-empty code maps are used; otherwise the text is only converted
   * from hex.
   */
  protected String getCIDTextForNonEmbFont(String text, boolean numBytess,
      HashMap map) throws PdfException {
    prepareUnicodeMap();
    // prepareUnicodeMap may have cleared every map it built, so empty maps lead to plain hex
    // conversion here.
    if (charCodeToUnicodeMap == null || charCodeToUnicodeMap.isEmpty()) {
      if ((charMapPrimary != null && charMapPrimary.size() != 0)
          || (charMapSecondary != null && charMapSecondary.size() > 0)) {
        return decodeWithCharMaps(text, numBytess, map);
      }
      return convertHexString(text, numBytess, map);
    } else {
      return convertHexString(text, numBytess, map);
    }

  }

  void setCmapName(String name) {
    cmapName = name;
  }

  /**
   * Same input forms as convertHexString, but every code is looked up in the code maps. In hex
   * mode a two-digit code is tried in charMapSecondary first, and on a miss two more digits are
   * read and the four-digit code is tried in charMapPrimary. In raw mode a two-char code is tried
   * in charMapPrimary, then the single char in charMapSecondary, and then the char itself is
   * emitted.
   */
  private String decodeWithCharMaps(String text, boolean numBytess, HashMap map) {
    int num = numBytess ? 1 : 0;
    StringBuffer encodedText = new StringBuffer();
    HashMap resultMap = null;
    Object valueObj = null;
    String resultStr;
    String st = "";
    int len = text.length() - 1;
    int count = 0;
    int readPos = ++count;
    // Callers must have created both maps; the lookups below dereference them.
    if (num != 0) {
      while (count < len) {
        if (text.charAt(readPos) == '>') {
          break;
        }

        st = st + text.charAt(readPos++);
        if (text.charAt(readPos) != '>') {
          st = st + text.charAt(readPos++);
        } else {
          st = st + ArithmeticIntegerDecoder.g("");
          readPos += 3;
        }

        int cidKey;
        cidKey = Integer.parseInt(resultStr = st, 16);
        // A one-byte hit consumes only two hex digits, so the next code starts right after them.
        valueObj = charMapSecondary.get(new Integer(cidKey));
        if (valueObj != null) {
          int required = 2 - resultStr.length();
          int i = 0;
          while (i < required) {
            resultStr = PdfAction.decodeString("") + resultStr;
            i++;
          }

          if (valueObj instanceof Integer) {
            char decodedChar = (char) ((Integer) valueObj).intValue();
            encodedText.append(decodedChar);
            if (map != null) {
              resultMap = map;
              String intCharObj = new String(String.valueOf(decodedChar));
              Object valueStr = new String(resultStr);
              resultMap.put(intCharObj, valueStr);
            }
          } else {
            // One code can map to several chars, as with ligatures. Only the first char records
            // the code and the others map to "", so that the code is counted once.
            int[] integerArray = (int[]) valueObj;
            for (int loop = 0; loop < integerArray.length; loop++) {
              encodedText.append((char) integerArray[loop]);
              if (map != null) {
                String intCharObj = new String(String.valueOf((char) integerArray[loop]));
                Object valueStr = loop == 0 ? new String(resultStr) : "";
                map.put(intCharObj, valueStr);
              }
            }
          }
        } else {
          // On a one-byte miss, the same pending digits are extended to a four-digit code, with
          // the same early-'>' padding as in convertHexString.
          if (text.charAt(readPos) == '>') {
            st = resultStr + ArithmeticIntegerDecoder.g("");
            readPos += 2;
          } else {
            st = resultStr + text.charAt(readPos++);
            if (text.charAt(readPos) == '>') {
              st += '0';
              ++readPos;
            } else {
              st += text.charAt(readPos++);
            }
          }

          cidKey = Integer.parseInt(resultStr = st, 16);
          // If the four-digit code is also missing, nothing is appended and the digits are
          // dropped.
          valueObj = charMapPrimary.get(new Integer(cidKey));
          if (valueObj != null) {
            int required = 4 - resultStr.length();
            int i = 0;
            while (i < required) {
              resultStr = PdfAction.decodeString("") + resultStr;
              i++;
            }

            if (valueObj instanceof Integer) {
              char decodedChar = (char) ((Integer) valueObj).intValue();
              encodedText.append(decodedChar);
              if (map != null) {
                resultMap = map;
                String intCharObj = new String(String.valueOf(decodedChar));
                Object valueStr = new String(resultStr);
                resultMap.put(intCharObj, valueStr);
              }
            } else {
              int[] integerArray = (int[]) valueObj;
              for (int loop = 0; loop < integerArray.length; loop++) {
                encodedText.append((char) integerArray[loop]);
                if (map != null) {
                  String intCharObj = new String(String.valueOf((char) integerArray[loop]));
                  Object valueStr = loop == 0 ? new String(resultStr) : "";
                  map.put(intCharObj, valueStr);
                }
              }
            }
          }
        }

        st = "";
        count = readPos;
      }
    } else {
      int totalLen = text.length();
      for (readPos = 0; readPos < totalLen; readPos++) {
        ArithmeticIntegerDecoder.g("");
        String suffix = PdfAction.decodeString("");
        String temp2 = Integer.toHexString(text.charAt(readPos));
        String temp1 = temp2 + suffix;
        if (readPos + 1 < totalLen) {
          String nextHex = Integer.toHexString(text.charAt(readPos + 1));
          // The second char's hex is zero-padded to two digits, so "A" followed by char 0x05 gives
          // "4105".
          temp1 = temp2 + (nextHex.length() == 1 ? "0" + nextHex : nextHex);
          int intValue2 = (char) Integer.parseInt(temp1, 16);
          valueObj = charMapPrimary.get(new Integer(intValue2));
          if (valueObj != null) {
            if (valueObj instanceof Integer) {
              char decodedChar = (char) ((Integer) valueObj).intValue();
              encodedText.append(decodedChar);
              int required = 4 - temp1.length();
              int i = 0;
              while (i < required) {
                temp1 = ArithmeticIntegerDecoder.g("") + temp1;
                i++;
              }

              if (map != null) {
                resultMap = map;
                String intCharObj = new String(String.valueOf(decodedChar));
                Object valueStr = new String(temp1);
                resultMap.put(intCharObj, valueStr);
              }

            } else {
              int[] integerArray = (int[]) valueObj;
              for (int loop = 0; loop < integerArray.length; loop++) {
                encodedText.append((char) integerArray[loop]);
                if (map != null) {
                  String intCharObj = new String(String.valueOf((char) integerArray[loop]));
                  Object valueStr = loop == 0 ? new String(temp1) : "";
                  map.put(intCharObj, valueStr);
                }
              }
            }

            // A two-char hit consumes the next char as well.
            ++readPos;
          } else {
            // Here temp2 is the current char's hex, so intVal equals that char and can be emitted
            // unchanged on a miss.
            char intVal = (char) Integer.parseInt(temp2, 16);
            valueObj = charMapSecondary.get(new Integer(intVal));
            if (valueObj != null) {
              if (valueObj instanceof Integer) {
                char decodedChar = (char) ((Integer) valueObj).intValue();
                encodedText.append(decodedChar);
                int required = 4 - temp2.length();
                int i = 0;
                while (i < required) {
                  temp2 = PdfAction.decodeString("") + temp2;
                  i++;
                }

                if (map != null) {
                  resultMap = map;
                  String intCharObj = new String(String.valueOf((char) ((Integer) valueObj).intValue()));
                  Object valueStr = new String(temp2);
                  resultMap.put(intCharObj, valueStr);
                }

              } else {
                int[] integerArray = (int[]) valueObj;
                for (int loop = 0; loop < integerArray.length; loop++) {
                  encodedText.append((char) integerArray[loop]);
                  if (map != null) {
                    String intCharObj = new String(String.valueOf((char) integerArray[loop]));
                    Object valueStr = loop == 0 ? new String(temp2) : "";
                    map.put(intCharObj, valueStr);
                  }
                }

              }
            } else {
              encodedText.append(intVal);
              if (map != null) {
                map.put(new String(String.valueOf(intVal)), new String(temp2));
              }
            }
          }
        } else {
          // Last char with no partner: the code joins its hex with the PdfAction.decodeString
          // result before the primary lookup, then falls back to the one-char lookup as above.
          int intValue2 = (char) Integer.parseInt(temp1, 16);
          valueObj = charMapPrimary.get(new Integer(intValue2));
          if (valueObj != null) {
            if (valueObj instanceof Integer) {
              char decodedChar = (char) ((Integer) valueObj).intValue();
              encodedText.append(decodedChar);
              int required = 4 - temp1.length();
              int i = 0;
              while (i < required) {
                temp1 = ArithmeticIntegerDecoder.g("") + temp1;
                i++;
              }

              if (map != null) {
                resultMap = map;
                String intCharObj = new String(String.valueOf(decodedChar));
                Object valueStr = new String(temp1);
                resultMap.put(intCharObj, valueStr);
              }

            } else {
              int[] integerArray = (int[]) valueObj;
              for (int loop = 0; loop < integerArray.length; loop++) {
                encodedText.append((char) integerArray[loop]);
                if (map != null) {
                  String intCharObj = new String(String.valueOf((char) integerArray[loop]));
                  Object valueStr = loop == 0 ? new String(temp1) : "";
                  map.put(intCharObj, valueStr);
                }
              }
            }
          } else {
            char intVal = (char) Integer.parseInt(temp2, 16);
            valueObj = charMapSecondary.get(new Integer(intVal));
            if (valueObj != null) {
              if (valueObj instanceof Integer) {
                char decodedChar = (char) ((Integer) valueObj).intValue();
                encodedText.append(decodedChar);
                int required = 4 - temp2.length();
                int i = 0;
                while (i < required) {
                  temp2 = PdfAction.decodeString("") + temp2;
                  i++;
                }

                if (map != null) {
                  resultMap = map;
                  String intCharObj = new String(String.valueOf((char) ((Integer) valueObj).intValue()));
                  Object valueStr = new String(temp2);
                  resultMap.put(intCharObj, valueStr);
                }

              } else {
                int[] integerArray = (int[]) valueObj;
                for (int loop = 0; loop < integerArray.length; loop++) {
                  char decodedChar = (char) integerArray[loop];
                  encodedText.append(decodedChar);
                  if (map != null) {
                    String intCharObj = new String(String.valueOf((char) integerArray[loop]));
                    Object valueStr = loop == 0 ? new String(temp2) : "";
                    map.put(intCharObj, valueStr);
                  }
                }
              }
            } else {
              encodedText.append(intVal);
              if (map != null) {
                map.put(new String(String.valueOf(intVal)), new String(temp2));
              }
            }
          }

        }
      }
    }

    return encodedText.toString();
  }

  /**
   * Runs its work only while both code maps are null; once created, they stay, even if empty, so
   * the parsing happens at most once per font. Synchronized, so that concurrent text calls do not
   * parse twice.
   */
  private synchronized void loadCMaps() throws PdfException {
    if ((charMapPrimary == null) && (charMapSecondary == null)) {
      // For encoding types 4 and 5, the code maps are built only by prepareUnicodeMap.
      if ((encodingType != 4)
          && (encodingType != 5)) {
        CMapReader reader = new CMapReader();
        // Embedded sources win over cmapName; fontSource is parsed first and embeddedCmapData is
        // added to the same maps.
        if (useEmbeddedCMap) {
          charMapPrimary = new HashMap();
          charMapSecondary = new HashMap();
          if (fontSource != null) {
            if (fontSource instanceof String) {
              reader.parseResource((String) fontSource, charMapPrimary, charMapSecondary, true);
            } else if (fontSource instanceof ByteBuffer) {
              reader.parseBuffer((ByteBuffer) fontSource, charMapPrimary, charMapSecondary, true);
            }
          }
          if (embeddedCmapData != null) {
            reader.parseBuffer(embeddedCmapData, charMapPrimary, charMapSecondary, true);
          }
        } else if ((cmapName != null) && !cmapName.toLowerCase()
            .startsWith(ArithmeticIntegerDecoder.g(""))) {
          charMapPrimary = new HashMap();
          charMapSecondary = new HashMap();
          reader.parseResource(cmapName, charMapPrimary, charMapSecondary, true);
        }
      }
    }
  }

  /**
   * Runs its work only while neither charCodeToUnicodeMap nor charMapPrimary exists. The branches
   * are tried in order: ToUnicode data, then the registry/ordering resource for encoding types 4
   * and 5, then the embedded CMap, then the named CMap. When no branch applies, nothing is created
   * and the next call checks again.
   */
  private synchronized void prepareUnicodeMap() throws PdfException {
    if ((charCodeToUnicodeMap == null) && (charMapPrimary == null)) {
      CMapReader reader = new CMapReader();
      if (ToUnicodeStream != null) {
        if (charCodeToUnicodeMap == null)
          charCodeToUnicodeMap = new HashMap();
        reader.parseBufferSimple(ToUnicodeStream, charCodeToUnicodeMap);
      } else if ((encodingType == 4 ||
          encodingType == 5) && cmapEmbedded) {
        if (charCodeToUnicodeMap == null) {
          charCodeToUnicodeMap = new HashMap();
        }

        // The built name is replaced when its lowercased form starts with the tested prefix.
        String str = registry + PdfAction.decodeString("") + ordering + ArithmeticIntegerDecoder.g("") + PdfAction.decodeString("");
        if (str.toLowerCase()
            .startsWith(ArithmeticIntegerDecoder.g("")))
          str = PdfAction.decodeString("");
        reader.parseResource(str, charCodeToUnicodeMap, null, false);
      } else if (useEmbeddedCMap && cmapEmbedded) {
        charMapPrimary = new HashMap();
        charMapSecondary = new HashMap();
        if (fontSource != null) {
          if (fontSource instanceof String) {
            reader.parseResource((String) fontSource, charMapPrimary, charMapSecondary, true);
          } else if (fontSource instanceof ByteBuffer) {
            reader.parseBuffer((ByteBuffer) fontSource, charMapPrimary, charMapSecondary, true);
          }
        }
        if (embeddedCmapData != null) {
          reader.parseBuffer(embeddedCmapData, charMapPrimary, charMapSecondary, true);
        }

        if (unicodeMap == null) {
          unicodeMap = new HashMap();
        }

        String str = registry + ArithmeticIntegerDecoder.g("") + ordering + PdfAction.decodeString("") + ArithmeticIntegerDecoder.g("");
        reader.parseResource(str, unicodeMap, null, false);
      } else if ((cmapName != null) && !cmapName.toLowerCase()
          .startsWith(PdfAction.decodeString("")) &&
          cmapEmbedded) {
        if (charMapPrimary == null) {
          charMapPrimary = new HashMap();
          charMapSecondary = new HashMap();
        }
        reader.parseResource(cmapName, charMapPrimary, charMapSecondary, true);

        if (unicodeMap == null) {
          unicodeMap = new HashMap();
        }
        String str = registry + ArithmeticIntegerDecoder.g("") + ordering + PdfAction.decodeString("") + ArithmeticIntegerDecoder.g("");
        reader.parseResource(str, unicodeMap, null, false);
      }

      // A result is kept only if the ToUnicode map has entries or all three code maps do.
      // Otherwise every map is emptied but left non-null, so later calls to this method and to
      // loadCMaps do not rebuild them.
      if ((charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty())
          || (charMapPrimary != null && !charMapPrimary.isEmpty() && charMapSecondary != null &&
          (charMapSecondary.size() != 0) && unicodeMap != null && !unicodeMap.isEmpty())) {
        //do nothing
      } else {
        if (charCodeToUnicodeMap != null) {
          charCodeToUnicodeMap.clear();
        }

        if (charMapPrimary != null) {
          charMapPrimary.clear();
        }

        if (charMapSecondary != null) {
          charMapSecondary.clear();
        }

        if (unicodeMap != null) {
          unicodeMap.clear();
        }
      }
    }
  }

  void setCmapEmbedded(boolean flag) {
    cmapEmbedded = flag;
  }

  void setEmbeddedCmapData(ByteBuffer data) {
    embeddedCmapData = data;
  }

  /**
   * Used by getEncodedTextForNonEmbFont: NUL chars are dropped, mapped chars are replaced by one
   * or more chars, and unmapped chars pass through. For example, with the map {0x41 -> 0x3042},
   * the text "A\0B" becomes char 0x3042 followed by 'B'.
   */
  private String applyCharMap(HashMap map, String text) {
    int loop;

    StringBuffer sb = new StringBuffer();
    Object o = null;
    char ch;
    for (loop = 0; loop < text.length(); loop++) {
      ch = text.charAt(loop);
      if (ch == 0) {
        continue;
      }
      // The keys are Integer, so the char is boxed as an Integer to match how the maps were
      // filled.
      o = map.get(new Integer(ch));
      if (o != null) {
        if (o instanceof Integer) {
          sb.append((char) ((Integer) o).intValue());
        } else {
          int[] values = (int[]) o;
          for (int n = 0; n < values.length; n++) {
            sb.append((char) values[n]);
          }
        }
      } else {
        sb.append(text.charAt(loop));
      }
    }

    return sb.toString();
  }

  /**
   * Clearing leaves the maps non-null and empty, so later text calls do not reload them and fall
   * back to hex conversion.
   */
  protected void dispose() throws IOException {
    if (charMapPrimary != null) {
      charMapPrimary.clear();
    }

    if (charMapSecondary != null) {
      charMapSecondary.clear();
    }

    if (unicodeMap != null) {
      unicodeMap.clear();
    }

    if (charCodeToUnicodeMap != null) {
      charCodeToUnicodeMap.clear();
    }

    super.dispose();
  }

  protected String getCIDTextForEmbFont(String text, boolean numBytess, HashMap map) throws PdfException {
    loadCMaps();
    String returnedStr = text;
    // For type-two fonts with CID-to-GID data, a created code map is enough to choose
    // decodeWithCharMaps, even if empty; the other fonts need a map that has entries.
    if (fontType == TYPE_TWO_FONT && cidToGidData != null) {
      if (charMapPrimary != null || charMapSecondary != null) {
        returnedStr = decodeWithCharMaps(text, numBytess, map);
      } else {
        returnedStr = convertHexString(text, numBytess, map);
      }
    } else if ((charMapPrimary != null && charMapPrimary.size() > 0) || (charMapSecondary != null && charMapSecondary.size() > 0)) {
      returnedStr = decodeWithCharMaps(text, numBytess, map);
    } else {
      returnedStr = convertHexString(text, numBytess, map);
    }
    return returnedStr;
  }

  /**
   * ToUnicode entries take precedence; when only charMapPrimary has entries, it is unicodeMap (not
   * the code map) that gets applied.
   */
  protected String getEncodedTextForNonEmbFont(String str) throws PdfException {
    prepareUnicodeMap();
    if (charCodeToUnicodeMap != null && !charCodeToUnicodeMap.isEmpty()) {
      str = applyCharMap(charCodeToUnicodeMap, str);
    } else if (charMapPrimary != null && !charMapPrimary.isEmpty()) {
      str = applyCharMap(unicodeMap, str);
    }
    return str;
  }

  boolean isCmapEmbedded() {
    return cmapEmbedded;
  }

  String getOrdering() {
    return ordering;
  }

}
