/*
 * Maps operator token strings to fixed integer codes, so a token read as text can be handled as an
 * int. Each operator has a public String constant (OPTR_CS_*) and a public int constant (CS_*)
 * with the same suffix. When the class is first initialized, a static block fills a private
 * HashMap with one entry per pair. getOperatorVal adjusts the token, looks it up in that map, and
 * returns the code or -1. The class is final with a private constructor, so it is reached only
 * through its statics.
 */
package com.brinemex.pdfone;

import java.util.HashMap;

/**
 * Holds only static members. The map is written only inside initOperatorTable, which runs once
 * from the static block, so lookups see the same mapping for the life of the class.
 */
final class ContentOperator
{
	/**
	 * The string side of each operator pair: the text that getOperatorVal looks up. Each name here
	 * has a CS_ int constant with the same suffix, and initOperatorTable joins the two. A token
	 * added here without a matching int and map entry is never found, and getOperatorVal returns
	 * -1 for it.
	 */
	public static final String OPTR_CS_BX = "";
	public static final String OPTR_CS_EX = "";
	public static final String OPTR_CS_BI = "";
	public static final String OPTR_CS_EI = "";
	public static final String OPTR_CS_BMC = "";
	public static final String OPTR_CS_EMC = "";
	public static final String OPTR_CS_D0 = "";
	public static final String OPTR_CS_D1 = "";
	public static final String OPTR_CS_DP = "";
	public static final String OPTR_CS_BDC = "";
	public static final String OPTR_CS_MP = "";
	public static final String OPTR_CS_MovePoint = "";
	public static final String OPTR_CS_Line = "";
	public static final String OPTR_CS_Rectangle = "";
	public static final String OPTR_CS_CurveTo_c = "";
	public static final String OPTR_CS_CurveTo_v = "";
	public static final String OPTR_CS_CurveTo_y = "";
	public static final String OPTR_CS_ClosePath = "";
	public static final String OPTR_CS_StrokePath = "";
	public static final String OPTR_CS_StrokePath_s = "";
	public static final String OPTR_CS_FillPath = "";
	public static final String OPTR_CS_FillPath_F = "";
	public static final String OPTR_CS_FillPathEvenOdd = "";
	public static final String OPTR_CS_FillStrokePath = "";
	public static final String OPTR_CS_CloseFillStrokePath_Even = "";
	public static final String OPTR_CS_FillStrokePath_Even = "";
	public static final String OPTR_CS_FillStrokePath_b = "";
	public static final String OPTR_CS_EndPath = "";
	public static final String OPTR_CS_ClippingWinding = "";
	public static final String OPTR_CS_ClippingAlternate = "";
	public static final String OPTR_CS_InvokeXObj = "";
	public static final String OPTR_CS_SetColorSpace_Fill = "";
	public static final String OPTR_CS_SetColorSpace_Stroke = "";
	public static final String OPTR_CS_Width = "";
	public static final String OPTR_CS_ColorSpace_Stroke = "";
	public static final String OPTR_CS_ColorSpace_cs = "";
	public static final String OPTR_CS_Glevel_G = "";
	public static final String OPTR_CS_g = "";
	public static final String OPTR_CS_nRG = "";
	public static final String OPTR_CS_rg = "";
    public static final String OPTR_CS_LineCapStyle = "";
    public static final String OPTR_CS_LineJoin = "";
	public static final String OPTR_CS_MeterLimit = "";
	public static final String OPTR_CS_DashPattern = "";
	public static final String OPTR_CS_Pathflatness = "";
	public static final String OPTR_CS_GrpahicalState_gs = "";
	public static final String OPTR_CS_TextRise_Ts = "";
	public static final String OPTR_CS_ShadingPattern_sh = "";
	public static final String OPTR_CS_RI = "";
	public static final String OPTR_CS_BrushColor_k = "";
	public static final String OPTR_CS_PenColor_K = "";
	public static final String OPTR_CS_StrokeColor_SCN = "";
	public static final String OPTR_CS_NonStrokeColor_scn = "";
	public static final String OPTR_CS_Transformation_TAsterix = "";
	public static final String OPTR_CS_WordSpace_Tw = "";
	public static final String OPTR_CS_TextCharSpace_Tc = "";
	public static final String OPTR_CS_TextLead = "";
	public static final String OPTR_CS_TransformationMatrix = "";
	public static final String OPTR_CS_TextRendering = "";
	public static final String OPTR_CS_TextFont = "";
	public static final String OPTR_CS_ShowText = "";
	/**
	 * One of the two constants written as a visible character literal: a single apostrophe, paired
	 * with CS_Single_Quote, code 24.
	 */
	public static final String OPTR_CS_Single_Quote = "'";
	/**
	 * A lone double-quote character, escaped with a backslash inside the Java literal; paired with
	 * CS_Double_Quote, code 25.
	 */
	public static final String OPTR_CS_Double_Quote = "\"";
	public static final String OPTR_CS_ShowText_TJ = "";
	public static final String OPTR_CS_TextPosition_TD = "";
	public static final String OPTR_CS_TextPosition = "";
	public static final String OPTR_CS_TextMatrix = "";
	public static final String OPTR_CS_BeginText = "";
	public static final String OPTR_CS_EndText = "";
	public static final String OPTR_CS_HorizontalScale_Tz = "";
	public static final String OPTR_CS_SaveGS = "";
	public static final String OPTR_CS_RestoreGS = "";
	public static final String OPTR_CS_ID = "";
	    
