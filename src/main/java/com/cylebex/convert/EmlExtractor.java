/*
 * Parses an EML file with MIME4J into a flat list of PartDisposition entries, then picks the
 * message bodies and attachments from that list. parse must run first: it sets attachDir, parses
 * the message, collects and de-duplicates parts, chooses the most deeply nested HTML, plain and
 * RTF bodies, and, depending on option bits, writes those bodies to temporary files and saves
 * attachments. getOutputFile, getHeaders, saveAttachments and getAttachmentNames read the message,
 * parts and file fields that parse leaves behind, and cleanup removes the attachment directory.
 * Failures are kept as text in errorMessage and never thrown out of parse or saveAttachments.
 */
package com.cylebex.convert;

import com.cylebex.log.Logger;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.TriState;
import com.synovel.cache.Conversion;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.james.mime4j.dom.Body;
import org.apache.james.mime4j.dom.Entity;
import org.apache.james.mime4j.dom.Message;
import org.apache.james.mime4j.dom.MessageWriter;
import org.apache.james.mime4j.dom.Multipart;
import org.apache.james.mime4j.dom.SingleBody;
import org.apache.james.mime4j.dom.TextBody;
import org.apache.james.mime4j.dom.address.Address;
import org.apache.james.mime4j.dom.address.Group;
import org.apache.james.mime4j.dom.address.Mailbox;
import org.apache.james.mime4j.message.AbstractEntity;
import org.apache.james.mime4j.message.DefaultMessageBuilder;
import org.apache.james.mime4j.message.DefaultMessageWriter;
import org.apache.james.mime4j.message.MessageImpl;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

/**
 * Extracts HTML body and attachments from an EML, uses Apache MIME4J parser
 */
public final class EmlExtractor extends MessageExtractor {
    /**
     * Temporary file with the HTML extracted from the message.
     */
    private String htmlFile;
    /**
     * Temporary file with the plain text extracted from the message.
     */
    private String textFile;

    /**
     * Temporary file with the RTF body; set only when option bit 1 is on and an RTF part exists.
     */
    private String rtfFile;
    /**
     * Path to which all the attachments will be saved.
     */
    private String attachDir;
    /**
     * parse replaces this with the exception message on failure, while saveAttachments appends one
     * line per attachment it could not write.
     */
    private String errorMessage;
    /**
     * List of files attached to the message
     */
    private String attachmentNames;

    // parsed MIME message
    private Message message;
    /**
     * Bodies chosen by parse from the non-attachment parts; each stays null when no part of that
     * type exists.
     */
    private String htmlBody = null;
    private String plainBody = null;
    private String rtfBody = null;
    /**
     * All parts collected from the message
     */
    private List parts;

    /**
     * Names and error text start empty so callers can read them before or without a failed parse.
     */
    public EmlExtractor(Context settings) {
        super(settings);
        this.attachmentNames = "";
        this.errorMessage = "";
    }
    
