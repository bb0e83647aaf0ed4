/*
 * Maps PDF name strings to small integer codes, so a caller can turn a name from a PDF dictionary
 * into an int and branch on it. A static initializer builds one shared HashMap by calling
 * initEntries, which calls addEntry once per name. getCode reads that map and returns -1 for any
 * name that is not registered. The int constants supply the codes, and the Usable_ strings spell a
 * subset of the registered names so they can be passed straight to getCode; nothing writes the map
 * after class initialization.
 */
package com.brinemex.pdfone;

import java.util.HashMap;

/**
 * The class is package-private and final, and its constructor is private, so it is never
 * instantiated; code in com.brinemex.pdfone uses only getCode and the static constants.
 */
final class PdfNameTable {
	/**
	 * Each Usable_ string holds a name exactly as it is registered, so getCode(Usable_Slash)
	 * returns PDF_Slash (128) and getCode(Usable_Butt) returns PDF_Butt (125). The addEntry calls
	 * for these two use literals, so changing only the constant would make its lookup return -1.
	 */
	public static final String Usable_Slash = "Slash";
	public static final String Usable_Butt = "Butt";

	/**
	 * This is a raw map from String name to Integer code, filled by initEntries during class
	 * initialization. getCode casts every value it finds to Integer, so any new entry must store
	 * an Integer, or looking it up throws ClassCastException.
	 */
	private static HashMap nameToCode;

	static { initEntries(); } 

    /**
     * The static block above runs initEntries before this constant and the later ones appear in
     * text order. The map still gets the right values because each constant is a static final int
     * with a literal initializer, which Java treats as a compile-time constant and inlines. If a
     * constant were given a non-constant initializer, such as a method call, initEntries would
     * read 0 for it.
     */
    public static final int PDF_FIRST_PAGE = 24;
    public static final int PDF_LAST_PAGE = 25;
    public static final int PDF_NEXT_PAGE = 26;
    public static final int PDF_PREV_PAGE = 27;
    public static final int PDF_NAMED_ACT_OPEN = 28;
    public static final int PDF_NAMED_ACT_PRINT = 29;
    public static final int PDF_NAMED_ACT_FIND = 30;
    public static final int PDF_NAMED_ACT_SEARCH = 31;

    // ****** Internal name codes

    public static final int PDF_ANNOT_NAME = 138;
    /**
     * The annotation icon names Comment through Insert take codes 160 to 166, just above the stamp
     * range. Each of the seven has a Usable_ string with the same spelling.
     */
    public static final int PDF_Comment = 160;
    public static final int PDF_Key = 161;
    public static final int PDF_Note = 162;
    public static final int PDF_Help = 163;
    public static final int PDF_NewParagraph = 164;
    public static final int PDF_Paragraph = 165;
    public static final int PDF_Insert = 166;

    /**
     * "None" is registered with PDF_None (124), so getCode(Usable_None) gives 124. Usable_N ("N")
     * looks up PDF_H_ENTRY_VAL_N (84), and Usable_ASIS ("SBAsIs") is the key used for
     * PDF_STAMP_ASIS (147).
     */
    public static final String Usable_None = "None";
    public static final String Usable_N = "N";
    public static final String Usable_ASIS = "SBAsIs";
    /**
     * Version codes 1.1 to 1.6 run consecutively from 50 to 55, but 56 onward belongs to page mode
     * codes and VERSION_1_7 is 168. Comparing version codes by value therefore follows version
     * order only up to 1.6.
     */
    public static final int VERSION_1_1 = 50;
    public static final int VERSION_1_2 = 51;
    public static final int VERSION_1_3 = 52;
    /**
     * Codes 80 to 87 are split between this block and the constants at the end: Tag 80, H 81, AS
     * 82, MK 83, N 84, I 85, O 86, P 87.
     */
    public static final int PDF_Tag = 80;
    public static final int PDF_H = 81;
    public static final int PDF_MK = 83;
    public static final int PDF_FB = 98;
    public static final String Usable_FB = "FB";
    /**
     * PDF_VERTICES (135) follows PDF_BE (134); no constant here uses 131, 132 or 133.
     */
    public static final int PDF_VERTICES = 135;
    public static final String Usable_I = "I";
    public static final String Usable_PDF_Tag = "Tag";
    public static final String Usable_Paragraph = "Paragraph";
    public static final String Usable_NewParagraph = "NewParagraph";
    public static final String Usable_Help = "Help";
    public static final String Usable_Note = "Note";