	/**
	 * The integer side of the pairs. The codes run from 1 to 73, each used once with no gaps. An
	 * array indexed by code therefore needs 74 slots with slot 0 unused, and no code can be
	 * mistaken for the -1 that getOperatorVal returns for an unknown token. These are declared in
	 * a different order from the string constants above; only the pairing by name in
	 * initOperatorTable links a string to its code.
	 */
	public static final int CS_BX                                         =  1;
	public static final int CS_BI                                         =  2;
	public static final int CS_EMC                                        =  3;
	public static final int CS_EX                                         =  4;
	public static final int CS_ID                                         =  5;
	public static final int CS_D0                                         =  6;
	public static final int CS_D1                                         =  7;
	public static final int CS_BMC                                        =  8;
	public static final int CS_BDC                                        =  9;
	public static final int CS_DP                                         = 10;
	public static final int CS_EI                                         = 11;
	public static final int CS_MP                                         = 12;
	public static final int CS_BeginText                                  = 13;
	public static final int CS_EndText                                    = 14;
	public static final int CS_TextPosition                    = 15;
	public static final int CS_TextPosition_TD         = 16;
	public static final int CS_TextMatrix                        = 17;
	public static final int CS_TextLead                              = 18;
	public static final int CS_TransformationMatrix   = 19;
	public static final int CS_TextRendering                   = 20;
	public static final int CS_TextFont                              = 21;
	public static final int CS_ShowText                              = 22;
	public static final int CS_ShowText_TJ                        = 23;
	public static final int CS_Single_Quote                          = 24;
	public static final int CS_Double_Quote                        = 25;
	/**
	 * Every value is a written-out literal rather than a count, so inserting a constant between
	 * two others shifts nothing. Each new operator must be given an unused number by hand to keep
	 * the codes unique.
	 */
	public static final int CS_rg                                         = 26;
	public static final int CS_nRG                                       = 27;
	public static final int CS_g                                           = 28;
	public static final int CS_Glevel_G                                = 29;
    public static final int CS_Width                                    = 30;
    public static final int CS_ColorSpace_Stroke               = 31;
    public static final int CS_ColorSpace_cs                      = 32;
    public static final int CS_SetColorSpace_Stroke       = 33;
    public static final int CS_SetColorSpace_Fill             = 34;
    public static final int CS_SaveGS                                   = 35;
    public static final int CS_RestoreGS                            = 36;
    public static final int CS_Rectangle                              = 37;
    public static final int CS_EndPath                                 = 38;
    public static final int CS_ClosePath                             = 39;
    public static final int CS_FillPath                                  = 40;
    public static final int CS_FillPath_F                              = 41;
    public static final int CS_FillPathEvenOdd             = 42;
    public static final int CS_MovePoint                             = 43;
    public static final int CS_Line                                        = 44;
    public static final int CS_InvokeXObj                        = 45;
    public static final int CS_FillStrokePath                = 46;
    public static final int CS_FillStrokePath_b              = 47;
    public static final int CS_CloseFillStrokePath_Even       = 48;
    public static final int CS_FillStrokePath_Even          = 49;
    public static final int CS_TextCharSpace_Tc            = 50;
    public static final int CS_StrokePath                        = 51;
    public static final int CS_StrokePath_s                  = 52;
    public static final int CS_CurveTo_c                              = 53;
    public static final int CS_CurveTo_y                             = 54;
    public static final int CS_CurveTo_v                              = 55;
    public static final int CS_HorizontalScale_Tz         = 56;
    public static final int CS_PenColor_K                          = 57;
    public static final int CS_BrushColor_k                         = 58;
    public static final int CS_StrokeColor_SCN           = 59;
    public static final int CS_NonStrokeColor_scn           = 60;
    public static final int CS_Transformation_TAsterix   = 61;
    public static final int CS_WordSpace_Tw                      = 62;
    public static final int CS_LineJoin                                = 63;
    public static final int CS_LineCapStyle                          = 64;
    public static final int CS_ClippingWinding                      = 65;
    public static final int CS_ClippingAlternate                  = 66;
    public static final int CS_DashPattern                               = 67;
    public static final int CS_MeterLimit                               = 68;
    public static final int CS_Pathflatness                              = 69;
    public static final int CS_GrpahicalState_gs                 = 70;
    public static final int CS_TextRise_Ts                           = 71;
    public static final int CS_ShadingPattern_sh                   = 72;
    /**
     * 73 is the highest code in use. A new operator would take 74 and needs its OPTR_CS_ string,
     * this int and a put in initOperatorTable, added together.
     */
    public static final int CS_RI                                           = 73;

