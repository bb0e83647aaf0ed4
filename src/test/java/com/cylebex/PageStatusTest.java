package com.cylebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Configuration;
import com.cylebex.utils.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Page status (pagestatus=1&sessionid=) of a split session, as Commander runs both jobs after the
 * licence check: its private steps convertEmail and reportPageStatus, on a Commander holding the
 * verified arguments and the bridge.
 */
class PageStatusTest {

	@TempDir
	Path dir;

	/**
	 * Commander is built without main: settings and bridge are set by reflection, so these field
	 * names must match Commander's fields.
	 */
	private static Commander commander(String... args) throws Exception {
		Context context = new Context();
		context.verify(args);
		Commander commander = new Commander();
		set(commander, "settings", context);
		set(commander, "bridge", new DocumentConverter2(context));
		return commander;
	}

	private static void set(Commander commander, String name, Object value) throws Exception {
		Field field = Commander.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(commander, value);
	}

	/**
	 * Only a step that takes no arguments can be called this way.
	 */
	private static void call(Commander commander, String name) throws Exception {
		Method method = Commander.class.getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(commander);
	}

	@Test
	void splitEmailSessionReportsItsPageDone() throws Exception {
		String eml = "From: Alice <alice@example.com>\r\nTo: Bob <bob@example.com>\r\nSubject: Status\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"XYZ\"\r\n\r\n"
				+ "--XYZ\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<html><body><p>Hello</p></body></html>\r\n--XYZ--\r\n";
		Path source = dir.resolve("mail.eml");
		Files.write(source, eml.getBytes(StandardCharsets.US_ASCII));
		File target = dir.resolve("out/mail.pdf").toFile();
		Configuration config = Configuration.getInstance();
		// Configuration is shared by all tests, so the renderer flag is put back in finally even
		// if the job throws.
		boolean legacy = config.useLegacyEmailRenderer;
		try {
			// the HTML body goes through wkhtmltopdf; enterprise=3 splits the pdf, and the one
			// requested page is renamed to its page file
			config.useLegacyEmailRenderer = false;
			call(commander("source=" + source, "target=" + target, "enterprise=3", "pages=1-1", "sessionid=split-1"), "convertEmail");
		} finally {
			config.useLegacyEmailRenderer = legacy;
		}
		assertFalse(target.exists());
		assertTrue(new File(target.getParent(), "mail_1.pdf").length() > 0);

		// A second Commander that knows only the session id reads what the first job left. Pages
		// are reported from 0.
		Commander status = commander("pagestatus=1", "sessionid=split-1");
		call(status, "reportPageStatus");
		assertEquals("{Pages:[{Page:0,Result:1}],ExactPageCount:1}", status.getOutputLines());
	}
}
