package com.brinemex.pdfone;

/**
 * The e-mail a document sends after it is saved: the JavaMail provider's settings and
 * attachments, and send().
 */
public class PdfEmailSettings extends PdfEmailProviderJavaMail {

	private int settingsType;

	public PdfEmailSettings() {
	}

	public PdfEmailSettings(int settingsType) {
		this.settingsType = settingsType;
	}

	public void send() throws PdfEmailException {
		sendEmail();
	}
}
