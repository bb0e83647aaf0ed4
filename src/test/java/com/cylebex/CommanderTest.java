/*
 * Runs Commander in its own java process with the test's classpath and reads its stdout and exit
 * code. The tests cover the version banner, the help text, a conversion without a licence, and
 * data-only requests. run stores the output in the out field, which count then searches, so count
 * is only meaningful after run.
 */
package com.cylebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as the README starts it: Commander.main in its own JVM (main ends with System.exit),
 * reading what it prints on stdout and its exit code.
 */
class CommanderTest {

	/**
	 * Serves as the child process's working directory and holds its input files.
	 */
	@TempDir
	Path dir;

	/**
	 * Holds the stdout of the most recent run.
	 */
	private String out;

	private int run(String... args) throws Exception {
		// Uses the java binary of the JVM running the test. The export opens sun.font to classes
		// on the classpath.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"--add-exports", "java.desktop/sun.font=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path"), "com.cylebex.Commander"));
		cmd.addAll(Arrays.asList(args));
		// With stderr discarded there is no unread error pipe to fill, and only stdout is checked.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile())
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Reading stdout to its end before waitFor keeps the child from blocking on a full output
		// pipe.
		out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false after 120 seconds, which fails the test before exitValue could
		// throw on a running process.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private int count(String text) {
		// The pattern is quoted so the text matches literally. Limit -1 keeps trailing empty
		// pieces, so a match at the very end still counts: "ab" in "xabyab" splits into x, y and
		// "", which gives 2.
		return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	@Test
	void versionPrintsTheBannerAndSystemInfoOnce() throws Exception {
		// The output is passed as the failure message so that it shows up in the report.
		assertEquals(0, run("version=1"), out);
		assertEquals(1, count("convert2swf - library version 11.1.0031.3159"), out);
		assertEquals(1, count("JVM: "), out);
	}

	@Test
	void helpPrintsTheUsageOnce() throws Exception {
		assertEquals(0, run("help=1"), out);
		assertEquals(1, count("Usage: java -jar convert2swfclient.jar"), out);
		assertTrue(out.contains("use 0 to wait for infinite time"), out);
	}

	@Test
	void conversionWithoutLicencePrintsTheLicenceErrorAndConvertsNothing() throws Exception {
		Path source = dir.resolve("letter.txt");
		Files.write(source, "Hello".getBytes(StandardCharsets.US_ASCII));
		Path target = dir.resolve("out/letter.pdf");
		// The licence error gives exit code 1, and the target file is never created.
		assertEquals(1, run("source=" + source, "target=" + target, "ooserver=127.0.0.1:8100"), out);
		assertEquals(1, count("ERROR: License error."), out);
		assertTrue(out.contains("Error Code: NOT_LICENSED (1)"), out);
		assertFalse(Files.exists(target));
	}

	@Test
	void dataRequestsStayBehindTheLicenceCheck() throws Exception {
		// page count and text JSON are only data to stdout, yet they need a licence as well
		Path source = dir.resolve("a.pdf");
		// A file holding only the PDF header is enough, since the licence check answers before the
		// file is read for data.
		Files.write(source, "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals(1, run("source=" + source, "totalpages=1"), out);
		assertTrue(out.contains("ERROR: License error."), out);
		assertEquals(1, run("source=" + source, "gettextjson=1"), out);
		assertTrue(out.contains("ERROR: License error."), out);
		// No page JSON reaches stdout when the licence check fails.
		assertFalse(out.contains("\"pages\""), out);
	}
}
