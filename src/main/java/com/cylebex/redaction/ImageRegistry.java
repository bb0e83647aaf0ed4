/*
 * Loads a layout XML file into one PageRedaction per page element, plus a map of stamp images
 * decoded from base64 data URIs. parse must run first: it fills the page list in document order
 * and ORs each page's overlay and filled-shape flags into registry-wide flags. It also decodes
 * every stampImage child and stores the result under its imageStampId. Each page receives this
 * registry, and getStampImage serves later lookups from the map.
 */
package com.cylebex.redaction;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class ImageRegistry {

  /**
   * Null until parse runs.
   */
  private ArrayList pages = null;
  private RedactionMode type = RedactionMode.REDACTION;
  private RedactionProcessor runner = null;
  private boolean foundOverlays = false;
  private boolean foundFilledShapes = false;
  /**
   * A failed decode stores null under its id, and a repeated id keeps the last image.
   */
  private Map stampImages = new HashMap(); // : Map<String, BufferedImage>

  ImageRegistry(final RedactionProcessor runner, final RedactionMode type) {
    this.runner = runner;
    this.type = type;
  }

  public final void parse(final String layoutPath, final DocumentConverter2 converter, final PdfDocument pdf) throws JDOMException, IOException {
    // parse XML data file:
    final SAXBuilder builder = new SAXBuilder();
    // External entities and external DTD loading are switched off, so parsing reads only the given
    // file.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    final Document document = builder.build(new File(layoutPath));
    final Element root = document.getRootElement();
    // The root must have a pages element; without one, pagesNode is null and the next call throws.
    final Element pagesNode = root.getChild("pages");
    final List pageNodes = pagesNode.getChildren("page");

    final Iterator itr = pageNodes.iterator();
    this.pages = new ArrayList();

    while (itr.hasNext()) {
      final Element pageElement = (Element) itr.next();
      final PageRedaction page = new PageRedaction(this.runner, this.type, this);
      page.load(pageElement, converter, pdf);
      // These flags only ever go from false to true, so one page with overlays is enough to set
      // foundOverlays.
      this.foundOverlays |= (page.hasOverlays());
      this.foundFilledShapes |= (page.hasFilledShapes());
      this.pages.add(page);
    }

    // parse stampImages:

    final Element stampImagesNode = root.getChild("stampImages");
    if (stampImagesNode != null) {
      final List stampImagesChildren = stampImagesNode.getChildren("stampImage");
      if ((stampImagesChildren != null) && (stampImagesChildren.size() > 0)) {
        // Turns off ImageIO's disk cache for stream reads; the setting applies to the whole JVM.
        ImageIO.setUseCache(false);
        final Iterator it = stampImagesChildren.iterator();
        while (it.hasNext()) {
          final Element child = (Element) it.next();
          final String imageId = child.getAttributeValue("imageStampId");
          final BufferedImage img = ImageRegistry.decodeStampImage(imageId, child.getAttributeValue("base64format"));
          this.stampImages.put(imageId, img);
        }
      }
    }
  }

  @SneakyThrows
  private final static BufferedImage decodeStampImage(final String imageId, final String image64base) throws IOException {
    // Expects a data URI such as data:image/png;base64,...: the type is the text between image/
    // and the first semicolon (here png), and the payload is everything after base64,.
    final String type = image64base.substring(image64base.indexOf("image/") + "image/".length(), image64base.indexOf(';'));
    final String base64 = image64base.substring(image64base.indexOf("base64,") + "base64,".length());
    InputStream decodedStream = FileStringUtils.mimeDecodeStream(base64, "base64");
    BufferedImage result = null;

    try {
      result = ImageIO.read(decodedStream);
    }
    catch (final IIOException x) {
      Logger.logWarnException("Failed to load stampImage, imageId=" + imageId + ", type=" + type, x);
      return null;
    }
    // GIF images, and PNGs that read as indexed, are redrawn onto a four-byte ABGR image; every
    // other type is returned as read.
    if("gif".equalsIgnoreCase(type) || ("png".equalsIgnoreCase(type) && (result.getType() == BufferedImage.TYPE_BYTE_INDEXED))) {
      // convert indexed PNG and GIF images to ABGR
      BufferedImage converted = new BufferedImage(result.getWidth(), result.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
      converted.getGraphics().drawImage(result, 0, 0, null);
      result = converted;
    }
    return result;
  }

  /**
   * Returns null for an unknown id or for one whose decode failed.
   */
  public final BufferedImage getStampImage(final String imageId) {
    return (BufferedImage)this.stampImages.get(imageId);
  }

  /**
   * Returns the registry's own list, not a copy; it is null before parse.
   */
  public final ArrayList getPages() {
    return this.pages;
  }

  /**
   * True once any page has reported overlays.
   */
  public final boolean hasRedactions() {
    return this.foundOverlays;
  }

  /**
   * True once any page has reported filled shapes.
   */
  public final boolean hasSignatures() {
    return this.foundFilledShapes;
  }

}
