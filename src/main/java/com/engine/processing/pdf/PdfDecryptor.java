package com.engine.processing.pdf;

import java.io.IOException;

import org.apache.pdfbox.exceptions.CryptographyException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.BadSecurityHandlerException;
import org.apache.pdfbox.pdmodel.encryption.DecryptionMaterial;
import org.apache.pdfbox.pdmodel.encryption.SecurityHandlersManager;

/**
 * Decrypts an encrypted PDFBox document with the given material (e.g. the open password), using
 * the security handler its encryption filter names.
 */
public final class PdfDecryptor {

	public final void decrypt(PDDocument document, DecryptionMaterial material)
			throws IOException, CryptographyException, BadSecurityHandlerException {
		// This is meant for encrypted documents only. The handler is looked up by the Filter name
		// of the encryption dictionary, and a name with no handler ends in
		// BadSecurityHandlerException.
		SecurityHandlersManager.getInstance()
				.getSecurityHandler(document.getEncryptionDictionary().getFilter())
				.decryptDocument(document, material);
	}
}