    public static final String Usable_Key = "Key";
    public static final String Usable_Comment = "Comment";

    /**
     * Q (107) and MaxLen (106) sit between Ff (105) and DA (108), which are declared further down.
     */
    public static final int PDF_Q = 107;
    public static final int PDF_MAXLEN = 106;
	/**
	 * PDF_Butt (125) lies between PDF_None (124) and PDF_ROpenArrow (126) in the line-ending range
	 * 121 to 128; no constant uses 119 or 120.
	 */
	public static final int PDF_Butt = 125;

	/**
	 * PDF_FS (169) is the highest code in the table, above VERSION_1_7 (168) and PDF_FIXEDPRINT
	 * (167). A new code has to avoid every value already used to keep codes distinct.
	 */
	public static final int PDF_FS = 169;

	public static final String Usable_Insert = "Insert";

    /**
     * The string "1.4" is registered with this code, so getCode("1.4") returns 53.
     */
    public static final int VERSION_1_4 = 53;

    public static final int PDF_RECT = 140;

    /**
     * "IF" maps to 94, between TP (93) and SW (95).
     */
    public static final int PDF_IF = 94;

    /**
     * These three are the codes for the bare names "N", "O" and "P". A name has only one entry in
     * the map, so getCode("P") is 87 wherever P appears, and the caller must work out its meaning
     * from context.
     */
    public static final int PDF_H_ENTRY_VAL_N = 84;
    public static final int PDF_H_ENTRY_VAL_O = 86;
    public static final int PDF_H_ENTRY_VAL_P = 87;

    // ****** Adds a name and its internal code to the hash map.
    private static void addEntry(Object key, Object code)
    {
        // HashMap.put replaces any earlier value, so registering a name twice would silently keep
        // the later code. Every key passed in initEntries is currently distinct.
        nameToCode.put(key, code);
   }

