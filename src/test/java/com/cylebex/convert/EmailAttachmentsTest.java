/*
 * Writes e-mail sources into a per-test temporary folder: a multipart .eml as plain text, and .msg
 * files as POI compound files built stream by stream. It then runs them through a
 * DocumentConverter2 made from freshly verified arguments, or through MessageExtractor directly
 * for the body tests. Listing returns comma-joined attachment names, and extraction writes the
 * files under a <source name>.att folder in the target directory. Conversion renders the HTML body
 * to PDF with the shared Configuration flag switched to wkhtmltopdf and restored afterwards.
 */
package com.cylebex.convert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.log.Configuration;
import com.cylebex.utils.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * E-mail jobs (list, extract, convert) as Commander runs them after the licence check: arguments
 * through Context.verify, then DocumentConverter2. Without a key verify leaves the state below
 * licensed, so these run in the product's limited mode.
 */
class EmailAttachmentsTest {

	/**
	 * Each test gets its own empty folder, so the fixed names mail.eml, mail.msg and out never
	 * clash between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * The bytes the extracted b.bin must hold, compared against the base64 part of writeEml.
	 */
	private static final byte[] BIN = { 0, 1, 2, 3, 4 };

	/**
	 * Unlike the bridge of the job tests, no modulesdir argument is added; the arguments are
	 * verified as given.
	 */
	private static DocumentConverter2 converter(String... args) {
		Context ctx = new Context();
		ctx.verify(args);
		return new DocumentConverter2(ctx);
	}

	/**
	 * Three parts under the boundary XYZ: the HTML body, the plain-text attachment a.txt, and the
	 * base64-encoded attachment b.bin, so both attachments must be found.
	 */
	private String writeEml() throws IOException {
		String eml = "From: Alice <alice@example.com>\r\nTo: Bob <bob@example.com>\r\nSubject: Two files\r\n"
				+ "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"XYZ\"\r\n\r\n"
				+ "--XYZ\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<html><body><p>Hello welcome</p></body></html>\r\n"
				+ "--XYZ\r\nContent-Type: text/plain; name=\"a.txt\"\r\nContent-Disposition: attachment; filename=\"a.txt\"\r\n\r\nfirst file\r\n"
				+ "--XYZ\r\nContent-Type: application/octet-stream\r\nContent-Disposition: attachment; filename=\"b.bin\"\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\nAAECAwQ=\r\n--XYZ--\r\n";
		Path p = dir.resolve("mail.eml");
		Files.write(p, eml.getBytes(StandardCharsets.US_ASCII));
		return p.toString();
	}

	@Test
	void emlListsExtractsAndConvertsBothAttachments() throws Exception {
		String eml = writeEml();
		String[] list = converter("source=" + eml, "getattachments=1").listAttachments();
		// Names come back comma-joined in the order the parts appear in the message.
		assertEquals("a.txt,b.bin", list[0]);

		Path out = Files.createDirectories(dir.resolve("out"));
		// The target ends with a slash and names a folder; the attachments land in mail.eml.att
		// inside it, named after the source file.
		converter("source=" + eml, "target=" + out + "/", "extractattachments=1").extractAttachments();
		assertEquals("first file", new String(Files.readAllBytes(out.resolve("mail.eml.att/a.txt")), StandardCharsets.US_ASCII));
		assertArrayEquals(BIN, Files.readAllBytes(out.resolve("mail.eml.att/b.bin")));

		// HTML body through wkhtmltopdf (the renderer used when the legacy one is off)
		Configuration config = Configuration.getInstance();
		// Configuration is a single shared instance, so the flag is saved and restored in finally
		// to keep other tests on their own setting.
		boolean legacy = config.useLegacyEmailRenderer;
		File pdf = dir.resolve("pdf/mail.pdf").toFile();
		try {
			config.useLegacyEmailRenderer = false;
			// The PDF's parent folder pdf does not exist beforehand, so the conversion itself must
			// create it.
			converter("source=" + eml, "target=" + pdf, "enterprise=3").convertEmailDocument();
		} finally {
			config.useLegacyEmailRenderer = legacy;
		}
		PDDocument doc = PDDocument.load(pdf);
		try {
			// Line breaks in the extracted text are collapsed to single spaces so the phrases
			// match wherever the renderer wrapped them.
			String text = new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
			assertTrue(text.contains("Hello welcome"), text);
			// The subject is found in the PDF too, so the headers are rendered along with the
			// body.
			assertTrue(text.contains("Two files"), text);
		} finally {
			doc.close();
		}
	}

