/*
 * Gives each product constant a fixed hexadecimal code, read back with getCode.
 */
package com.brabelio.core;

import java.util.HashMap;

public enum ProductCode {

	PCC_SERVER_CORE(0x961),
	PCC_SERVER_ENTERPRISE(0x962),
	PCC_SERVER_HTML5(0x963),
	PCC_CLIENT_ANNOTATION(0x964),
	PCC_CLIENT_REDACTION(0x965),
	PCC_CLIENT_ESIGNATURE(0x966),
	PCC_SERVER_OFFICE(0x96A),
	PCC_SERVER_PDF(0x96B),
	PCC_SERVER_AUTOCAD(0x96C),
	PCC_SERVER_DICOM(0x96D);

	private int code;

	/**
	 * Left without an initializer because the constructors fill it through the lazy getter before
	 * static initializers run; an initializer would wipe those entries.
	 */
	private static HashMap codeMap;

	private static synchronized HashMap getCodeMap() {
		if (codeMap == null) codeMap = new HashMap();
		return codeMap;
	}

	ProductCode(int code) {
		this.code = code;
		getCodeMap().put(code, this);
	}

	public final int getCode() {
		return this.code;
	}
}