   /**
    * The static initializer calls this exactly once. It creates the map and then registers every
    * name; the order of the calls would matter only if a key were repeated, in which case the last
    * call wins.
    */
   private static void initEntries()
   {
        nameToCode = new HashMap();

        //Entries common to various dictionaries such as the
        //page object, the trailer object, catalog dictionary, etc.
        addEntry("MediaBox", new Integer(PDF_MEDIABOX));
        // Keys are case-sensitive, so "cropbox" or "CROPBOX" makes getCode return -1; only the
        // exact spelling registered here matches.
        addEntry("CropBox", new Integer(PDF_CROPBOX));
        addEntry("Resources", new Integer(PDF_RESOURCES));
        addEntry("Rotate", new Integer(PDF_ROTATE));

        addEntry("Annots", new Integer(PDF_ANNOTS));

        addEntry("Text", new Integer(PDF_TEXTANNOT));
        addEntry("Line", new Integer(PDF_LINEANNOT));
        addEntry("Square", new Integer(PDF_SQUAREANNOT));
        addEntry("Circle", new Integer(PDF_CIRCLEANNOT));
        addEntry("Polygon", new Integer(PDF_POLYGONANNOT));
        addEntry("PolyLine", new Integer(PDF_POLYLINEANNOT));
        addEntry("Highlight", new Integer(PDF_HIGHLIGHT));
        addEntry("Squiggly", new Integer(PDF_SQUIGGLY));
        addEntry("StrikeOut", new Integer(PDF_STRIKEOUT));
        addEntry("Underline", new Integer(PDF_UNDERLINE));
        addEntry("Ink", new Integer(PDF_INK));
        addEntry("FreeText", new Integer(PDF_FREETEXTANNOT));
        addEntry("Link", new Integer(PDF_LINKANNOT));
        addEntry("Caret", new Integer(PDF_CARETANNOT));
        addEntry("Stamp", new Integer(PDF_STAMPANNOT));
        addEntry("FileAttachment", new Integer(PDF_FILEATTACHMENTANNOT));
        addEntry("Watermark", new Integer(PDF_WATERMARKANNOT));
        addEntry("Widget", new Integer(PDF_WIDGET));


        // Actions short forms
        addEntry("FirstPage", new Integer(PDF_FIRST_PAGE));
        // Named action names share the map with all other names. "Open" (28) and "OpenArrow" (122)
        // are separate entries because HashMap matches the whole key string.
        addEntry("LastPage", new Integer(PDF_LAST_PAGE));
        addEntry("NextPage", new Integer(PDF_NEXT_PAGE));
        addEntry("PrevPage", new Integer(PDF_PREV_PAGE));
        addEntry("Open", new Integer(PDF_NAMED_ACT_OPEN));
        addEntry("Print", new Integer(PDF_NAMED_ACT_PRINT));
        addEntry("Find", new Integer(PDF_NAMED_ACT_FIND));
        // The key includes the prefix and the colon, so a lookup of "Query" alone returns -1.
        addEntry("AcroSrch:Query", new Integer(PDF_NAMED_ACT_SEARCH));

       // Explicit Destination Array types
        addEntry("XYZ", new Integer(PDF_XYZ));
        // Destination type names map to 32 through 39 in this order: XYZ, Fit, FitB, FitH, FitV,
        // FitR, FitBH, FitBV.
        addEntry("Fit", new Integer(PDF_FIT));
        addEntry("FitB", new Integer(PDF_FITB));
        addEntry("FitH", new Integer(PDF_FITH));
        addEntry("FitV", new Integer(PDF_FITV));
        addEntry("FitR", new Integer(PDF_FITR));
        addEntry("FitBH", new Integer(PDF_FITBH));
        addEntry("FitBV", new Integer(PDF_FITBV));

        // Action types
        addEntry("Launch", new Integer(PDF_LAUNCH_ACTION));
        addEntry("URI", new Integer(PDF_URI_ACTION));
        addEntry("Named", new Integer(PDF_NAMED));
        addEntry("JavaScript", new Integer(PDF_JAVASCRIPT_ACTION));
        addEntry("GoTo", new Integer(PDF_GOTO_ACTION));
        addEntry("GoToR", new Integer(PDF_REMOTEGOTO_ACTION));

        //Document level entries
        addEntry("Version", new Integer(PDF_VERSION));
        addEntry("PageMode", new Integer(PDF_PAGEMODE));
        addEntry("PageLayout", new Integer(PDF_PAGELAYOUT));
        addEntry("AcroForm", new Integer(PDF_ACROFORM));
        // Version strings are keys in their own right, so getCode("1.5") returns VERSION_1_5 (54).
        addEntry("1.1", new Integer(VERSION_1_1));
        addEntry("1.2", new Integer(VERSION_1_2));
        addEntry("1.3", new Integer(VERSION_1_3));
        addEntry("1.4", new Integer(VERSION_1_4));
        addEntry("1.5", new Integer(VERSION_1_5));
        addEntry("1.6", new Integer(VERSION_1_6));
        addEntry("1.7", new Integer(VERSION_1_7));
        addEntry("UseOutlines", new Integer(PDF_USEOUTLINES));
        addEntry("UseThumbs", new Integer(PDF_USETHUMBS));
        addEntry("FullScreen", new Integer(PDF_FULLSCREEN));
        addEntry("UseOC", new Integer(PDF_USEOC));
        addEntry("UseAttachments", new Integer(PDF_USEATTACHMENTS));
        addEntry("SinglePage", new Integer(PDF_SINGLEPAGE));
        addEntry("TwoPageRight", new Integer(PDF_TWOPAGE_RIGHT));
        addEntry("TwoColumnLeft", new Integer(PDF_TWOCOLUMN_LEFT));
        addEntry("TwoColumnRight", new Integer(PDF_TWOCOLUMN_RIGHT));
        addEntry("TwoPageLeft", new Integer(PDF_TWOPAGE_LEFT));

        // Viewer preferences dictionary related names
        addEntry("HideToolbar".toUpperCase(), new Integer(PDF_HIDE_TOOLBAR));
        // The six viewer preference names, from HideToolbar through DisplayDocTitle, are stored
        // upper-cased, for example HIDEMENUBAR. getCode("HideMenubar") therefore returns -1, and a
        // caller must upper-case the name before looking it up.
        addEntry("HideMenubar".toUpperCase(), new Integer(PDF_HIDE_MENUBAR));
        addEntry("HideWindowUI".toUpperCase(), new Integer(PDF_HIDE_WINDOWUI));
        addEntry("FitWindow".toUpperCase(), new Integer(PDF_FIT_WINDOW));
        addEntry("CenterWindow".toUpperCase(), new Integer(PDF_CENTER_WINDOW));
        addEntry("DisplayDocTitle".toUpperCase(), new Integer(PDF_DISPLAY_DOCTITLE));
        // UseNone, L2R and R2L are stored exactly as written, unlike the six upper-cased names
        // above.
        addEntry("UseNone", new Integer(PDF_USENONE));
        addEntry("L2R", new Integer(PDF_L2R));
        addEntry("R2L", new Integer(PDF_R2L));

        // Annotation dictionary related names
        addEntry("Sy", new Integer(PDF_Sy));
        addEntry("CA", new Integer(PDF_CA));
        addEntry("Name", new Integer(PDF_NAME));
        addEntry("Graph", new Integer(PDF_Graph));
        addEntry("PushPin", new Integer(PDF_PushPin));
        addEntry("Tag", new Integer(PDF_Tag));
        addEntry("H", new Integer(PDF_H));
        addEntry("AS", new Integer(PDF_AS));
        addEntry("MK", new Integer(PDF_MK));
        // "N" is bound to PDF_H_ENTRY_VAL_N (84) and "I" to PDF_I (85). Neither letter is
        // registered with any other code.
        addEntry("N", new Integer(PDF_H_ENTRY_VAL_N));
        addEntry("I", new Integer(PDF_I));
        addEntry("O", new Integer(PDF_H_ENTRY_VAL_O));
        addEntry("P", new Integer(PDF_H_ENTRY_VAL_P));
        addEntry("R", new Integer(PDF_R));
        addEntry("BC", new Integer(PDF_BC));
        addEntry("BG", new Integer(PDF_BG));
        addEntry("AC", new Integer(PDF_AC));
        addEntry("RC", new Integer(PDF_RC));
        addEntry("TP", new Integer(PDF_TP));
        addEntry("IF", new Integer(PDF_IF));
        addEntry("SW", new Integer(PDF_SW));
        addEntry("S", new Integer(PDF_S));
        addEntry("A", new Integer(PDF_A));
        addEntry("FB", new Integer(PDF_FB));
        addEntry("Opt", new Integer(PDF_OPT));
        addEntry("TI", new Integer(PDF_TI));
        addEntry("V", new Integer(PDF_V));
        addEntry("T", new Integer(PDF_T));
        addEntry("TM", new Integer(PDF_TM));
        addEntry("TU", new Integer(PDF_TU));
        addEntry("Ff", new Integer(PDF_FIELD_FLAG));
        addEntry("MaxLen", new Integer(PDF_MAXLEN));
        addEntry("Q", new Integer(PDF_Q));
        addEntry("DA", new Integer(PDF_DA));
        addEntry("AP", new Integer(PDF_AP));
        addEntry("DV", new Integer(PDF_DV));
        addEntry("IT", new Integer(PDF_IT));
        addEntry("CL", new Integer(PDF_CL));
        addEntry("InkList", new Integer(PDF_INKLIST));
        addEntry("LLE", new Integer(PDF_LLE));
        addEntry("LL", new Integer(PDF_LL));
        addEntry("L", new Integer(PDF_L));
        addEntry("IC", new Integer(PDF_IC));
        addEntry("LE", new Integer(PDF_LE));
        addEntry("Diamond", new Integer(PDF_Diamond));
        addEntry("OpenArrow", new Integer(PDF_OpenArrow));
        addEntry("ClosedArrow", new Integer(PDF_ClosedArrow));
        addEntry("None", new Integer(PDF_None));
        // "Butt" and "Slash" can also be looked up through Usable_Butt and Usable_Slash, which
        // hold the same text.
        addEntry("Butt", new Integer(PDF_Butt));
        addEntry("ROpenArrow", new Integer(PDF_ROpenArrow));
        addEntry("RClosedArrow", new Integer(PDF_RClosedArrow));
        addEntry("Slash", new Integer(PDF_Slash));
        addEntry("QuadPoints", new Integer(PDF_QUADPOINTS));
        addEntry("Subtype", new Integer(PDF_SUBTYPE));
        addEntry("BE", new Integer(PDF_BE));
        addEntry("Vertices", new Integer(PDF_VERTICES));
        addEntry("Contents", new Integer(PDF_CONTENTS));
        addEntry("Subj", new Integer(PDF_ANNOT_SUBJECT));
        // Several keys differ from their constant names: "Subj" maps to PDF_ANNOT_SUBJECT (137),
        // "NM" to PDF_ANNOT_NAME (138), "C" to PDF_COLOR (141) and "Ff" to PDF_FIELD_FLAG (105).
        addEntry("NM", new Integer(PDF_ANNOT_NAME));

        addEntry("F", new Integer(PDF_F));
        addEntry("Rect", new Integer(PDF_RECT));
        addEntry("C", new Integer(PDF_COLOR));
        addEntry("Popup", new Integer(PDF_POPUP));

        addEntry("BS", new Integer(PDF_BS));
        addEntry("W", new Integer(PDF_W));
        addEntry("D", new Integer(PDF_D));

        addEntry("SBApproved", new Integer(PDF_STAMP_APPROVED));
        // Stamp keys carry an "SB" prefix, and the Usable_ stamp strings hold the same prefixed
        // text. For example, getCode(Usable_DRAFT) returns 159.
        addEntry(Usable_ASIS, new Integer(PDF_STAMP_ASIS));
        addEntry("SBConfidential", new Integer(PDF_STAMP_CONFIDENTIAL));
        addEntry("SBDepartmental", new Integer(PDF_STAMP_DEPARTMENTAL));
        addEntry("SBExperimental", new Integer(PDF_STAMP_EXPERIMENTAL));
        addEntry("SBExpired", new Integer(PDF_STAMP_EXPIRED));
        addEntry("SBFinal", new Integer(PDF_STAMP_FINAL));
        addEntry("SBForComment", new Integer(PDF_STAMP_FOR_COMMENT));
        addEntry("SBForPublicRelease", new Integer(PDF_STAMP_FOR_PUBLIC_RELEASE));
        addEntry("SBNotApproved", new Integer(PDF_STAMP_NOT_APPROVED));
        addEntry("SBNotForPublicRelease", new Integer(PDF_STAMP_NOT_FOR_PUBLIC_RELEASE));
        addEntry("SBSold", new Integer(PDF_STAMP_SOLD));
        addEntry("SBTopSecret", new Integer(PDF_STAMP_TOP_SECRET));
        addEntry("SBDraft", new Integer(PDF_STAMP_DRAFT));

		addEntry("Comment", new Integer(PDF_Comment));
		addEntry("Key", new Integer(PDF_Key));
		// Note, Help, NewParagraph, Paragraph and Insert are registered through their Usable_
		// constants, so key and string cannot drift apart. Comment and Key above use literals that
		// equal Usable_Comment and Usable_Key.
		addEntry(Usable_Note, new Integer(PDF_Note));
		addEntry(Usable_Help, new Integer(PDF_Help));
		addEntry(Usable_NewParagraph, new Integer(PDF_NewParagraph));
		addEntry(Usable_Paragraph, new Integer(PDF_Paragraph));
		addEntry(Usable_Insert, new Integer(PDF_Insert));
		// FixedPrint (167) and FS (169) are the last entries; 168 belongs to VERSION_1_7,
		// registered earlier.
		addEntry("FixedPrint", new Integer(PDF_FIXEDPRINT));
		addEntry("FS", new Integer(PDF_FS));
   }


