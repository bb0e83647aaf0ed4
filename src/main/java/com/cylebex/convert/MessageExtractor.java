package com.cylebex.convert;

import com.cylebex.utils.Context;

/**
 * Extracts HTML body and attachments from a mail message.
 */
public abstract class MessageExtractor {

    protected Context config;

    public MessageExtractor(Context settings) {
        config = settings;
    }

    public abstract boolean parse(String msgPath, String targetPath, int options);

    /**
     * Factory method choosing the extractor by the source file extension.
     */
    public static MessageExtractor create(Context req) {
        // Only the extension "msg" selects the MSG reader; every other extension, including an
        // empty one, is read as EML.
        if (req.args.sourceExtension.equalsIgnoreCase("msg")) {
            return new MsgFileExtractor(req);
        } else {
            return new EmlExtractor(req);
        }
    }

    public abstract String getErrorMessage();

    public abstract String getOutputFile();

    public abstract HtmlTable getHeaders();

    public abstract String saveAttachments();

    public abstract String getAttachmentNames();

    public abstract void setAttachDir(String emlPath, String parentDir);

    public abstract void cleanup();

}
