/*
 * Reads a MAPI message from an OLE2 compound file with Apache POI and writes its parts to disk.
 * parse opens the file, readMessage walks the property, recipient and attachment storages
 * recursively, and processMessage picks header fields out of the property set stored under entry
 * 36867, builds unique attachment names, then writes XML, properties, bodies and attachments
 * according to flag bits. Embedded messages are handled by separate MsgFileExtractor instances
 * sharing the config and output directory: they supply subjects for naming and are rebuilt as MIME
 * .eml files with mime4j. Per-message state lives in instance fields that each run overwrites, and
 * getters such as getHeaders and getOutputFile report what the last processing left.
 */
package com.cylebex.convert;

import com.cylebex.log.Logger;
import com.cylebex.mapi.ByteReader;
import com.cylebex.mapi.ByteUtils;
import com.cylebex.mapi.Guid;
import com.cylebex.mapi.MapiAttachment;
import com.cylebex.mapi.MapiMessage;
import com.cylebex.mapi.MapiProperty;
import com.cylebex.mapi.NamedProperty;
import com.cylebex.mapi.ParsedProperties;
import com.cylebex.mapi.PropertyEntry;
import com.cylebex.mapi.PropertySet;
import com.cylebex.mapi.PropertyValue;
import com.cylebex.mapi.RtfCompression;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.TriState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.james.mime4j.dom.BinaryBody;
import org.apache.james.mime4j.dom.address.Mailbox;
import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.DefaultMessageWriter;
import org.apache.james.mime4j.message.MessageImpl;
import org.apache.james.mime4j.message.MultipartImpl;
import org.apache.james.mime4j.storage.StorageBodyFactory;
import org.apache.james.mime4j.storage.StorageOutputStream;
import org.apache.james.mime4j.storage.StorageProvider;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Implements the MessageExtractor calls (parse, setAttachDir, saveAttachments, getOutputFile,
 * getHeaders, cleanup) on top of the parsing helpers below.
 */
public final class MsgFileExtractor extends MessageExtractor {
	/**
	 * Root of the parsed message, set by parse or loadMessage and read by processMessage and
	 * extractAttachmentNames.
	 */
	private MapiMessage message;
	/**
	 * Accumulates error text from parse; each failure appends 'ERROR: ' plus the exception string
	 * with no separator, and nothing here clears it.
	 */
	private String errors = "";

	/**
	 * Source file path; its file name decides the .att directory name, and it stays empty in
	 * extractors created for embedded messages.
	 */
	private String filePath = "";
	/**
	 * Base output directory; prepareOutputDirs fills it with a temp path when empty, and cleanup
	 * deletes it.
	 */
	private String outputDir = "";
	/**
	 * Absolute directory receiving message.xml, body files and flat attachments, derived from
	 * outputDir plus the message file name with '.att'.
	 */
	private String attachDir = "";

	/**
	 * XML fragment for every header property, rebuilt by processMessage and copied into
	 * message.xml.
	 */
	private StringBuffer propertyNames = new StringBuffer();
	/**
	 * Property lines for message.properties, built in the same loop as propertyNames.
	 */
	private StringBuffer propertyValues = new StringBuffer();

	/**
	 * Per-attachment XML and properties text, rebuilt by extractAttachmentNames and appended after
	 * the header data.
	 */
	private StringBuffer attachmentsXml = new StringBuffer();
	private StringBuffer attachmentProps = new StringBuffer();

	/**
	 * Attachments of the current message in storage order; attachmentNames holds the file name for
	 * each at the same index, and every save loop relies on the two lists staying aligned.
	 */
	private ArrayList<MapiAttachment> attachments = new ArrayList<MapiAttachment>();
	private ArrayList<String> attachmentNames;

	/**
	 * Body contents taken from header properties; the path fields are set only when saveBodies
	 * writes the matching file, and getOutputFile checks them in RTF, HTML, text order.
	 */
	private String bodyText = "";
	private String bodyHtml = "";
	private String bodyAlt = "";
	private byte[] bodyRtf = null;
	private String bodyTextPath = null;
	private String bodyHtmlPath = null;
	private String bodyRtfPath = null;

	/**
	 * Header values shown by getHeaders and reused for the .eml headers of embedded messages;
	 * fromAddress stays null until its tag is seen.
	 */
	private String fromName = "";
	private String fromAddress;
	private String dateText = "";
	private String toAddress = "";
	private String ccAddress = "";
	private String subject = "";

	/**
	 * Comma-separated list of the unique attachment names, returned by getAttachmentNames.
	 */
	private String attachmentSummary = "";

	// fills the three reserved entries at the start of the named property GUID table
	private static Guid MESSAGE_GUID = new Guid("00020329-0000-0000-c000-000000000046");

	// USE: myexporter = new MsgFileExtractor(config);
	public MsgFileExtractor(Context configContext) {
		super(configContext);
	}

	/**
	 * Produces exactly one name per attachment in the same order. Names are compared
	 * case-insensitively: the first use keeps its name, later ones become base + ' (n).' +
	 * extension with n counting from 1, so three attachments all named Report.pdf get the original
	 * name, then a ' (1)' and a ' (2)' variant. Empty names stay as empty entries, which later
	 * loops skip.
	 */
	private void buildUniqueAttachmentNames() {
		attachmentNames = new ArrayList<String>();
		Map<String, Integer> counter = new HashMap<String, Integer>();
		for (MapiAttachment att: attachments) {
			// Separators are replaced before counting, so the duplicate check sees the same name
			// that is used on disk.
			String aname = toPlainFileName(FileStringUtils.nullToEmpty(att.getFileName()));
			String akey = aname.toLowerCase();
			if (counter.containsKey(akey)) {
				int i = counter.get(akey);
				counter.put(akey, i + 1);
				String ext = FileStringUtils.getFileExtension(aname);
				String nam = FileStringUtils.removeExtension(aname);
				aname = nam + " (" + i + ")." + ext;
			} else {
				counter.put(akey, 1);
			}
			attachmentNames.add(aname);
		}
	}