    /**
     * Instances are never created; all state lives in static fields.
     */
    private PdfNameTable() {}


    // Returns the internal code registered for the name, or -1 if unknown.
    static int getCode(String name) {
        // The map is written only during class initialization, and this method just reads it. A
        // null name finds no entry and yields -1, because HashMap accepts null in get.
        Object wrapper = nameToCode.get(name);
        // Every registered code lies between 1 and 169, so -1 never collides with one. For
        // example, getCode("Rect") returns 140 and getCode("Rectangle") returns -1.
        return wrapper == null ? -1 : ((Integer)wrapper).intValue();
    }

    // Constants
    public static final int VERSION_1_5 = 54;
    public static final int VERSION_1_6 = 55;
    public static final int VERSION_1_7 = 168;
    /**
     * Codes 1 to 5 cover the page-level keys MediaBox through Annots, and 6 to 23 cover the
     * annotation subtypes Text through Widget, in the same order as their registrations.
     */
    public static final int PDF_MEDIABOX = 1;
    public static final int PDF_CROPBOX = 2;
    public static final int PDF_RESOURCES = 3;
    public static final int PDF_ROTATE = 4;
    public static final int PDF_ANNOTS = 5;
    public static final int PDF_TEXTANNOT = 6;
    public static final int PDF_LINEANNOT = 7;
    public static final int PDF_SQUAREANNOT = 8;
    public static final int PDF_CIRCLEANNOT = 9;
    public static final int PDF_POLYGONANNOT = 10;
    public static final int PDF_POLYLINEANNOT = 11;
    public static final int PDF_HIGHLIGHT = 12;
    public static final int PDF_SQUIGGLY = 13;
    public static final int PDF_STRIKEOUT = 14;
    public static final int PDF_UNDERLINE = 15;
    public static final int PDF_INK = 16;
    public static final int PDF_FREETEXTANNOT = 17;
    public static final int PDF_LINKANNOT = 18;
    public static final int PDF_CARETANNOT = 19;
    public static final int PDF_STAMPANNOT = 20;
    public static final int PDF_FILEATTACHMENTANNOT = 21;
    public static final int PDF_WATERMARKANNOT = 22;
    public static final int PDF_WIDGET = 23;
    public static final int PDF_XYZ = 32;
    public static final int PDF_FIT = 33;
    public static final int PDF_FITB = 34;
    public static final int PDF_FITH = 35;
    public static final int PDF_FITV = 36;
    public static final int PDF_FITR = 37;
    public static final int PDF_FITBH = 38;
    public static final int PDF_FITBV = 39;
    public static final int PDF_LAUNCH_ACTION = 40;
    public static final int PDF_URI_ACTION = 41;
    public static final int PDF_NAMED = 42;
    public static final int PDF_JAVASCRIPT_ACTION = 43;
    public static final int PDF_GOTO_ACTION = 44;
    public static final int PDF_REMOTEGOTO_ACTION = 45;
    public static final int PDF_VERSION = 46;
    public static final int PDF_PAGEMODE = 47;
    public static final int PDF_PAGELAYOUT = 48;
    public static final int PDF_ACROFORM = 49;
    public static final int PDF_USEOUTLINES = 56;
    public static final int PDF_USETHUMBS = 57;
    public static final int PDF_FULLSCREEN = 58;
    public static final int PDF_USEOC = 59;
    public static final int PDF_USEATTACHMENTS = 60;
    public static final int PDF_SINGLEPAGE = 61;
    public static final int PDF_TWOPAGE_RIGHT = 62;
    public static final int PDF_TWOCOLUMN_LEFT = 63;
    public static final int PDF_TWOCOLUMN_RIGHT = 64;
    public static final int PDF_TWOPAGE_LEFT = 65;
    public static final int PDF_HIDE_TOOLBAR = 66;
    public static final int PDF_HIDE_MENUBAR = 67;
    public static final int PDF_HIDE_WINDOWUI = 68;
    public static final int PDF_FIT_WINDOW = 69;
    public static final int PDF_CENTER_WINDOW = 70;
    public static final int PDF_DISPLAY_DOCTITLE = 71;
    public static final int PDF_USENONE = 72;
    public static final int PDF_L2R = 73;
    public static final int PDF_R2L = 74;
    /**
     * Sy (75) through PushPin (79) follow R2L (74); Tag (80) through P (87) are declared near the
     * top of the class.
     */
    public static final int PDF_Sy = 75;
    public static final int PDF_CA = 76;
    public static final int PDF_NAME = 77;
    public static final int PDF_Graph = 78;
    public static final int PDF_PushPin = 79;
    public static final int PDF_AS = 82;
    public static final int PDF_I = 85;
    public static final int PDF_R = 88;
    public static final int PDF_BC = 89;
    public static final int PDF_BG = 90;
    public static final int PDF_AC = 91;
    public static final int PDF_RC = 92;
    public static final int PDF_TP = 93;
    public static final int PDF_SW = 95;
    public static final int PDF_S = 96;
    public static final int PDF_A = 97;
    public static final int PDF_OPT = 99;
    public static final int PDF_TI = 100;
    public static final int PDF_V = 101;
    public static final int PDF_T = 102;
    public static final int PDF_TM = 103;
    public static final int PDF_TU = 104;
    public static final int PDF_FIELD_FLAG = 105;
    public static final int PDF_DA = 108;
    public static final int PDF_AP = 109;
    public static final int PDF_DV = 110;
    public static final int PDF_IT = 111;
    public static final int PDF_CL = 112;
    public static final int PDF_INKLIST = 113;
    public static final int PDF_LLE = 114;
    public static final int PDF_LL = 115;
    public static final int PDF_L = 116;
    public static final int PDF_IC = 117;
    public static final int PDF_LE = 118;
    /**
     * The line-ending styles run from Diamond (121) to Slash (128), except Butt (125), which is
     * declared near the top.
     */
    public static final int PDF_Diamond = 121;
    public static final int PDF_OpenArrow = 122;
    public static final int PDF_ClosedArrow = 123;
    public static final int PDF_None = 124;
    public static final int PDF_ROpenArrow = 126;
    public static final int PDF_RClosedArrow = 127;
    public static final int PDF_Slash = 128;
    public static final int PDF_QUADPOINTS = 129;
    public static final int PDF_SUBTYPE = 130;
    public static final int PDF_BE = 134;
    public static final int PDF_CONTENTS = 136;
    public static final int PDF_ANNOT_SUBJECT = 137;
    public static final int PDF_F = 139;
    public static final int PDF_COLOR = 141;
    public static final int PDF_POPUP = 142;
    public static final int PDF_BS = 143;
    public static final int PDF_W = 144;
    public static final int PDF_D = 145;
    /**
     * Stamp codes run from 146 to 159 in the same order as their registrations. Ordering them does
     * not depend on that, because each name is mapped explicitly.
     */
    public static final int PDF_STAMP_APPROVED = 146;
    public static final int PDF_STAMP_ASIS = 147;
    public static final int PDF_STAMP_CONFIDENTIAL = 148;
    public static final int PDF_STAMP_DEPARTMENTAL = 149;
    public static final int PDF_STAMP_EXPERIMENTAL = 150;
    public static final int PDF_STAMP_EXPIRED = 151;
    public static final int PDF_STAMP_FINAL = 152;
    public static final int PDF_STAMP_FOR_COMMENT = 153;
    public static final int PDF_STAMP_FOR_PUBLIC_RELEASE = 154;
    public static final int PDF_STAMP_NOT_APPROVED = 155;
    public static final int PDF_STAMP_NOT_FOR_PUBLIC_RELEASE = 156;
    public static final int PDF_STAMP_SOLD = 157;
    public static final int PDF_STAMP_TOP_SECRET = 158;
    public static final int PDF_STAMP_DRAFT = 159;
    public static final int PDF_FIXEDPRINT = 167;
    /**
     * These strings equal the map keys, so getCode(Usable_VERSION_1_7) returns 168.
     */
    public final static String Usable_VERSION_1_1 = "1.1";
    public final static String Usable_VERSION_1_2 = "1.2";
    public final static String Usable_VERSION_1_3 = "1.3";
    public final static String Usable_VERSION_1_4 = "1.4";
    public final static String Usable_VERSION_1_5 = "1.5";
    public final static String Usable_VERSION_1_6 = "1.6";
    public final static String Usable_VERSION_1_7 = "1.7";
    /**
     * Each stamp string matches its addEntry key. Usable_ASIS is declared near the top and is the
     * only one passed directly to addEntry.
     */
    public final static String Usable_NOT_APPROVED = "SBNotApproved";
    public final static String Usable_APPROVED = "SBApproved";
    public final static String Usable_EXPERIMENTAL = "SBExperimental";
    public final static String Usable_NOT_FOR_PUBLIC_RELEASE = "SBNotForPublicRelease";
    public final static String Usable_FOR_PUBLIC_RELEASE = "SBForPublicRelease";
    public final static String Usable_CONFIDENTIAL = "SBConfidential";
    public final static String Usable_FOR_COMMENT = "SBForComment";
    public final static String Usable_TOP_SECRET = "SBTopSecret";
    public final static String Usable_DRAFT = "SBDraft";
    public final static String Usable_FINAL = "SBFinal";
    public final static String Usable_DEPARTMENTAL = "SBDepartmental";
    public final static String Usable_EXPIRED = "SBExpired";
    public final static String Usable_SOLD = "SBSold";
    /**
     * These five line-ending strings equal their keys. Together with Usable_None, Usable_Butt and
     * Usable_Slash near the top, they spell all eight names registered with codes 121 to 128.
     */
    public final static String Usable_Diamond = "Diamond";
    public final static String Usable_OpenArrow = "OpenArrow";
    public final static String Usable_ClosedArrow = "ClosedArrow";
    public final static String Usable_RClosedArrow = "RClosedArrow";
    public final static String Usable_ROpenArrow = "ROpenArrow";
    public final static String Usable_SW = "SW";
    public final static String Usable_PDF_Graph = "Graph";
    public final static String Usable_PDF_PushPin = "PushPin";
    
    /**
     * Usable_PDF_Sy, Usable_LLE and Usable_LL look up 75, 114 and 115.
     */
    public final static String Usable_PDF_Sy = "Sy";
    public final static String Usable_LL = "LL";
    public final static String Usable_LLE = "LLE";
    /**
     * Usable_P and Usable_O give 87 and 86 (PDF_H_ENTRY_VAL_P and PDF_H_ENTRY_VAL_O), and
     * Usable_TI gives 100.
     */
    public final static String Usable_P = "P";
    public final static String Usable_O = "O";
    public final static String Usable_TI = "TI";
}
