package com.brinemex.pdfone;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * The <I>MouseActivityEvent</I> class indicates the mouse activity on a
 * document page that has occurred in a component and passes the information to
 * its listeners.
 * 
 */
public class MouseActivityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int MOUSEACTIVITY_TYPE_BUTTONDOWN = 0;
	public static final int MOUSEACTIVITY_TYPE_BUTTONUP = 1;
	public static final int MOUSEACTIVITY_TYPE_MOVED = 2;
	public static final int MOUSEACTIVITY_TYPE_SELECTING = 3;
	public static final int MOUSEACTIVITY_TYPE_SELECTED = 4;
	public static final int MOUSEACTIVITY_TYPE_DRAGGING = 5;
	public static final int MOUSEACTIVITY_TYPE_DRAGGED = 6;
	/**
	 * Mouse position at the time of the event.
	 */
	int pointX, pointY;
	int selectionWidth, selectionHeight;

	/**
	 * Page no at which the event occurred.
	 */
	private int pageNumber;

	/**
	 * Java AWT Mouse Event that occurred on a page.
	 */
	private MouseEvent mouseEvent;

	private int mouseActivityType;

	private PdfDocument document; 
	
	/**
	 * Reverses the XOR masking of a string, working from its last character
	 * and alternating between two keys.
	 */
	public static String decryptString(String text) {
		int length = text.length(), mask = 1, i = length - 1;
		char[] chars = new char[length];
		for (int key = ((2^5)<<4) ^ ((2<<2)^1); i >= 0;) {
			chars[i] = (char) (text.charAt(i--) ^ key);
			if (i >= 0)
				chars[i] = (char) (text.charAt(i--) ^ mask);
		}
		return new String(chars);
	}    	   	

	
	/**
	 * Constructor to create <I>MouseActivityEvent</I> object
	 * 
	 * @param source
	 *            Java Object on which the event occured
	 * @param document
	 *            PdfDocument object on which the event occured
	 * @param pageNumber
	 *            Page no on which the event occured
	 * @param pointX
	 *            X coordinate of the event
	 * @param pointY
	 *            Y coordinate of the event
	 * @param mouseEvent
	 *            MouseEvent Object that originated the event
	 */
	public MouseActivityEvent(Object source, PdfDocument document,
			int pageNumber, int pointX, int pointY, int selectionWidth,
			int selectionHeight, int mouseActivityType, MouseEvent mouseEvent) {
		super(source);
		this.pageNumber = pageNumber;
		this.pointX = pointX;
		this.pointY = pointY;
		this.selectionWidth = selectionWidth;
		this.selectionHeight = selectionHeight;
		this.mouseEvent = mouseEvent;
		this.mouseActivityType = mouseActivityType;
		this.document = document;
	}

	public int getSelectionHeight() {
		return selectionHeight;
	}

	void setSelectionHeight(int selectionHeight) {
		this.selectionHeight = selectionHeight;
	}

	/**
	 * Getter for property pageNumber.
	 * 
	 * @return Page no on which the event occured
	 */
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Getter for property pointX.
	 * 
	 * @return X coordinate of the events mouse position
	 */
	public int getX() {
		return pointX;
	}

	public int getMouseActivityType() {
		return mouseActivityType;
	}

	void setDocument(PdfDocument document) {
		this.document = document;
	}

	void setMouseActivityType(int mouseActivityType) {
		this.mouseActivityType = mouseActivityType;
	}

	void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Getter for property mouseEvent.
	 * 
	 */
	public MouseEvent getMouseEvent() {
		return mouseEvent;
	}

	/**
	 * Getter for property pointY.
	 * 
	 * @return Y coordinate of the events mouse position
	 */
	public int getY() {
		return pointY;
	}

	void setMouseEvent(MouseEvent mouseEvent) {
		this.mouseEvent = mouseEvent;
	}

	void setSelectionWidth(int selectionWidth) {
		this.selectionWidth = selectionWidth;
	}

	public int getSelectionWidth() {
		return selectionWidth;
	}

	void setX(int pointX) {
		this.pointX = pointX;
	}

	void setY(int pointY) {
		this.pointY = pointY;
	}

	/**
	 * Getter for property PdfDocument.
	 * 
	 * @return PdfDocument object referenced by the document associated with the
	 *         event
	 */
	public PdfDocument getDocument() {
		return document;
	}

	public static String xorDecode(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}