	/**
	 * Flattens a name to one path component: each '/' and '\\' becomes '_', so '../x.txt' becomes
	 * '.._x.txt', and a bare '.' or '..' becomes an empty name, which the save loops skip.
	 */
	private static String toPlainFileName(String name) {
		String plain = name.replace('/', '_').replace('\\', '_');
		if (plain.equals(".") || plain.equals("..")) {
			return "";
		}
		return plain;
	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved first. The base
	 * gets a trailing separator before the prefix test, so a sibling such as base + '2' is not
	 * counted as inside, while an equal path is. Any IOException during canonicalization yields
	 * false.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Processes a message already parsed in memory, as used for embedded messages. filePath is
	 * left untouched, which is empty in a fresh extractor, so prepareOutputDirs names the .att
	 * directory from a temp-style name.
	 */
	private void loadMessage(MapiMessage msg, String attDir, int flags) {
		this.outputDir = attDir;
		this.message = msg;

		processMessage(flags);
	}

	@Override
	public final void setAttachDir(String msgFile, String attDir) {
		// Records the source file and output base and creates the directories immediately, before
		// any parse.
		this.filePath = msgFile;
		this.outputDir = attDir;
		prepareOutputDirs();
	}

	/**
	 * Resolves outputDir and attachDir and creates both. An empty outputDir becomes a new temp
	 * path; when FileStringUtils reports outputDir as a non-empty file or URL that is not a
	 * directory, '.att' is appended so a directory can be made beside it. With no message file
	 * name, a temp '.msg' name stripped of its extension is used as the base. attachDir is
	 * recomputed on every call.
	 */
	private void prepareOutputDirs() {
		if ((outputDir == null) || outputDir.isEmpty()) {
			outputDir = FileStringUtils.createTempPath("outlook", "") + "/";
		}
		if (FileStringUtils.isNonEmptyFileOrUrl(outputDir)) {
			if (!FileStringUtils.isDirectory2(outputDir)) {
				outputDir += ".att";
			}
		}
		FileStringUtils.makeDirectories(outputDir);

		String msgName = FileStringUtils.getFileName(filePath);
		if ((msgName == null) || msgName.isEmpty()) {
			msgName = FileStringUtils.createTempPath("outlook", ".msg");
			msgName = FileStringUtils.removeExtension(msgName);
			attachDir = FileStringUtils.joinPath(outputDir + "/", msgName + ".att");
		} else {
			attachDir = FileStringUtils.joinPath(outputDir, msgName + ".att");
		}
		FileStringUtils.makeDirectories(attachDir);
		// attachDir is made absolute and normalized here; later code joins names onto it, and
		// saveAttachmentAsEml appends names to it directly.
		attachDir = FileStringUtils.getAbsolutePath2(attachDir);
		attachDir = FileStringUtils.getDirectoryPath(attachDir);
	}

	@Override
	public final boolean parse(String msgFile, String attDir, int flags) {
		// Returns true only when the file opened, parsed and processed without an exception;
		// otherwise the message goes into errors and false is returned. flags is the bit set that
		// processMessage interprets.
		boolean result = false;

		try {
			DirectoryNode msgDir = null;
			{
				POIFSFileSystem fs = null;
				FileInputStream fis = null;
				try {
					// POIFSFileSystem loads the whole compound file from this stream before any
					// entry is read.
					fis = new FileInputStream(msgFile);
					fs = new POIFSFileSystem(fis);
					msgDir = fs.getRoot();

				} catch (Exception ex) {
					throw new Exception("Unable to open message file: " + msgFile, ex);
				}

				// parse the fs to a message
				message = null;
				// Both fields must be set before processMessage, since prepareOutputDirs derives
				// attachDir from them.
				this.filePath = msgFile;
				this.outputDir = attDir;
				try {
					// The top-level call passes no name map; readMessage builds one when the
					// properties header marks named properties.
					message = readMessage(msgDir, null);

				} catch (Exception ex) {
					throw new Exception("Unable to process message file: " + msgFile, ex);
				}

				processMessage(flags);

				FileStringUtils.closeQuietly(fis);
			}
			result = true;
		} catch (Exception e) {
			errors += "ERROR: " + e.toString();
		}

		return result;
	}

	/**
	 * Runs the steps in a fixed order: header fields, then attachment names (needed by the XML and
	 * every save step), then the outputs chosen by flags. Bit 2 writes message.xml and
	 * message.properties, bit 1 the body files, bit 4 the attachment tree, bit 8 the flat
	 * attachment files; flags 9, for example, saves bodies and flat attachments only.
	 */
	private void processMessage(int flags) {
		prepareOutputDirs(); // in case they were not yet created

		this.propertyNames = new StringBuffer();
		this.propertyValues = new StringBuffer();
		String defaultFrom = "";
		String defaultSubject = "";

		// process the properties
		PropertyEntry headerEntry = message.getEntry(36867);
		// Entry 36867 holds the PropertySet that readMessage builds from the message's own
		// properties; without it no header field is read and earlier values remain.
		PropertySet fieldList = headerEntry != null ? (PropertySet) headerEntry.getValue() : null;
		if (fieldList != null) {
			MapiProperty[] fields = fieldList.getProperties();
			this.fromName = "";
			this.subject = "";
			for (int i = 0; (fields != null) && (i < fields.length); ++i) {
				MapiProperty field = fields[i];

				// Every property is recorded for the XML and properties files, whether or not a
				// branch below uses it.
				this.propertyNames.append("  ").append(field.toXml(this.config.isLimited()));
				this.propertyValues.append(field.toPropertyLines(this.config.isLimited()));

				// Each recognised tag fills one header or body field; other tags are only recorded
				// above.
				if (4096 == field.getTag()) {
					this.bodyText = (String) field.getValue();
					// In limited mode long text is shortened with MapiProperty.limitText before it
					// is stored.
					if (this.config.isLimited()) {
						this.bodyText = MapiProperty.limitText(this.bodyText);
					}
				} else if (4115 == field.getTag()) {
					if (field.getValue() instanceof String) {
						this.bodyHtml = ((String) field.getValue());
						if (this.config.isLimited()) {
							this.bodyHtml = MapiProperty.limitText(this.bodyHtml);
						}
					} else if (field.getValue() instanceof ByteReader) {
						ByteReader val = (ByteReader) field.getValue();
						if (val != null) {
							try {
								this.bodyHtml = val.readString((int) val.getLength());
							} catch (Exception ignoreAll) {
							}

						}
					}
				} else if (4115 == field.getTag()) {
					if (field.getValue() instanceof String) {
						this.bodyAlt = (String) field.getValue();
					}
				} else if (4105 == field.getTag()) {
					if (field.getValue() instanceof ByteReader) {
						ByteReader val = (ByteReader) field.getValue();
						if (val != null) {
							try {
								// The binary value is passed whole to RtfCompression.decompress;
								// failures are swallowed and bodyRtf keeps its previous value.
								this.bodyRtf = RtfCompression.decompress(val.readBytes((int) val.getLength()));
							} catch (Exception ignoreAll) {
							}
						}
					}
				} else if (3098 == field.getTag()) {
					this.fromName = FileStringUtils.nullToEmpty((String) field.getValue());
				} else if (3103 == field.getTag()) {
					this.fromAddress = FileStringUtils.nullToEmpty((String) field.getValue());
				} else if (66 == field.getTag()) {
					// Tag 66 only supplies the fallback used when tag 3098 is missing or empty.
					defaultFrom = FileStringUtils.nullToEmpty((String) field.getValue());
				} else if (3590 == field.getTag()) {
					if (field.getValue() instanceof Date) {
						// Date and time are formatted separately in the default locale, long date
						// and short time, then joined with one space.
						Locale currentLocale = Locale.getDefault();
						this.dateText = DateFormat.getDateInstance(DateFormat.LONG, currentLocale)
								.format((Date) field.getValue()) + " ";
						this.dateText = this.dateText + DateFormat.getTimeInstance(DateFormat.SHORT, currentLocale)
								.format((Date) field.getValue());
						this.dateText = this.dateText.trim();
					}
				} else if (3588 == field.getTag()) {
					this.toAddress = (String) field.getValue();
				} else if (3587 == field.getTag()) {
					this.ccAddress = (String) field.getValue();
				} else if (55 == field.getTag()) {
					this.subject = (String) field.getValue();
				}
			}
			// fall back to the defaults when no value was found
			if (this.fromName.length() == 0) {
				// Fallbacks are applied after the loop, so the order of fields in the set does not
				// matter.
				this.fromName = defaultFrom;
			}
			if (this.subject.length() == 0) {
				this.subject = defaultSubject;
			}
		}

		// Must run before the save steps, since it fills attachments, attachmentNames and
		// attachmentsXml, which the code below reads.
		extractAttachmentNames();

		// save the XML, body, attachments
		if ((flags & 2) == 2) { // save .xml and .properties files
			// save .xml with specs
			String xmlFile = FileStringUtils.joinPath(this.attachDir, "message.xml");
			StringBuffer xmlData = new StringBuffer();
			xmlData.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xmlData.append("<Message>\n");
			xmlData.append(this.propertyNames);
			xmlData.append(this.attachmentsXml);
			xmlData.append("</Message>\n");
			// message.xml is written as UTF-8 to match its declaration; message.properties below
			// uses the platform default charset.
			FileStringUtils.writeFile(xmlFile, xmlData.toString().getBytes(Charset.forName("UTF-8")));

			// save .properties file
			String propFile = FileStringUtils.joinPath(this.attachDir, "message.properties");
			xmlData = new StringBuffer();
			xmlData.append(this.propertyValues);
			xmlData.append(this.attachmentProps);
			FileStringUtils.writeFile(propFile, xmlData.toString().getBytes());
		}
		if ((flags & 1) == 1) { // save body text, html, rtf files
			saveBodies();
		}
		if ((flags & 4) == 4) { // export attachments into sub directories
			exportAttachmentTree();
		}
		if ((flags & 8) == 8) { // save attachments
			// Any value other than TriState.ON allows flat extraction.
			if (this.config.args.preventExtractAttachments != TriState.ON) {
				saveAttachments();
			}
		}
	} // this.processMessage()

	/**
	 * Wraps a file as a base64 binary MIME part; null is passed as the part's file name.
	 */
	private static BodyPart createBodyPartFromFile(StorageBodyFactory bodyFactory, String fileName, String mimeType) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			return createBodyPart(bodyFactory, fis, mimeType, null);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	/**
	 * Copies the whole stream into storage from the factory's provider, closes the input, and
	 * returns a base64 part with the given MIME type and the name part of fileName. Checked
	 * exceptions leave unwrapped through rethrowUnchecked.
	 */
	private static BodyPart createBodyPart(StorageBodyFactory bodyFactory,
	        InputStream fis, String mimeType, String fileName) {
	    try {
	        StorageProvider storageProvider = bodyFactory.getStorageProvider();
	        StorageOutputStream out = storageProvider
	                .createStorageOutputStream();
	        IOUtils.copy(fis, out);
	        fis.close();
	        BinaryBody body = bodyFactory.binaryBody(out.toStorage());
	        BodyPart bp = new BodyPart();
	        bp.setBody(body, mimeType);
	        bp.setContentTransferEncoding("base64");
	        bp.setFilename(FileStringUtils.getFileName(fileName));
	        return bp;
	    } catch (Throwable ex) {
	        throw rethrowUnchecked(ex);
	    }
	}

	/**
	 * Appends each attachment of msg to accumulator in order. An embedded message without a file
	 * name is processed by a throwaway extractor only to learn its subject and is named subject +
	 * '.eml', so a subject 'Minutes' gives 'Minutes.eml'.
	 */
	private void collectAttachments(MapiMessage msg, ArrayList<MapiAttachment> accumulator) {

		if (accumulator == null) {
			accumulator = new ArrayList<MapiAttachment>();
		}
		List<MapiAttachment> attachs = msg.getAttachments();
		for (int i = 0; (attachs != null) && (i < attachs.size()); ++i) {
			MapiAttachment att = attachs.get(i);

			// process embedded attachment (a forwarded message)
			if ((att.getEmbeddedMessage() != null) && (StringUtils.isEmpty(att.getFileName()))) {
				// this attachment is a message
				// create a new filename for the sub-msg
				// from the subject of the embedded message
				MsgFileExtractor subExporter = new MsgFileExtractor(this.config);
				// Flags 0 write no files, though the sub extractor's prepareOutputDirs still
				// creates its directories under outputDir.
				subExporter.loadMessage(att.getEmbeddedMessage(), this.outputDir, 0);
				att.setFileName(subExporter.subject + "." + "eml");
			}
			// put it to the collection
			accumulator.add(att);
		}
	}

	/**
	 * Rebuilds the attachment list, unique names, per-attachment XML and properties, and the
	 * summary. Null attachments or empty names are skipped and get no index; the rest are numbered
	 * from 1 in order, so names 'a.txt', '', 'b.pdf' give indexes 1 and 2 to the first and third
	 * and the summary 'a.txt,b.pdf'.
	 */
	private void extractAttachmentNames() {
		this.attachments = new ArrayList<MapiAttachment>();
		collectAttachments(message, this.attachments);
		buildUniqueAttachmentNames();

		// reset stuff
		this.attachmentProps = new StringBuffer();
		this.attachmentsXml = new StringBuffer();

		// process the attachments to get the properties and xml
		int fnCounter = 0;
		StringBuffer fnames = new StringBuffer();
		for (int i = 0; (attachments != null) && (i < attachments.size()); ++i) {
			MapiAttachment att = attachments.get(i);
			String aname = FileStringUtils.nullToEmpty(this.attachmentNames.get(i));
			if ((att == null) || (aname.length() == 0)) {
				continue;
			}
			++fnCounter;
			att.setIndex(fnCounter);
			this.attachmentsXml.append(att.toXml(this.config.isLimited()));
			this.attachmentProps.append(att.toProperties());
			fnames.append(aname).append(",");
		} // for all attachments
		// Drops the trailing comma left by the loop; an empty summary stays empty.
		if (fnames.length() > 0) {
			fnames.deleteCharAt(fnames.length() - 1);
		}
		this.attachmentSummary = fnames.toString();
	}

	/**
	 * Writes each non-empty body under a fixed name in attachDir and records its path for
	 * getOutputFile; text and HTML use the platform default charset, RTF is written as the
	 * decompressed bytes.
	 */
	private void saveBodies() {
		// write all bodies to their files
		if ((this.bodyText != null) && (this.bodyText.length() > 0)) {
			this.bodyTextPath = FileStringUtils.joinPath(this.attachDir, "body.txt");
			FileStringUtils.writeFile(this.bodyTextPath, this.bodyText.getBytes());
		}
		if ((this.bodyHtml != null) && (this.bodyHtml.length() > 0)) {
			this.bodyHtmlPath = FileStringUtils.joinPath(this.attachDir, "body.html");
			FileStringUtils.writeFile(this.bodyHtmlPath, this.bodyHtml.getBytes());
		}
		if ((this.bodyAlt != null) && (this.bodyAlt.length() > 0)) {
			this.bodyHtmlPath = FileStringUtils.joinPath(this.attachDir, "body.html");
			FileStringUtils.writeFile(this.bodyHtmlPath, this.bodyAlt.getBytes());
		}
		if ((this.bodyRtf != null) && (this.bodyRtf.length > 0)) {
			this.bodyRtfPath = FileStringUtils.joinPath(this.attachDir, "body.rtf");
			FileStringUtils.writeFile(this.bodyRtfPath, this.bodyRtf);
		}
	} // this.saveBodies()

	@Override
	public final String getAttachmentNames() {
		return this.attachmentSummary;
	}

	@Override
	public final String saveAttachments() {
		// Saves each named attachment as attachDir/name and returns a report with one 'extracted'
		// or 'ERROR extracting' block per file. A regular attachment that fails is reported and
		// the loop continues; embedded messages go to saveAttachmentAsEml, whose exceptions are
		// not caught here and end the loop. In limited mode only the first named attachment is
		// handled.
		StringBuffer report = new StringBuffer();

		String fn = "";
		for (int i = 0; (this.attachments != null) && (i < this.attachments.size()); ++i) {
			MapiAttachment att = this.attachments.get(i);
			String aname = FileStringUtils.nullToEmpty(this.attachmentNames.get(i));
			if ((att == null) || (aname.length() == 0)) {
				continue;
			}
			// Makes sure the directory exists before each write.
			FileStringUtils.makeDirectories(this.attachDir);
			fn = FileStringUtils.joinPath(this.attachDir, aname);

			Logger.logDebugTagged("extractAttachments() saving: " + fn, this.config.args.rid);

			// process regular attachment
			if (att.getEmbeddedMessage() == null) {
				try {
					att.save(fn);
					// copy the attachment's last modification time (tag 12296) to the file
					File f = new File(fn);
					// Only a Date value is applied; any other value, or none, leaves the file's
					// own timestamp.
					Object dateval = att.getPropertySet().getValue(12296);
					if (dateval instanceof Date) {
						f.setLastModified(((Date) dateval).getTime());
					}
					report.append("extracted: " + fn + "\n");
				} catch (Exception e) {
					report.append("ERROR extracting: " + fn + "\n");
					report.append(e.toString()).append("\n");
				}
			} else { // process embedded attachment (a forwarded message)
				saveAttachmentAsEml(att);
			}
			if (this.config.isLimited()) {
				break;
			}
		} // for attachments
		return report.toString();
	}

	/** Split email address.
	 * 
	 * @param emailAddress email address
	 * @return string array with [0] = part before '@', [1] = part after '@' */
	private static String[] splitEmailAddress(String emailAddress) {
		String[] fields = new String[] {}; // user, domain
		// Splits at the first '@', so 'a@b@c' gives 'a' and 'b@c'; without '@' the whole string is
		// the user part and the domain is empty.
		int atpos = emailAddress.indexOf("@");
		if (atpos < 0) {
			fields = new String[] { emailAddress, "" };
		} else {
			fields = new String[] { emailAddress.substring(0, atpos), emailAddress.substring(atpos + 1, emailAddress.length()) };
		}
		return fields;
	}

	/**
	 * Rebuilds an embedded message as an .eml file. A sub extractor with flags 1 writes the
	 * embedded bodies, getOutputFile picks the RTF, HTML or text file in that order, and that file
	 * becomes the first MIME part, labelled text/rtf; each nested attachment's raw bytes follow as
	 * an application/octet-stream part. Subject, sender and recipients come from the sub
	 * extractor's header fields, and any failure leaves through rethrowUnchecked.
	 */
	private void saveAttachmentAsEml(MapiAttachment att) {
		try {
			// The name is looked up by the attachment's position, so it is the same unique name
			// that saveAttachments computed.
			String fn = this.attachDir + FileStringUtils.nullToEmpty(this.attachmentNames.get(this.attachments.indexOf(att)));
			MsgFileExtractor subExporter = new MsgFileExtractor(this.config);
			MapiMessage subMsg = att.getEmbeddedMessage();
			subExporter.loadMessage(subMsg, this.outputDir, 1);
			subExporter.saveBodies();

			MessageImpl mimeMail = new MessageImpl();
			StorageBodyFactory bodyFactory = new StorageBodyFactory();
			BodyPart bodyPart = createBodyPartFromFile(bodyFactory, subExporter.getOutputFile(), "text/rtf");

			List<MapiAttachment> nestedAttachs = subMsg.getAttachments();
			
    		MultipartImpl multipart = new MultipartImpl("mixed");
    		multipart.setPreamble("This is a multi-part message in MIME format.");
    		multipart.addBodyPart(bodyPart);
			for (MapiAttachment nestedAtt: nestedAttachs) {
				byte[] bytes = nestedAtt.getData().getBytes(-1);
				BodyPart nestedBody = createBodyPart(bodyFactory, new ByteArrayInputStream(bytes), "application/octet-stream", nestedAtt.getFileName());
				multipart.addBodyPart(nestedBody);
			}
    		mimeMail.setSubject(subExporter.subject);
    		String[] fields = splitEmailAddress(FileStringUtils.nullToEmpty(subExporter.fromAddress));
    		// A missing sender address becomes an empty local part and domain, with fromName as
    		// display name.
    		mimeMail.setFrom(new Mailbox(subExporter.fromName, fields[0], fields[1]));
    		mimeMail.setMultipart(multipart);

    		if (!StringUtils.isEmpty(subExporter.toAddress)) {
    			fields = splitEmailAddress(subExporter.toAddress);
    			// To and CC each get a single mailbox built from the whole field text, with one
    			// space as display name.
    			mimeMail.setTo(new Mailbox(" ", fields[0], fields[1]));
    		}
    		if (!StringUtils.isEmpty(subExporter.ccAddress)) {
    			fields = splitEmailAddress(subExporter.ccAddress);
    			mimeMail.setCc(new Mailbox(" ", fields[0], fields[1]));
    		}

    		// Passed to createMessageId as the host part; the millisecond suffix varies it between
    		// calls.
    		String testmid = "machine.example" + System.currentTimeMillis();
    		mimeMail.createMessageId(testmid);
    		
    		DefaultMessageWriter msgWriter = new DefaultMessageWriter();
        	FileOutputStream outputFile = null;
        	// The output stream is closed in finally even when writing fails.
        	try {
        		outputFile = new FileOutputStream(fn);
        		msgWriter.writeMessage(mimeMail, outputFile);
        	} finally {
            	if (outputFile != null) {
            		outputFile.close();
            	}
            }
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}

	// save attachments to tree directories
	private void exportAttachmentTree() {
		// Like saveAttachments, but each file goes under attachDir joined with the attachment's
		// own path, and only after isInsideDir confirms the final path stays below attachDir;
		// other paths are skipped without a report. att.save is outside any try here, and only the
		// timestamp copy is guarded. Limited mode stops after the first saved file.
		String fn = "";
		for (int i = 0; (this.attachments != null) && (i < this.attachments.size()); ++i) {
			MapiAttachment att = this.attachments.get(i);
			String aname = FileStringUtils.nullToEmpty(this.attachmentNames.get(i));
			if ((att == null) || (aname.length() == 0)) {
				continue;
			}
			String apath = att.getPath();
			String adir = FileStringUtils.joinPath(this.attachDir, apath);
			fn = FileStringUtils.joinPath(adir, aname);
			// Checks the joined file path, so the attachment path and the name are both covered.
			if (!isInsideDir(this.attachDir, fn)) {
				continue;
			}
			FileStringUtils.makeDirectories(adir);

			Logger.logDebugTagged("exportAttachments() saving: " + fn, this.config.args.rid);

			att.save(fn);
			// copy the attachment's last modification time (tag 12296) to the file
			try {
				java.io.File f = new java.io.File(fn);
				Object dateval = att.getPropertySet().getValue(12296);
				if (dateval instanceof java.util.Date) {
					f.setLastModified(((java.util.Date) dateval).getTime());
				}
			} catch (Exception ignored) {
			}

			if (this.config.isLimited()) {
				break;
			}
		} // for attachments
	} // this.exportAttachments()

	// functions to interface with the other procs
	@Override
	public final String getErrorMessage() {
		if (errors == null) {
			return "";
		}
		return errors;
	}

	@Override
	public final String getOutputFile() {
		// returns the resulting file, preferred first is rtf, html, or text
		if (FileStringUtils.isNonEmptyFileOrUrl(this.bodyRtfPath)) {
			return this.bodyRtfPath;
		}
		if (FileStringUtils.isNonEmptyFileOrUrl(this.bodyHtmlPath)) {
			return this.bodyHtmlPath;
		}
		if (FileStringUtils.isNonEmptyFileOrUrl(this.bodyTextPath)) {
			return this.bodyTextPath;
		}
		// Reached when no body file was written: a body.txt holding one newline is created and
		// remembered, so a path is returned in every case and later calls return this same file.
		this.bodyTextPath = FileStringUtils.joinPath(this.attachDir, "body.txt");
		FileStringUtils.writeFile(this.bodyTextPath, new String("\n").getBytes());
		return this.bodyTextPath;
	}

	// header table with sender, date and recipients of the message
	@Override
	public final HtmlTable getHeaders() {
		// Rows come from the last processed message; Date is the locale-formatted text built in
		// processMessage.
		return new HtmlTable().addRow("From", this.fromName).addRow("Date", this.dateText)
				.addRow("To", this.toAddress).addRow("CC", this.ccAddress);
	}

	/**
	 * Builds a MapiMessage from one message storage: properties under entry 36867, recipients
	 * under 36868, attachments in the attachment list. When the properties header marks named
	 * properties, the map is read from '__nameid_version1.0' and passed down to recipients and
	 * attachments, including embedded messages, so their tags resolve against the same map.
	 * Without that storage a warning is logged and tags stay unnamed.
	 */
	private MapiMessage readMessage(DirectoryEntry dir, Map namedProps) throws IOException {
		ParsedProperties parsed = this.readProperties(dir, namedProps);
		if (parsed.hasNamedProperties) {
			// named properties: GUID table, string table and entry table
			try {
				DirectoryEntry nameDir = (DirectoryEntry) dir.getEntry("__nameid_version1.0");
				Map nameMap = new HashMap();
				MapiProperty prop = readProperty((DocumentEntry) nameDir.getEntry("__substg1.0_00020102"));
				ByteReader guidReader = (ByteReader) prop.getValue();
				// Indexes 0 to 2 of the GUID list all map to MESSAGE_GUID; GUIDs from the stream,
				// 16 bytes each, start at index 3.
				ArrayList guids = new ArrayList();
				guids.add(MESSAGE_GUID);
				guids.add(MESSAGE_GUID);
				guids.add(MESSAGE_GUID);
				while (guidReader.available() > 0) {
					guids.add(new Guid(guidReader.readBytes(16)));
				}
				prop = readProperty((DocumentEntry) nameDir.getEntry("__substg1.0_00040102"));
				ByteReader stringReader = (ByteReader) prop.getValue();
				byte[] stringData = stringReader.getBytes(-1);

				prop = readProperty((DocumentEntry) nameDir.getEntry("__substg1.0_00030102"));
				ByteReader entryReader = (ByteReader) prop.getValue();
				// Each 8-byte entry holds a string offset or numeric id in bytes 0 to 3, a GUID
				// index shifted left by one with the low bit as kind in bytes 4 and 5, and a
				// property index in bytes 6 and 7. Index 5 gives property id 32773, and
				// guidAndKind 7 picks GUID index 3, the first stream GUID, with a string name.
				while (entryReader.available() > 0) {
					byte[] entryData = entryReader.readBytes(8);
					int guidAndKind = ByteUtils.readUInt16(entryData, 4);
					int propId = ByteUtils.readUInt16(entryData, 6) + 32768;
					Guid guid = (Guid) guids.get(guidAndKind >> 1);
					NamedProperty named;
					if ((guidAndKind & 1) != 0) {
						int offset = (int) ByteUtils.readUInt32(entryData, 0);
						// A string name sits in the string stream as a 4-byte length followed by
						// the name data, read with ByteUtils.readString.
						int length = (int) ByteUtils.readUInt32(stringData, offset);
						String name = ByteUtils.readString(stringData, offset + 4, length);
						named = new NamedProperty(guid, name);
					} else {
						int id = ByteUtils.readUInt16(entryData, 0);
						named = new NamedProperty(guid, id);
					}
					nameMap.put(new Integer(propId), named);
				}
				namedProps = nameMap;
				// Names the message's own properties now; readProperties already ran with the
				// incoming map, which is null at the top level.
				applyNamedProperties(parsed.properties, namedProps);
			} catch (FileNotFoundException ex) {
				Logger.logWarnExceptionTagged("there are no names, ignore", ex, this.config.args.rid);
			}

		}
		MapiMessage msg = new MapiMessage();
		PropertySet headers = new PropertySet(
				(MapiProperty[]) parsed.properties.toArray(new MapiProperty[parsed.properties.size()]));
		msg.addEntry(new PropertyEntry((byte) 1, 6, 36867, headers));
		PropertySet[] recipients = this.readRecipients(dir, parsed.recipientCount, namedProps);
		msg.addEntry(new PropertyEntry((byte) 1, 6, 36868, recipients));
		msg.setAttachments(this.readAttachments(dir, parsed.attachmentCount, namedProps));
		return msg;
	}

	/**
	 * Attaches the NamedProperty whose id equals a property's tag; a null map leaves every
	 * property unchanged.
	 */
	private static void applyNamedProperties(List props, Map namedProps) {
		if (namedProps != null) {
			Iterator it = props.iterator();

			while (it.hasNext()) {
				MapiProperty prop = (MapiProperty) it.next();
				NamedProperty named;
				if ((named = (NamedProperty) namedProps.get(new Integer(prop.getTag()))) != null) {
					prop.setNamedProperty(named);
				}
			}
		}
	}

	/**
	 * Recipient i is read from storage '__recip_version1.0_#' plus i as eight uppercase hex
	 * digits; count comes from the properties header, and a missing storage throws.
	 */
	private PropertySet[] readRecipients(DirectoryEntry dir, int count, Map namedProps) throws FileNotFoundException {
		PropertySet[] recipients = new PropertySet[count];
		for (int i = 0; i < count; ++i) {
			DirectoryEntry recipDir = (DirectoryEntry) dir.getEntry("__recip_version1.0_#" + toEightDigitHex(i));
			ParsedProperties parsed = this.readProperties(recipDir, namedProps);
			MapiProperty[] props = (MapiProperty[]) parsed.properties
					.toArray(new MapiProperty[parsed.properties.size()]);
			recipients[i] = new PropertySet(props);
		}
		return recipients;
	}

	/**
	 * Attachment i is read from '__attach_version1.0_#' plus eight hex digits, in index order; a
	 * missing storage throws.
	 */
	private List readAttachments(DirectoryEntry dir, int count, Map namedProps) throws IOException {
		ArrayList result = new ArrayList();
		for (int i = 0; i < count; ++i) {
			DirectoryEntry attachDirEntry = (DirectoryEntry) dir.getEntry("__attach_version1.0_#" + toEightDigitHex(i));

			MapiAttachment att = this.readAttachment(attachDirEntry, namedProps);
			result.add(att);
		}
		return result;
	}

	/**
	 * The attachment's properties are always read. If a '__substg1.0_3701000D' storage exists it
	 * is parsed as an embedded message; when that fails with FileNotFoundException, for example
	 * without a properties stream, its CONTENTS stream becomes the attachment data instead.
	 * Without that storage the attachment keeps only its properties and an info line is logged.
	 */
	private MapiAttachment readAttachment(DirectoryEntry dir, Map namedProps) throws IOException {
		ParsedProperties parsed = this.readProperties(dir, namedProps);
		MapiProperty[] props = (MapiProperty[]) parsed.properties.toArray(new MapiProperty[parsed.properties.size()]);
		MapiAttachment att = new MapiAttachment();
		att.setPropertySet(new PropertySet(props));
		try {
			DirectoryEntry dataDir = (DirectoryEntry) dir.getEntry("__substg1.0_3701000D");

			try {
				MapiMessage embedded = this.readMessage(dataDir, namedProps);
				att.setEmbeddedMessage(embedded);
			} catch (FileNotFoundException ex) {
				ByteReader contents = readStream((DocumentEntry) dataDir.getEntry("CONTENTS"));
				att.setData(contents);
			}
		} catch (FileNotFoundException ex) {
			Logger.logInfoTagged("FileNotFoundException but it's ok - just a regular attachment with no nested object",
					this.config.args.rid);
		}
		return att;
	}

	/**
	 * Finds the header length from the data: leading 4-byte words whose upper 16 bits are zero are
	 * counted, up to 32 bytes. 8 bytes must be two zero words; 24 adds recipient and attachment
	 * counts, each stored twice and checked for equality; 32 adds two more zero words and marks
	 * named properties. Any other non-zero length or mismatch raises IOException. Words
	 * 0,0,2,1,2,1,0,0, for example, give 32 bytes, two recipients and one attachment.
	 */
	private ParsedProperties readProperties(DirectoryEntry dir, Map namedProps) {
		try {
			ParsedProperties parsed = new ParsedProperties();
			Entry propEntry = dir.getEntry("__properties_version1.0");
			ByteReader reader = readStream((DocumentEntry) propEntry);

			// the header size is the number of leading words with an empty upper half
			int headerSize = 0;
			// The count uses a separate slice, so reader itself is still at offset 0 for the
			// checks below.
			ByteReader header = reader.slice(0L, Math.min(reader.available(), 32));
			while (header.available() >= 4 && (header.readUInt32() >> 16 & 0xffffL) == 0L) {
				headerSize += 4;
			}

			header.close();
			if (headerSize > 0) {
				if (headerSize < 8) {
					throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
				}

				if (reader.readUInt32() != 0L || reader.readUInt32() != 0L) {
					throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
				}
			}

			if (headerSize > 8) {
				if (headerSize < 24) {
					throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
				}

				parsed.recipientCount = (int) reader.readUInt32();
				parsed.attachmentCount = (int) reader.readUInt32();
				if (reader.readUInt32() != parsed.recipientCount || reader.readUInt32() != parsed.attachmentCount) {
					throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
				}
			}

			if (headerSize > 24) {
				if (headerSize < 32) {
					throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
				}

				if (reader.readUInt32() != 0L || reader.readUInt32() != 0L) {
					throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
				}

				parsed.hasNamedProperties = true;
			}

			if (headerSize > 32) {
				throw new IOException("Unknown header format " + reader.slice(0L, headerSize));
			}

			// Fixed-size entries come first, then one property per '__substg1.0_' stream; the
			// incoming name map is applied to both.
			parsed.properties = parseProperties(reader);
			reader.close();
			parsed.properties.addAll(readStreamProperties(dir));
			applyNamedProperties(parsed.properties, namedProps);
			return parsed;
		} catch (Throwable ex) {
			// Checked exceptions, including FileNotFoundException for a missing properties stream,
			// leave unchanged, so readAttachment can still catch them by type.
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * Reads 16-byte entries until the stream ends: type (2 bytes, multi-value bit 0x1000 cleared),
	 * tag (2), 4 skipped bytes, then an 8-byte value field. Types 2, 3, 4, 10 and 11 use 4 value
	 * bytes and skip 4; types 5, 6, 7, 20 and 64 use all 8. Types 1, 13, 30, 31, 72 and 258 only
	 * skip the field and add no property, as their data comes from the stream entries. Any other
	 * type aborts with IOException.
	 */
	private static List parseProperties(ByteReader reader) throws IOException {
		List props = new ArrayList();
		while (reader.available() > 0) {
			int rawType = reader.readUInt16();
			int type = rawType & ~0x1000; // strip the multi-value flag
			int tag = reader.readUInt16();
			reader.readUInt32();
			PropertyValue value = null;
			switch (type) {
			case 2:
			case 3:
			case 4:
			case 10:
			case 11:
				value = new PropertyValue(type, reader, 4);
				reader.readUInt32();
				break;
			case 5:
			case 6:
			case 7:
			case 20:
			case 64:
				value = new PropertyValue(type, reader, 8);
				break;
			case 1:
			case 13:
			case 30:
			case 31:
			case 72:
			case 258:
				reader.readUInt32();
				reader.readUInt32();
				break;
			default:
				throw new IOException("Unknown MAPI type: 0x" + Integer.toHexString(type));
			}
			if (value != null) {
				props.add(new MapiProperty(type, tag, new PropertyValue[] { value }));
			}
		}
		return props;
	}

	/**
	 * Each document whose lower-cased name starts with '__substg1.0_' becomes a property;
	 * sub-storages with that prefix, such as an embedded message, are not documents and are left
	 * out.
	 */
	private static List readStreamProperties(DirectoryEntry dir) throws IOException {
		ArrayList props = new ArrayList();
		Iterator entries = dir.getEntries();

		while (entries.hasNext()) {
			Entry entry = (Entry) entries.next();
			if (entry instanceof DocumentEntry && entry.getName().toLowerCase().startsWith("__substg1.0_")) {
				MapiProperty prop = readProperty((DocumentEntry) entry);
				props.add(prop);
			}
		}
		return props;
	}

	/**
	 * Tag and type come from the hex digits after the 12-character prefix: '__substg1.0_0037001F'
	 * gives tag 0x0037 = 55 and type 0x001F = 31. The whole stream becomes one value of that type.
	 */
	private static MapiProperty readProperty(DocumentEntry entry) throws IOException {
		String name = entry.getName();
		int tag = Integer.parseInt(name.substring(12, 16), 16);
		int rawType = Integer.parseInt(name.substring(16, 20), 16);
		int type = rawType & ~0x1000;
		ByteReader reader = readStream(entry);
		PropertyValue value = new PropertyValue(type, reader, (int) reader.getLength());
		MapiProperty prop = new MapiProperty(type, tag, new PropertyValue[] { value });
		reader.close();
		return prop;
	}

	/**
	 * Loads the whole document into memory in 4 KB reads; the input is closed in finally.
	 */
	private static ByteReader readStream(DocumentEntry entry) throws IOException {
		DocumentInputStream in = new DocumentInputStream(entry);
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
		
		try {
			byte[] buffer = new byte[4096];

			int read;
			while ((read = in.read(buffer)) > -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}

		byte[] data = out.toByteArray();
		return new ByteReader(data);
	}

	/**
	 * Uppercase hex, left-padded with zeros to 8 characters: 10 gives '0000000A', 255 gives
	 * '000000FF'.
	 */
	private static String toEightDigitHex(int value) {
		String hex = Integer.toHexString(value).toUpperCase();

		while (hex.length() < 8) {
			hex = "0" + hex;
		}
		return hex;
	}
	
	@Override
	public final void cleanup() {
		// Deletes outputDir with everything below it, not only this message's .att directory, so
		// the stored body paths may afterwards name removed files.
		if (FileStringUtils.isDirectory2(this.outputDir)) {
			FileStringUtils.deleteRecursively(this.outputDir);
		}
	}

	/**
	 * Throws the given exception unchanged while the compiler treats it as unchecked: T is
	 * inferred as RuntimeException at the call site and the generic cast is not checked at run
	 * time. The return type lets callers write 'throw rethrowUnchecked(ex)' so the compiler sees
	 * the branch end; the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
		throw (T) exception;
	}
}