    /**
     * Works in two steps: it adjusts the key, then reads operatorTable. It returns the CS_ code
     * stored for the key, or -1 when the map has no entry for it. A null argument throws
     * NullPointerException at the substring call. An empty argument throws
     * StringIndexOutOfBoundsException, because substring(1) asks for an index past the end of a
     * zero-length string.
     */
    public static  int getOperatorVal(String opTr)
    { 
        // Only a token exactly one character long is changed. For "x", substring(1) is empty, the
        // test holds, and that empty remainder becomes the key. For "ab", the remainder "b" fails
        // the test, so "ab" is looked up as passed. Only the local parameter is reassigned; the
        // caller's string is untouched.
        opTr = ( opTr.substring(1).equals(""))?opTr.substring(1):opTr;
        
        // The raw HashMap returns Object. A key with no entry gives null, which the next line
        // turns into -1.
        Object obTemp=operatorTable.get(opTr);
        // Every value put into the map is an Integer created in initOperatorTable, so the cast
        // holds and intValue() unboxes the code.
        return (obTemp==null)? -1 : ((Integer)obTemp).intValue();
    }     
  
    /**
     * With the class also final, no instance can be created and no subclass can be declared, so
     * every member is used statically.
     */
    private ContentOperator(){} // This prevents initializing 

    /**
     * Static field initializers and static blocks run in textual order, so this null assignment
     * runs first and the static block below then fills the map. If the static block were moved
     * above this declaration, the null assignment would run after initOperatorTable. It would
     * discard the table, and getOperatorVal would throw NullPointerException on every call.
     */
    private static HashMap operatorTable = null;

   /**
    * Runs once, when the JVM initializes the class, which happens before any call from another
    * class reaches getOperatorVal. Outside callers therefore find the map already filled.
    */
   static
    {
        initOperatorTable();
    }
    
