package com.brinemex.pdfone;

/**
 * The e-mail a document sends after it is saved: the JavaMail provider's settings and
 * attachments, and send().
 */
public class PdfEmailSettings extends PdfEmailProviderJavaMail {

	public PdfEmailSettings() {
	}

	/* the settings type chooses the e-mail provider; JavaMail is the only one there is */
	public PdfEmailSettings(int settingsType) {
	}

	public void send() throws PdfEmailException {
		sendEmail();
	}
}
