/*
 * Drives a content handler from PDF content. process() reads tokens and collects each non-operator
 * token in operands. When an operator token arrives, dispatch() calls the matching handler method
 * with operands read backwards from the end of that list, then the list is cleared, so operands
 * belong only to the operator that follows them. A failing operator is reported through
 * sendRenderError and reading goes on with an empty list. finish() may be called from another
 * thread to stop the loop, and then no end of page is sent.
 */
package com.brinemex.pdfone;

import java.util.ArrayList;

/**
 * Reads a page content stream (or the bytes of a form, pattern or appearance stream) token by
 * token and hands every operator with its operands on to a content handler. The operators are
 * looked up in ContentOperator.
 */
class ContentStreamWriter extends ContentStreamParser {

	PdfContentHandler handler;

	/* skip the data of inline images instead of handing them on */
	boolean enabled;

	/**
	 * Null when built from raw bytes, which keeps process() from sending endOfPage for forms,
	 * patterns and appearance streams.
	 */
	private PdfPage page;

	private ArrayList operands = new ArrayList();

	/**
	 * Volatile because finish() may clear it from another thread while process() loops; process()
	 * sets it true on entry and false on exit.
	 */
	private volatile boolean running;

	ContentStreamWriter(PdfContentHandler handler, PdfPage page) throws java.io.IOException, PdfException {
		super(page);
		this.handler = handler;
		this.page = page;
	}

	ContentStreamWriter(PdfContentHandler handler, byte[] content) throws java.io.IOException, PdfException {
		super(content);
		this.handler = handler;
	}

	/**
	 * Reads the content to its end; the page's content is followed by the end of page. Errors of
	 * single operators are reported to the handler and reading goes on.
	 */
	void process() {
		running = true;
		try {
			while (running) {
				String token = readToken();
				// An empty token means nothing was read: with buffer gone the content is at its
				// end, otherwise the loop tries again.
				if (token.length() == 0) {
					if (buffer == null)
						break;
					continue;
				}
				// A token that looks like an operator but is unknown to ContentOperator (value -1)
				// is kept as an operand instead.
				int op = isOperator(token) ? ContentOperator.getOperatorVal(token) : -1;
				if (op == -1) {
					operands.add(token);
					continue;
				}
				// Too few operands make get throw and a non-numeric one makes parseFloat throw;
				// either is reported here and only this operator is lost.
				try {
					dispatch(op, token);
				} catch (Exception e) {
					handler.sendRenderError(e);
				}
				// Cleared after the catch so a failed operator's operands never carry over to the
				// next one.
				operands.clear();
			}
		} catch (Exception e) {
			handler.sendRenderError(e);
		}
		// Still running means the content ended on its own rather than through finish().
		if (page != null && running)
			handler.endOfPage();
		running = false;
	}

	/**
	 * Stops reading after the current operator.
	 */
	void finish() {
		running = false;
	}

	/**
	 * Operators start with a letter or are ' or "; numbers, names, strings and arrays start
	 * otherwise and become operands.
	 */
	private boolean isOperator(String token) {
		char c = token.charAt(0);
		return Character.isLetter(c) || c == '\'' || c == '"';
	}

	/**
	 * Counts from the end, so operand(1) is the last token before the operator; for "1 0 0 1 50
	 * 700 cm" number(6) is 1, number(2) is 50 and number(1) is 700.
	 */
	private String operand(int fromEnd) {
		return (String) operands.get(operands.size() - fromEnd);
	}

	private float number(int fromEnd) {
		return Float.parseFloat(operand(fromEnd));
	}

	/**
	 * sc, scn, SC and SCN take a number of operands that depends on the color space, so they get
	 * the whole list.
	 */
	private String[] allOperands() {
		return (String[]) operands.toArray(new String[operands.size()]);
	}

