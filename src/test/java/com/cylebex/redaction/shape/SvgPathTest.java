package com.cylebex.redaction.shape;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class SvgPathTest {

	@Test
	void mainPassesOnItsOwnSample() {
		// main parses its sample path and throws unless the parsed path prints back the same text
		assertDoesNotThrow(() -> SvgPath.main(new String[0]));
	}
}
