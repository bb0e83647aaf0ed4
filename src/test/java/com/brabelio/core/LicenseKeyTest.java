/*
 * Checks that constructing a LicenseKey from a malformed key string fails with a LicenseException
 * carrying the NOT_LICENSED error code.
 */
package com.brabelio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {

	@Test
	void malformedKeyIsRefused() {
		LicenseException e = assertThrows(LicenseException.class,
				() -> new LicenseKey("solution", "ABC.not-a-licence-key"));
		assertEquals(ErrorCode.NOT_LICENSED, e.getErrorCode());
	}
}