    /**
     * Convenience method to open a reader on ByteArrayOutputStream with 
     * explicit charset.
     * @param charset can be null
     */
    private static BufferedReader openReader(String charset, ByteArrayOutputStream baos) {
        // A part labelled us-ascii is decoded as Cp1252 when us-ascii decoding yields replacement
        // characters and Cp1252 decoding yields none, so 8-bit bytes are not lost.
        try {
            if ("us-ascii".equals(charset) && baos.toString(charset).contains("\uFFFD") && 
                !baos.toString("Cp1252").contains("\uFFFD")) {
                charset = "Cp1252";
            }
            // The charset is probed by decoding one byte; an unsupported name logs a warning and
            // decoding falls back to the platform default.
            boolean jvmSupportsCharset = false;
            try {
                jvmSupportsCharset = charset != null && (new String(new byte[]{'x'}, charset) != null);
            } catch (UnsupportedEncodingException e) {
                Logger.logWarnException("", e);
            }
            StringReader reader = charset != null && jvmSupportsCharset ? new StringReader(baos.toString(charset)) : new StringReader(baos.toString());
            return new BufferedReader(reader);
        } catch (Throwable t) {
            // Checked exceptions leave unchanged through sneakyThrow, so callers need no throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Renames the attachments with duplicate names so that we still get
     * all of the attachments when saving in a single directory.
     */
    private static void renameDuplicates(List parts) {
        // Counts filenames case-insensitively; "a.pdf", "A.pdf", "a.pdf" become "a.pdf", "A
        // (1).pdf" and "a (2).pdf", while parts without a filename are skipped.
        Map attSeen = new HashMap();
        for (Iterator itr = parts.iterator(); itr.hasNext();) {
            PartDisposition part = (PartDisposition) itr.next();
            if (part.filename != null) {
                String fname = part.filename.toLowerCase();
                if (attSeen.containsKey(fname)) {
                    int number = ((Integer) attSeen.get(fname)).intValue();
                    attSeen.put(fname, number + 1);
                    String extension = FileStringUtils.getFileExtension(part.filename);
                    String name = FileStringUtils.removeExtension(part.filename);
                    part.filename = name + " (" + number + ")." + extension;
                } else {
                    attSeen.put(fname, 1);
                }
            }
        }
    }

    /**
     * Walks the MIME tree depth-first and flattens it into PartDisposition entries, storing the
     * nesting level in the size field.
     */
    @SuppressWarnings("rawtypes")
    private static List collectParts(Message parent, Body not_visited, String charset,
        int level, String filename, String mimeType, String disposition) {
        // The first call passes a null body, so the walk starts from the message's own body.
        Body obj = not_visited == null ? parent.getBody() : not_visited;
        // An attachment keeps its raw body bytes and is not descended into, so an attached message
        // stays one part.
        if ("attachment".equals(disposition)) {
            List partz = new ArrayList();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MessageWriter writer = new DefaultMessageWriter();
            PartDisposition part = new PartDisposition();
            try {
                writer.writeBody(obj, baos);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            part.data = baos.toByteArray();
            part.name = mimeType;
            part.size = level;
            part.filename = filename;
            // A nested message without a filename is named after its subject plus ".eml": "Report"
            // becomes "Report.eml" and a null subject gives ".eml".
            if (filename == null && obj instanceof MessageImpl) {
                part.filename = ((MessageImpl) obj).getSubject();
                if (part.filename == null) {
                    part.filename = "";
                }
                if (!part.filename.toLowerCase().endsWith(".eml")) {
                    part.filename += ".eml";
                }
            }
            part.disposition = disposition;
            partz.add(part);
            return partz;
        } else if (obj instanceof Message) {
            // An inline embedded message is descended into one level deeper, with charset and MIME
            // type reset.
            return collectParts(parent, ((Message) obj).getBody(), 
                null, level + 1, filename, null, disposition);
        } else if (obj instanceof Multipart) {
            // Each child passes its own charset, type, disposition and filename, with an empty
            // filename turned into null.
            Multipart mp = (Multipart) obj;
            List partz = new ArrayList();
            for (Iterator itr = mp.getBodyParts().iterator(); itr.hasNext();) {
                Entity child = (Entity) itr.next();
                partz.addAll(collectParts(parent, child.getBody(), child.getCharset(),
                    level + 1, Conversion.emptyToNull(child.getFilename()), 
                    child.getMimeType() , child.getDispositionType()));
            }
            return partz;
        } else if (obj instanceof SingleBody) {
            // At the top level the MIME type comes from the message's own Content-Type header.
            if (level == 0 && parent instanceof AbstractEntity) {
                AbstractEntity ae = (AbstractEntity) parent;
                Field field = ae.getHeader().getField("Content-Type");
                if (field != null) {
                    String contentType = field.getBody();
                    if (contentType != null) {
                        // Matches the type up to any ";", so a header with or without parameters
                        // sets mimeType.
                        Pattern pattern = Pattern.compile("(\\S*/[^\\s;]*)");
                        Matcher matcher = pattern.matcher(contentType);
                        if (matcher.find()) {
                            mimeType = matcher.group(1);
                        }
                    }
                }
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A charset declared on the text body overrides the one passed down from its parent
            // entity.
            if (obj instanceof TextBody) {
                TextBody textBody = (TextBody) obj;
                if (textBody.getMimeCharset() != null) {
                    charset = textBody.getMimeCharset();
                }
            }
            SingleBody singleBody = (SingleBody) obj;
                try {
                    singleBody.writeTo(baos);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            
            PartDisposition part = new PartDisposition();
            // Parts without a detected type default to plain text.
            part.name = mimeType != null ? mimeType : "text/plain";
            // A named part keeps its raw bytes; an unnamed one is decoded into text in
            // contentType, with every line ending in "\n".
            if (filename != null) {
                part.data = baos.toByteArray();
            } else {
                BufferedReader reader = openReader(charset, baos);
                StringWriter writer = new StringWriter();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        writer.append(line).append("\n");
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                part.contentType = writer.toString();
            }
            part.filename = filename;
            part.size = level;
            part.disposition = disposition;
            List result = new ArrayList();
            result.add(part);
            return result;
        } else {
            // Any other body type contributes no parts.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Returns true on success; on failure stores the exception message and returns false.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final boolean parse(String emlPath, String attachDirParam, int options) {
        FileOutputStream fout = null;
        FileOutputStream difFout = null;
        try {
            String inputFileName = FileStringUtils.getFileName(emlPath);
            if (FileStringUtils.isNonEmptyFileOrUrl(attachDirParam) && !FileStringUtils.isDirectory2(attachDirParam)) {
                this.attachDir = attachDirParam + ".att";
            } else {
                if (attachDirParam != null) {
                    attachDir = attachDirParam + (attachDirParam.endsWith("/") ? "" : "/") + inputFileName + ".att";
                } else {
                    attachDir = FileStringUtils.createTempPath("outlook", "") + "/" + inputFileName + ".att";
                }
            }
            FileStringUtils.makeDirectories(this.attachDir);
            MimeConfig config = new MimeConfig();
            // MIME4J limits on line length, header length and header count are raised to one
            // million each so oversized messages still parse.
            config.setMaxLineLen(1000 * 1000);
            config.setMaxHeaderLen(1000 * 1000);
            config.setMaxHeaderCount(1000 * 1000);
            DefaultMessageBuilder msgBuilder;
            msgBuilder = new DefaultMessageBuilder();
            msgBuilder.setMimeEntityConfig(config);
            // The input stream is closed even when parsing throws.
            FileInputStream emlIn = new FileInputStream(emlPath);
            try {
                message = msgBuilder.parseMessage(emlIn);
            } finally {
                emlIn.close();
            }
            this.parts = collectParts(this.message, null, null, 0, null, null, null);
            renameDuplicates(this.parts);
            // Starting at -1 lets a part at level 0 be chosen too.
            int maxHtmlSize = -1;
            int maxPlainSize = -1;
            int maxRtfSize = -1;
            this.attachmentNames = "";
            for (int i = 0; i < parts.size(); i++) {
                PartDisposition part = (PartDisposition) parts.get(i);
                // Attachment names are joined with commas; the comma is skipped only after the
                // very last part, so parts [att a, att b, body] give "a,b,", trimmed below to
                // "a,b".
                if (part.isAttachment(part)) {
                    this.attachmentNames += part.filename;
                    if (i != parts.size() - 1) {
                        attachmentNames += ",";
                    }
                } else {
                    if ("text/html".equals(part.name)) {
                        // Strictly greater keeps the first body found at the deepest level.
                        if (part.size > maxHtmlSize) {
                            maxHtmlSize = part.size;
                            // An empty HTML body becomes a minimal document so an HTML file is
                            // still written.
                            if (StringUtils.isEmpty(part.contentType)) {
                                htmlBody = "<html></html>";
                            } else {
                                htmlBody = part.contentType;
                            }

                        }
                    }
                    if ("text/plain".equals(part.name)) {
                        if (part.size > maxPlainSize) {
                            maxPlainSize = part.size;
                            plainBody = part.contentType;
                        }
                    }
                    if ("text/rtf".equals(part.name)) {
                        if (part.size > maxRtfSize) {
                            maxRtfSize = part.size;
                            rtfBody = part.contentType;
                        }
                    }
                }
            }
            if (attachmentNames.endsWith(",")) {
                attachmentNames = attachmentNames.substring(0, attachmentNames.length() - 1);
            }

            // bit 1: write the message bodies to temporary files
            if ((options & 1) == 1) {
                BufferedOutputStream difBufOutputStream;
                if (plainBody != null) {
                    textFile = FileStringUtils.createTempPath("eml", ".txt");
                    difFout = new FileOutputStream(textFile);
                    difBufOutputStream = new BufferedOutputStream(difFout);
                    // All three bodies are written as UTF-8 whatever their source charset.
                    IOUtils.copy(new StringReader(plainBody), difBufOutputStream, "UTF-8");
                    difBufOutputStream.flush();
                }
                if (htmlBody != null) {
                    htmlFile = FileStringUtils.createTempPath("eml", ".html");
                    fout = new FileOutputStream(htmlFile);
                    difBufOutputStream = new BufferedOutputStream(fout);
                    IOUtils.copy(new StringReader(htmlBody), difBufOutputStream, "UTF-8");
                    difBufOutputStream.flush();
                }
                // The RTF stream is closed here; the text and HTML streams are closed through
                // difFout and fout in the finally block.
                if (rtfBody != null) {
                    rtfFile = FileStringUtils.createTempPath("eml", ".rtf");
                    difBufOutputStream = new BufferedOutputStream(new FileOutputStream(rtfFile));
                    IOUtils.copy(new StringReader(rtfBody), difBufOutputStream, "UTF-8");
                    difBufOutputStream.close();
                }
            }
            // bit 8: save the attachments
            if ((options & 8) == 8 && this.config.args.preventExtractAttachments != TriState.ON) {
                saveAttachments();
            }
            return true;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return false;
        } finally {
            // Closes both body files whether parse succeeded or failed.
            FileStringUtils.closeQuietly(difFout);
            FileStringUtils.closeQuietly(fout);
        }
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Picks HTML first, then plain text, then RTF; null when option bit 1 was off or no body was
     * found.
     */
    @Override
    public final String getOutputFile() {
        if (htmlFile != null) {
            return htmlFile;
        }
        if (textFile != null) {
            return textFile;
        }
        if (rtfFile != null) {
            return rtfFile;
        }
        return null;
    }

    @Override
    public final HtmlTable getHeaders() {
        // Sender names are written as given; a missing name is left out.
        String fromEmail = "";
        // count tracks position so ", " goes between entries but not after the last one.
        int count = 0;
        if (message.getFrom() != null) {
            for (Iterator it = message.getFrom().iterator(); it.hasNext();) {
                Mailbox mailbox = (Mailbox) it.next();
                fromEmail += (mailbox.getName() == null ? "" : mailbox.getName() + " ") + "<" + mailbox.getAddress() + ">";
                if (count != (message.getFrom().size() - 1)) {
                    fromEmail += ", ";
                }
                count++;
            }
        }
        String toEmail = "";
        count = 0;
        if (message.getTo() != null) {
            for (Iterator it = message.getTo().iterator(); it.hasNext();) {
                Address next = (Address) it.next();
                // A group's mailboxes are concatenated with no separator; ", " is added only
                // between top-level addresses.
                if (next instanceof Group) {
                    for (Iterator it2 = ((Group) next).getMailboxes().iterator(); it2.hasNext();) {
                        Mailbox element = (Mailbox) it2.next();
                        toEmail += (element.getName() == null ? "" : element.getName() + " ") + "<" + element.getAddress() + ">";
                    }
                } else {
                    Mailbox element = (Mailbox) next;
                    toEmail += (element.getName() == null ? "" : element.getName() + " ") + "<" + element.getAddress() + ">";
                }
                if (count != (message.getTo().size() - 1)) {
                    toEmail += ", ";
                }
                count++;
            }
        }
        String ccEmail = "";
        count = 0;
        if (message.getCc() != null) {
            for (Iterator it = message.getCc().iterator(); it.hasNext();) {
                Address next = (Address) it.next();
                if (next instanceof Group) {
                    for (Iterator it2 = ((Group) next).getMailboxes().iterator(); it2.hasNext();) {
                        Mailbox element = (Mailbox) it2.next();
                        ccEmail += (element.getName() == null ? "" : element.getName() + " ") + "<" + element.getAddress() + ">";
                    }
                } else {
                    Mailbox element = (Mailbox) next;
                    ccEmail += (element.getName() == null ? "" : element.getName() + " ") + "<" + element.getAddress() + ">";
                }
                if (count != (message.getCc().size() - 1)) {
                    ccEmail += ", ";
                }
                count++;
            }
        }

        // The pattern uses a 12-hour "hh" with no AM/PM marker and spaces between time fields, and
        // formats in the JVM default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy hh mm ss Z", Locale.US);
        String dateTime = message.getDate() == null ? "" : formatter.format(message.getDate());
        String subject = message.getSubject();
        if (subject == null) {
            subject = "";
        }
        // Values are HTML-encoded later by toHtml; the row labels are not.
        return new HtmlTable().addRow("From", fromEmail).addRow("Date", dateTime).addRow("To", toEmail).addRow("CC", ccEmail).addRow("Subject", subject);
    }

    /**
     * Extract attachments from the Email to the target directory.
     * @return an empty string; errors are appended to the error message
     */
    @Override
    public final String saveAttachments() {
        // Parts that are not attachments are skipped; for each attachment the directory is
        // recreated if needed.
        PartDisposition part;
        for (Iterator it = this.parts.iterator(); it.hasNext();) {
            part = (PartDisposition) it.next();
            if (part.isAttachment(part)) {
                File file = new File(this.attachDir);
                file.mkdirs();
                File dir = file;
                file = new File(this.attachDir + File.separator + part.filename);
                try {
                    // A name such as "../x" that resolves outside attachDir is recorded and
                    // skipped.
                    if (!isInsideDirectory(dir, file)) {
                        this.errorMessage += "Attachment name points outside of the target directory: " + part.filename + "\n";
                        continue;
                    }
                } catch (IOException e) {
                    this.errorMessage += e.getMessage() + "\n";
                    continue;
                }
                RandomAccessFile fOut;
                try {
                    // "rw" opens an existing file without truncating it; the length is set after
                    // writing so no old bytes remain at the end.
                    fOut = new RandomAccessFile(file, "rw");
                } catch (FileNotFoundException e) {
                    this.errorMessage += e.getMessage() + "\n";
                    continue;
                }
                try {
                    fOut.write(part.data);
                    // Truncating to the data length removes leftover bytes from a longer file
                    // already at that path.
                    fOut.setLength(part.data.length);
                } catch (IOException e) {
                    this.errorMessage += e.getMessage() + "\n";
                    continue;
                } finally {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        this.errorMessage += e.getMessage() + "\n";
                    }
                }
            }
        }
        return "";
    }
    
    /**
     * Tells whether the given file lies within the given directory.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before comparing.
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Ending the prefix with a separator stops "/a/b" from matching "/a/bc/file".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Comma-separated names built by parse after duplicate renaming.
     */
    @Override
    public final String getAttachmentNames() {
        return this.attachmentNames;
    }

    @Override
    public final void setAttachDir(String emlPath, String parentDir) {
        // emlPath is ignored; only the directory used by saveAttachments and cleanup changes.
        this.attachDir = parentDir;
    }

    @Override
    public final void cleanup() {
        // Deletes the whole attachment tree, and only when it exists as a directory.
        if (FileStringUtils.isDirectory2(this.attachDir)) {
            FileStringUtils.deleteRecursively(this.attachDir);
        }
    }

    /**
     * Rethrows any throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked throwables pass the compiler; the declared return is
        // never reached, so callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
