/*
 * Writes 300 bytes, runs MakeB19 on them, and checks that the .b19 output keeps the length and two
 * expected bytes. It then runs MakeB19 on that output and expects the original bytes back.
 */
package com.cylebex.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MakeB19Test {

	@TempDir
	Path dir;

	@Test
	void runningItTwiceRestoresTheInput() throws Exception {
		byte[] input = new byte[300];
		// The byte cast wraps, so positions 256 to 299 hold 0 to 43 again.
		for (int i = 0; i < input.length; i++)
			input[i] = (byte) i;
		Path module = dir.resolve("pdf2swf");
		Files.write(module, input);

		MakeB19.main(new String[] { module.toString() });
		byte[] encoded = Files.readAllBytes(dir.resolve("pdf2swf.b19"));
		assertEquals(input.length, encoded.length);
		assertEquals(0x18, encoded[0]);
		assertEquals((byte) (0xff ^ 0x18), encoded[255]);

		// The second run names its output with one more .b19 suffix.
		MakeB19.main(new String[] { module + ".b19" });
		assertArrayEquals(input, Files.readAllBytes(dir.resolve("pdf2swf.b19.b19")));
	}
}