	private void dispatch(int op, String token) throws java.io.IOException, PdfException {
		switch (op) {
		case ContentOperator.CS_BI:
			if (enabled)
				skipInlineImageBytes();
			else
				handler.drawInlineImage(getInlineImageBytes());
			break;
		case ContentOperator.CS_D0:
			handler.setCharWidth_d0(number(2), number(1));
			break;
		case ContentOperator.CS_D1:
			// The six d1 operands go on in stream order: wx wy llx lly urx ury.
			handler.setChachedevice_d1(number(6), number(5), number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_BeginText:
			handler.beginText();
			break;
		case ContentOperator.CS_EndText:
			handler.endText();
			break;
		case ContentOperator.CS_TextPosition:
			handler.updateTextPosition(number(2), number(1));
			break;
		case ContentOperator.CS_TextPosition_TD:
			handler.updateTextPositionAndSetLeading(number(2), number(1));
			break;
		case ContentOperator.CS_TextMatrix:
			handler.updateTextMatrix(number(6), number(5), number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_TextLead:
			handler.updateTextLead(number(1));
			break;
		case ContentOperator.CS_TransformationMatrix:
			handler.updateCM(number(6), number(5), number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_TextRendering:
			// The cast truncates, so a mode written as 2.0 becomes 2.
			handler.updateTextRenderMode((int) number(1));
			break;
		case ContentOperator.CS_TextFont:
			// Tf has the font resource before the size: for "/F1 12 Tf" operand(2) is the font
			// token and number(1) is 12.
			handler.updateTextFont(operand(2), number(1));
			break;
		case ContentOperator.CS_ShowText:
		case ContentOperator.CS_ShowText_TJ:
		case ContentOperator.CS_Single_Quote:
			// The operator token goes along so the handler can tell Tj, TJ and ' apart.
			handler.showText(operand(1), token);
			break;
		case ContentOperator.CS_Double_Quote:
			// For " the word spacing (third from last) and then the character spacing are set
			// before the string is shown as ' shows it, so both apply to that text.
			handler.updateTextWordSpace(number(3));
			handler.updateTextCharSpace(number(2));
			handler.showText(operand(1), ContentOperator.OPTR_CS_Single_Quote);
			break;
		case ContentOperator.CS_rg:
			handler.updateFillColor_rgb(number(3), number(2), number(1));
			break;
		case ContentOperator.CS_nRG:
			handler.updateStrokeColor_RGB(number(3), number(2), number(1));
			break;
		case ContentOperator.CS_g:
			handler.updateFillColor_gray(number(1));
			break;
		case ContentOperator.CS_Glevel_G:
			handler.updateStrokeColor_GRAY(number(1));
			break;
		case ContentOperator.CS_BrushColor_k:
			handler.updateFillColor_cmyk(number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_PenColor_K:
			handler.updateStrokeColor_CMYK(number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_Width:
			handler.updatePenWidth(number(1));
			break;
		case ContentOperator.CS_ColorSpace_Stroke:
			handler.updateColorSpaceForStroke(operand(1));
			break;
		case ContentOperator.CS_ColorSpace_cs:
			handler.updateColorSpaceForFill(operand(1));
			break;
		case ContentOperator.CS_SetColorSpace_Stroke:
		case ContentOperator.CS_StrokeColor_SCN:
			handler.updateColorSpaceForStroke_SC(allOperands());
			break;
		case ContentOperator.CS_SetColorSpace_Fill:
		case ContentOperator.CS_NonStrokeColor_scn:
			handler.updateColorSpaceForFill_sc(allOperands());
			break;
		case ContentOperator.CS_SaveGS:
			handler.saveGraphicsState();
			break;
		case ContentOperator.CS_RestoreGS:
			handler.restoreGraphicsState();
			break;
		case ContentOperator.CS_Rectangle:
			handler.rectangleTo(number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_MovePoint:
			handler.moveTo(number(2), number(1));
			break;
		case ContentOperator.CS_Line:
			handler.lineTo(number(2), number(1));
			break;
		case ContentOperator.CS_CurveTo_c:
			handler.curveTo_c(number(6), number(5), number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_CurveTo_v:
			handler.curveTo_v(number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_CurveTo_y:
			handler.curveTo_y(number(4), number(3), number(2), number(1));
			break;
		case ContentOperator.CS_ClosePath:
			handler.closePath();
			break;
		case ContentOperator.CS_EndPath:
			handler.clipPath();
			break;
		case ContentOperator.CS_StrokePath:
		case ContentOperator.CS_StrokePath_s:
			// The token lets the handler tell S from s, which closes the path first.
			handler.strokePath(token);
			break;
		case ContentOperator.CS_FillPath:
		// F is the older spelling of f and fills the same way.
		case ContentOperator.CS_FillPath_F:
			handler.fillPath();
			break;
		case ContentOperator.CS_FillPathEvenOdd:
			handler.fillPathUsingEvenOddRule();
			break;
		case ContentOperator.CS_FillStrokePath:
			handler.fillStrokePathUsingNonZeroWindingRule();
			break;
		case ContentOperator.CS_FillStrokePath_Even:
			handler.fillStrokePathUsingEvenOddRule();
			break;
		case ContentOperator.CS_FillStrokePath_b:
			handler.closeFillStrokePathUsingNonZeroWindingRule();
			break;
		case ContentOperator.CS_CloseFillStrokePath_Even:
			handler.closeFillStrokePathUsingEvenOddRule();
			break;
		case ContentOperator.CS_ClippingWinding:
			handler.clipPathUsingNonZeroWindingRule();
			break;
		case ContentOperator.CS_ClippingAlternate:
			handler.clipPathUsingEvenOddRule();
			break;
		case ContentOperator.CS_InvokeXObj:
			handler.drawXObject(operand(1));
			break;
		case ContentOperator.CS_TextCharSpace_Tc:
			handler.updateTextCharSpace(number(1));
			break;
		case ContentOperator.CS_WordSpace_Tw:
			handler.updateTextWordSpace(number(1));
			break;
		case ContentOperator.CS_HorizontalScale_Tz:
			handler.updateTextHorizontalScale(number(1));
			break;
		case ContentOperator.CS_TextRise_Ts:
			handler.updateTextRise(number(1));
			break;
		case ContentOperator.CS_Transformation_TAsterix:
			handler.moveToStartOfNextLine();
			break;
		case ContentOperator.CS_LineJoin:
			handler.updateLineJoinStyle((int) number(1));
			break;
		case ContentOperator.CS_LineCapStyle:
			handler.updateLineCapStyle((int) number(1));
			break;
		case ContentOperator.CS_DashPattern:
			handler.updateDashPattern(operand(2), operand(1));
			break;
		case ContentOperator.CS_MeterLimit:
			handler.updateMiterLimit(number(1));
			break;
		case ContentOperator.CS_Pathflatness:
			handler.updateFlatness(number(1));
			break;
		case ContentOperator.CS_GrpahicalState_gs:
			handler.updateFromExtGraphicsStateDict(operand(1));
			break;
		case ContentOperator.CS_ShadingPattern_sh:
			handler.updateShadingPattern(operand(1));
			break;
		default:
			// compatibility sections, marked content and rendering intents draw nothing
			break;
		}
	}
}