	@Test
	void singlePartHtmlBodyWithoutParametersStaysHtml() throws Exception {
		Path eml = dir.resolve("note.eml");
		Files.write(eml, ("From: alice@example.com\r\nSubject: Note\r\nMIME-Version: 1.0\r\nContent-Type: text/html\r\n\r\n"
				+ "<html><body><p>Hello</p></body></html>\r\n").getBytes(StandardCharsets.US_ASCII));
		Context ctx = new Context();
		ctx.verify(new String[] { "source=" + eml });
		MessageExtractor extractor = MessageExtractor.create(ctx);
		// The output folder is given with a trailing slash; parse returns false on failure, and
		// its error message then becomes the assertion message.
		assertTrue(extractor.parse(eml.toString(), dir.resolve("body").toString() + "/", 1), extractor.getErrorMessage());
		String body = extractor.getOutputFile();
		// A text/html body with no charset parameter must still be saved as an .html file.
		assertTrue(body.endsWith(".html"), body);
	}

	private static byte[] u16(String s) {
		// The terminating NUL char adds two zero bytes in UTF-16LE.
		return (s + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	private static ByteBuffer entry(ByteBuffer b, int type, int tag, long value) {
		// Writes one 16-byte property entry: 2-byte type, 2-byte tag, 4-byte flags fixed at 6,
		// then an 8-byte value.
		return b.putShort((short) type).putShort((short) tag).putInt(6).putLong(value);
	}

	private static void put(DirectoryEntry d, String name, byte[] data) throws IOException {
		d.createDocument(name, new ByteArrayInputStream(data));
	}

	/** A .msg with subject, body, an optional compressed RTF body and the given attachments. */
	private String writeMsg(byte[] rtf, String... attachments) throws IOException {
		POIFSFileSystem fs = new POIFSFileSystem();
		DirectoryEntry root = fs.getRoot();
		int n = attachments.length;
		// A 32-byte header followed by room for three 16-byte entries.
		ByteBuffer props = ByteBuffer.allocate(32 + 16 * 3).order(ByteOrder.LITTLE_ENDIAN);
		// The attachment count n is written into two of the header's fields; the rest are zero.
		props.putLong(0).putInt(0).putInt(n).putInt(0).putInt(n).putLong(0);
		entry(props, 0x0001, 0x0E2A, -1L); // PT_NULL: its 8 value bytes must be skipped
		// A string property's value does not sit in the entry; it sits in the __substg1.0_ stream
		// named by tag and type in hex, here 0037001F.
		entry(props, 0x001F, 0x0037, 0);
		entry(props, 0x0003, 0x0E07, 1);
		put(root, "__properties_version1.0", props.array());
		put(root, "__substg1.0_0037001F", u16("Quarterly report"));
		put(root, "__substg1.0_1000001F", u16("Hello body"));
		// Type 0102 marks a binary stream; the RTF stream is added only when bytes are given, so
		// writeMsg(null, ...) gives a message without one.
		if (rtf != null) {
			put(root, "__substg1.0_10090102", rtf);
		}
		// named properties: one GUID (PS_PUBLIC_STRINGS), one entry named by the string "Keywords"
		DirectoryEntry names = root.createDirectory("__nameid_version1.0");
		put(names, "__substg1.0_00020102", new byte[] { 0x29, 0x03, 0x02, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46 });
		put(names, "__substg1.0_00030102", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putShort((short) 7).putShort((short) 0).array());
		byte[] keywords = "Keywords".getBytes(StandardCharsets.UTF_16LE);
		// The string is stored after a 4-byte length: 16, the byte length of "Keywords" in
		// UTF-16LE, then those 16 bytes.
		put(names, "__substg1.0_00040102", ByteBuffer.allocate(4 + keywords.length).order(ByteOrder.LITTLE_ENDIAN).putInt(keywords.length).put(keywords).array());
		for (int i = 0; i < n; i++) {
			// Attachment folders carry an 8-digit uppercase hex index, so i = 0 gives
			// __attach_version1.0_#00000000.
			DirectoryEntry att = root.createDirectory(String.format("__attach_version1.0_#%08X", i));
			// An attachment's property stream has an 8-byte header, shorter than the top-level
			// one, followed by one 16-byte entry.
			ByteBuffer ap = ByteBuffer.allocate(8 + 16).order(ByteOrder.LITTLE_ENDIAN).putLong(0);
			put(att, "__properties_version1.0", entry(ap, 0x0003, 0x3705, 1).array());
			put(att, "__substg1.0_3707001F", u16(attachments[i]));
			// Each attachment also gets a short name, ATT~0.TXT for the first; the tests expect
			// files to be saved under the long name instead.
			put(att, "__substg1.0_3704001F", u16("ATT~" + i + ".TXT"));
			// The content "data of <name>" lets the tests check which attachment each saved file
			// came from.
			put(att, "__substg1.0_37010102", ("data of " + attachments[i]).getBytes(StandardCharsets.US_ASCII));
		}
		File f = dir.resolve("mail.msg").toFile();
		FileOutputStream out = new FileOutputStream(f);
		fs.writeFilesystem(out);
		out.close();
		return f.getPath();
	}

	@Test
	void msgListsAndExtractsItsAttachment() throws Exception {
		String msg = writeMsg(null, "notes.txt");
		assertEquals("notes.txt", converter("source=" + msg, "getattachments=1").listAttachments()[0]);

		Path out = Files.createDirectories(dir.resolve("out"));
		String[] result = converter("source=" + msg, "target=" + out + "/", "extractattachments=1").extractAttachments();
		// An empty second element means the extraction reported no error.
		assertEquals("", result[1]);
		assertEquals("data of notes.txt", new String(Files.readAllBytes(out.resolve("mail.msg.att/notes.txt")), StandardCharsets.US_ASCII));
	}

	@Test
	void msgInLimitedModeListsAllButSavesOnlyTheFirstAttachment() throws Exception {
		String msg = writeMsg(null, "one.txt", "two.txt");
		// Limited mode still lists both names in order.
		assertEquals("one.txt,two.txt", converter("source=" + msg, "getattachments=1").listAttachments()[0]);

		Path out = Files.createDirectories(dir.resolve("out"));
		converter("source=" + msg, "target=" + out + "/", "extractattachments=1").extractAttachments();
		assertTrue(Files.exists(out.resolve("mail.msg.att/one.txt")));
		// Only the first attachment is written to disk; the second file must be absent.
		assertFalse(Files.exists(out.resolve("mail.msg.att/two.txt")));
	}

	@Test
	void msgBodyPrefersDecompressedRtf() throws Exception {
		// MS-OXRTFCP example: "{\rtf1\ansi\ansicpg1252\pard hello world}" CR LF, 43 bytes
		String hex = "2d0000002b0000004c5a4675f1c5c7a703000a007263706731323542320af32068656c0900206277"
				+ "05b06c647d0a800fa0";
		// Turns each pair of hex digits into one byte, so the 86-digit string gives 43 bytes.
		byte[] rtf = new byte[hex.length() / 2];
		for (int i = 0; i < rtf.length; i++) {
			rtf[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// No attachment names are passed, so the message has n = 0 attachments and only the RTF
		// stream adds to the body.
		String msg = writeMsg(rtf);
		Context ctx = new Context();
		ctx.verify(new String[] { "source=" + msg });
		MessageExtractor extractor = MessageExtractor.create(ctx);
		assertTrue(extractor.parse(msg, dir.resolve("body").toString() + "/", 1), extractor.getErrorMessage());
		String body = extractor.getOutputFile();
		// The body is written as body.rtf, chosen over the plain-text body that writeMsg always
		// adds.
		assertTrue(body.endsWith("body.rtf"), body);
		byte[] text = Files.readAllBytes(new File(body).toPath());
		// The decompressed length must match the size recorded with the compressed data.
		assertEquals(43, text.length);
		assertTrue(new String(text, StandardCharsets.US_ASCII).startsWith("{\\rtf1\\ansi\\ansicpg1252\\pard hello world}"));
	}
}