    /**
     * Creates the map and adds one entry per operator, 73 puts in all. Each put pairs an OPTR_CS_
     * string with the CS_ code of the same suffix. HashMap.put replaces the value of a key that is
     * already present. If two operator strings are equal, only the code from the later put stays
     * in the map and the earlier code is never returned. The order of these calls therefore
     * decides the result whenever keys coincide.
     */
    private static void initOperatorTable()
    {
        // initializing the value
        operatorTable = new HashMap();
        // Entries are added in ascending code order, 1 through 73, following the int declarations
        // rather than the string constants. The blank lines split them into runs of codes 1–7,
        // 8–25, 26–35, 36–45, 46–55, 56–65 and 66–73. new Integer boxes each code so the raw map
        // can hold it.
        operatorTable.put( OPTR_CS_BX                                     ,new Integer(CS_BX                                     ));
        operatorTable.put( OPTR_CS_BI                                     ,new Integer(CS_BI                                     ));
        operatorTable.put( OPTR_CS_EMC                                ,new Integer(CS_EMC                                ));
        operatorTable.put( OPTR_CS_EX                                     ,new Integer(CS_EX                                     ));        
        operatorTable.put( OPTR_CS_ID                                     ,new Integer(CS_ID                                     ));
        operatorTable.put( OPTR_CS_D0                                     ,new Integer(CS_D0                                     ));
        operatorTable.put( OPTR_CS_D1                                     ,new Integer(CS_D1                                     ));
        
        // Codes 8 to 25, ending with the two quote tokens at 24 and 25.
        operatorTable.put( OPTR_CS_BMC                                ,new Integer(CS_BMC                                ));
        operatorTable.put( OPTR_CS_BDC                                ,new Integer(CS_BDC                                ));
        operatorTable.put( OPTR_CS_DP                                     ,new Integer(CS_DP                                     ));
        operatorTable.put( OPTR_CS_EI                                     ,new Integer(CS_EI                                     ));
        operatorTable.put( OPTR_CS_MP                                     ,new Integer(CS_MP                                     ));
        operatorTable.put( OPTR_CS_BeginText                      ,new Integer(CS_BeginText                      ));
        operatorTable.put( OPTR_CS_EndText                            ,new Integer(CS_EndText                            ));
        operatorTable.put( OPTR_CS_TextPosition                   ,new Integer(CS_TextPosition                   ));
        operatorTable.put( OPTR_CS_TextPosition_TD             ,new Integer(CS_TextPosition_TD            ));
        operatorTable.put( OPTR_CS_TextMatrix                      ,new Integer(CS_TextMatrix                      ));
        operatorTable.put( OPTR_CS_TextLead                            ,new Integer(CS_TextLead                            ));
        operatorTable.put( OPTR_CS_TransformationMatrix   ,new Integer(CS_TransformationMatrix   ));
        operatorTable.put( OPTR_CS_TextRendering                  ,new Integer(CS_TextRendering                  ));
        operatorTable.put( OPTR_CS_TextFont                            ,new Integer(CS_TextFont                           ));
        operatorTable.put( OPTR_CS_ShowText                            ,new Integer(CS_ShowText                           ));
        operatorTable.put( OPTR_CS_ShowText_TJ                      ,new Integer(CS_ShowText_TJ                     ));
        operatorTable.put( OPTR_CS_Single_Quote                        ,new Integer(CS_Single_Quote                       ));
        operatorTable.put( OPTR_CS_Double_Quote                        ,new Integer(CS_Double_Quote                       ));
       
        // Codes 26 to 35, in the same order as their int declarations.
        operatorTable.put( OPTR_CS_rg                                         ,new Integer(CS_rg                                         ));
        operatorTable.put( OPTR_CS_nRG                                       ,new Integer(CS_nRG                                       ));
        operatorTable.put( OPTR_CS_g                                           ,new Integer(CS_g                                           ));
        operatorTable.put( OPTR_CS_Glevel_G                                 ,new Integer(CS_Glevel_G                            ));
        operatorTable.put( OPTR_CS_Width                                   ,new Integer(CS_Width                                   ));	    
        operatorTable.put( OPTR_CS_ColorSpace_Stroke            ,new Integer(CS_ColorSpace_Stroke             ));
        operatorTable.put( OPTR_CS_ColorSpace_cs                   ,new Integer(CS_ColorSpace_cs                    ));
        operatorTable.put( OPTR_CS_SetColorSpace_Stroke       ,new Integer(CS_SetColorSpace_Stroke      ));
        operatorTable.put( OPTR_CS_SetColorSpace_Fill             ,new Integer(CS_SetColorSpace_Fill            ));
        operatorTable.put( OPTR_CS_SaveGS                                 ,new Integer(CS_SaveGS                                 ));
        
        // Codes 36 to 45.
        operatorTable.put( OPTR_CS_RestoreGS                          ,new Integer(CS_RestoreGS                          ));
        operatorTable.put( OPTR_CS_Rectangle                             ,new Integer(CS_Rectangle                              ));
        operatorTable.put( OPTR_CS_EndPath                               ,new Integer(CS_EndPath                                ));
        operatorTable.put( OPTR_CS_ClosePath                           ,new Integer(CS_ClosePath                            ));
        operatorTable.put( OPTR_CS_FillPath                                ,new Integer(CS_FillPath                                ));
        operatorTable.put( OPTR_CS_FillPath_F                            ,new Integer(CS_FillPath_F                             ));
        operatorTable.put( OPTR_CS_FillPathEvenOdd           ,new Integer(CS_FillPathEvenOdd                  ));
        operatorTable.put( OPTR_CS_MovePoint                            ,new Integer(CS_MovePoint                           ));
        operatorTable.put( OPTR_CS_Line                                       ,new Integer(CS_Line                                       ));
        operatorTable.put( OPTR_CS_InvokeXObj                     ,new Integer(CS_InvokeXObj                       ));
        
        
        // Codes 46 to 55.
        operatorTable.put( OPTR_CS_FillStrokePath                   ,new Integer(CS_FillStrokePath                 ));
        operatorTable.put( OPTR_CS_FillStrokePath_b               ,new Integer(CS_FillStrokePath_b             ));
        operatorTable.put( OPTR_CS_CloseFillStrokePath_Even         ,new Integer(CS_CloseFillStrokePath_Even   ));
        operatorTable.put( OPTR_CS_FillStrokePath_Even            ,new Integer(CS_FillStrokePath_Even      ));
        operatorTable.put( OPTR_CS_TextCharSpace_Tc             ,new Integer(CS_TextCharSpace_Tc        ));
        operatorTable.put( OPTR_CS_StrokePath                          ,new Integer(CS_StrokePath                    ));
        operatorTable.put( OPTR_CS_StrokePath_s                    ,new Integer(CS_StrokePath_s              ));
        operatorTable.put( OPTR_CS_CurveTo_c                                ,new Integer(CS_CurveTo_c                       ));
        operatorTable.put( OPTR_CS_CurveTo_y                               ,new Integer(CS_CurveTo_y                      ));
        operatorTable.put( OPTR_CS_CurveTo_v                                ,new Integer(CS_CurveTo_v                      ));
     
        // Codes 56 to 65.
        operatorTable.put( OPTR_CS_HorizontalScale_Tz          ,new Integer(CS_HorizontalScale_Tz        ));
        operatorTable.put( OPTR_CS_PenColor_K                        ,new Integer(CS_PenColor_K                     ));
        operatorTable.put( OPTR_CS_BrushColor_k                       ,new Integer(CS_BrushColor_k                  ));
        operatorTable.put( OPTR_CS_StrokeColor_SCN         ,new Integer(CS_StrokeColor_SCN         ));
        operatorTable.put( OPTR_CS_NonStrokeColor_scn      ,new Integer(CS_NonStrokeColor_scn      ));
        operatorTable.put( OPTR_CS_Transformation_TAsterix  ,new Integer(CS_Transformation_TAsterix ));
        operatorTable.put( OPTR_CS_WordSpace_Tw                    ,new Integer(CS_WordSpace_Tw                   ));
        operatorTable.put( OPTR_CS_LineJoin                                ,new Integer(CS_LineJoin                          ));
        operatorTable.put( OPTR_CS_LineCapStyle                        ,new Integer(CS_LineCapStyle                    ));
        operatorTable.put( OPTR_CS_ClippingWinding                  ,new Integer(CS_ClippingWinding              ));
        
        // Codes 66 to 73, the last run.
        operatorTable.put( OPTR_CS_ClippingAlternate             ,new Integer(CS_ClippingAlternate          ));
        operatorTable.put( OPTR_CS_DashPattern                            ,new Integer(CS_DashPattern                         ));
        operatorTable.put( OPTR_CS_MeterLimit                             ,new Integer(CS_MeterLimit                          ));
        operatorTable.put( OPTR_CS_Pathflatness                           ,new Integer(CS_Pathflatness                         ));
        operatorTable.put( OPTR_CS_GrpahicalState_gs              ,new Integer(CS_GrpahicalState_gs            ));
        operatorTable.put( OPTR_CS_TextRise_Ts                          ,new Integer(CS_TextRise_Ts                       ));
        operatorTable.put( OPTR_CS_ShadingPattern_sh                ,new Integer(CS_ShadingPattern_sh           ));
        // The last entry, code 73. After it the map holds one value per put key, and nothing else
        // in the class writes to it.
        operatorTable.put( OPTR_CS_RI                                          ,new Integer(CS_RI                                      ));

    }    
}
