/*
 * Starts the proxy server in a separate JVM and tests it from outside over raw sockets.
 * startServer launches the process once for all tests and sends its combined output to a log file.
 * It then polls the HTTP port with GET / until a 200 status line appears, and fails if the process
 * exits or three minutes pass. The tests use the running server through its UNO proxy port via a
 * Connection, and through its HTTP port via get. stopServer ends the process after all tests have
 * run.
 */
package com.cylebex.http;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cylebex.log.CleanupOptions;
import com.cylebex.log.Connection;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy server as Commander runs it with the example configuration conf/proxyserver.properties
 * (HTTP on 127.0.0.1:18680, UNO proxy on 127.0.0.1:18590, one LibreOffice worker started through
 * bin/soffice.sh), in its own JVM with bin/ as working directory.
 */
class ProxyServerTest {

	@TempDir
	static Path dir;

	/**
	 * Shared by the lifecycle methods, so it must be static; stopServer relies on startServer
	 * having set it.
	 */
	private static Process server;
	private static File log;

	@BeforeAll
	static void startServer() throws Exception {
		// The directory the tests run in; the log and configuration paths are resolved from it,
		// while the child runs inside bin.
		File root = new File("").getAbsoluteFile();
		log = new File(root, "target/proxyserver-test.log");
		// The child uses this JVM's java binary and class path; the export opens the JDK-internal
		// sun.font package to code on the class path.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.desktop/sun.font=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				"com.cylebex.Commander", "proxyconfig=" + new File(root, "conf/proxyserver.properties").getPath())
				.directory(new File(root, "bin")).redirectErrorStream(true).redirectOutput(log).start();
		// 180000 ms gives the server and its worker three minutes to answer.
		long end = System.currentTimeMillis() + 180000;
		while (true) {
			try {
				// An IOException means the port is not listening yet; a non-200 answer also keeps
				// the loop polling.
				if (get("/").startsWith("HTTP/1.1 200")) {
					return;
				}
			} catch (IOException notYetListening) {
			}
			// A dead process will never answer, so this fails at once instead of waiting out the
			// deadline; fail throws, which ends the loop.
			if (!server.isAlive() || System.currentTimeMillis() > end) {
				fail("the proxy server did not start, see " + log);
			}
			Thread.sleep(500);
		}
	}

	@AfterAll
	static void stopServer() throws Exception {
		// SIGTERM: the server's shutdown hooks stop the worker
		server.destroy();
		// If the hooks take longer than 60 seconds, the process is killed so it does not outlive
		// the test run.
		if (!server.waitFor(60, TimeUnit.SECONDS)) {
			server.destroyForcibly();
		}
	}

	/** the raw response to a GET request */
	private static String get(String target) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", 18680)) {
			// A read that blocks for five minutes ends in SocketTimeoutException, which is an
			// IOException.
			socket.setSoTimeout(300000);
			// readAllBytes below returns only when the server closes the stream, which an HTTP/1.0
			// request without keep-alive asks it to do.
			socket.getOutputStream().write(("GET " + target + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void workerServesThroughTheUnoProxy() {
		Connection connection = CleanupOptions.createConnection("127.0.0.1", "18590", "test", "[test]");
		try {
			assertNotNull(connection.getComponentLoader());
		} finally {
			// Runs even when the assertion fails, and uses the same two labels the connection was
			// created with.
			connection.closeDocument("test", "[test]");
		}
	}

	@Test
	void rootAnswersTheStatusPage() throws Exception {
		String response = get("/");
		assertTrue(response.startsWith("HTTP/1.1 200 OK\r\n"), response);
		assertTrue(response.contains("Exampleco Viewer Service is running."), response);
		assertTrue(response.contains("Solution name: EXAMPLE"), response);
		assertTrue(response.contains("License status: Not licensed"), response);
	}

	@Test
	void unknownPathIsNotFound() throws Exception {
		String response = get("/no/such/page");
		assertTrue(response.startsWith("HTTP/1.1 404 File Not Found\r\n"), response);
		assertTrue(response.contains("/no/such/page"), response);
	}

	@Test
	void conversionRequestGetsTheLicenceError() throws Exception {
		// A blank one-page PDF in the shared temporary folder serves as the conversion source.
		String pdf = dir.resolve("in.pdf").toString();
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage());
		doc.save(pdf);
		doc.close();
		File target = dir.resolve("out.svg").toFile();
		// Both paths are URL-encoded because they contain slashes and may contain other characters
		// a query string cannot carry raw.
		String response = get("/convert2swf?source=" + URLEncoder.encode(pdf, "UTF-8") + "&target="
				+ URLEncoder.encode(target.getPath(), "UTF-8"));
		assertTrue(response.contains("License error"), response);
		// The licence error must stop the conversion before any output file is written.
		assertFalse(target.exists());
	}

	@Test
	void pageStatusRequestGetsTheLicenceErrorToo() throws Exception {
		// An unknown session id still yields the licence error.
		String response = get("/convert2swf?pagestatus=1&sessionid=no-such-session");
		assertTrue(response.contains("License error"), response);
	}
}
