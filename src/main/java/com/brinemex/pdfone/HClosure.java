/*
 * Defines 44 int codes, numbered 0 through 43 in declaration order with no gaps and no repeats.
 * They are named for saving, restoring or clearing transforms and colors, and for clipping,
 * transparency, patterns and font scaling. Fields of an interface are implicitly public, static
 * and final, so the modifiers written here change nothing.
 */
package com.brinemex.pdfone;

/**
 * The interface is package-private, so only classes in this package can implement it to use the
 * codes without qualifying them. A new code should take 44, the next free value, so that each
 * value keeps exactly one name; two equal ints could not be told apart by code that compares
 * against them.
 */
interface HClosure
{

	    	static final int SAVE_GRAPHICS = 0;
	    	static final int RESTORE_GRAPHICS = 1;
	    	static final int STORE_TRANSFORM_to_tempATforFreeTypeOperation = 2;
	    	static final int RESTORE_TRANSFORM_from_tempATforFreeTypeOperation = 3;
	    	static final int StoreCurrentGraphicsTransformBeforeCM = 4;
	        static final int StoreCurrentGT_To_g2TransformForCurrentCM = 5;
	    	static final int StoreGS_to_transformForTm = 6;
	        static final int RestoreGS_from_transformForTm = 7;
	        static final int SAVE_TRANSFORM_TO_FGStateBT = 8;
	        static final int RESTORE_TRANSFORM_FROM_FGStateBT = 9;
	        static final int STORE_TRANSFORM_TO_FTRmMatrix = 10;
	        static final int RESTORE_TRANSFORM_FROM_FTRmMatrix = 11;
	        static final int STORE_TRANSFORM_TO_FCurrentcm = 12;
	        static final int RESTORE_TRANSFORM_FROM_FCurrentcm = 13;
	        static final int GET_TRANSFORM_MAKE_FIRST_N_THIRDELEMENT_NEGATIVE_AND_TRANSFORM = 14;
	        static final int STORE_GraphicsTransform_To_LastTd_GState = 15;
	        static final int RESTORE_GraphicsTransform_From_LastTd_GState = 16;
	        static final int CLEAR_lastTd_GState = 17;
	        static final int STORE_GraphicsTransform_To_LastCM_GState = 18;
	        static final int RESTORE_GraphicsTransform_From_LastCM_GState = 19;
	        static final int CLEAR_lastCM_GState = 20;
	        static final int CLIP = 21;
	        static final int STORE_GSTRM_TO_FTRmMatrix = 22;
	        static final int RESTORE_GSTRM_FROM_FTRmMatrix = 23;
	        static final int STORE_TRANSFORM = 24;
	        static final int RESTORE_TRANSFORM = 25;
	        static final int STORE_CurrentGraphicsTransform_TO_transformForTrialMark = 26;
	        static final int SCALE_FONT = 27;
	        static final int STORE_GraphicsTransform_To_LastCM_GState_After_BT = 28;
	        static final int RESTORE_GraphicsTransform_From_LastCM_GState_After_BT = 29;
	        static final int CLEAR_lastCM_GState_After_BT = 30;
	        static final int STORE_last_PenAndBrushColor = 31;
	        static final int RESTORE_last_PenAndBrushColor = 32;
	        static final int Store_All_Transform_Variables_Before_Type3_Rendering = 33;
	        static final int Restore_All_Transform_Variables_After_Type3_Rendering = 34;
	        static final int SET_TRANSPARENCY = 35;
	        static final int START_OF_PATTERN = 36;
	        static final int END_OF_PATTERN = 37;
	        static final int SET_CURR_PATTERN_COLOR_FILL = 38;
	        static final int UNSET_CURR_PATTERN_COLOR_FILL = 39;
	        static final int SET_CURR_PATTERN_COLOR_STROKE = 40;
	        static final int UNSET_CURR_PATTERN_COLOR_STROKE = 41;
	        static final int StoreTextWidthAfterType3Text = 42;
	        static final int StoreImageMaskColor = 43;
}
