/*
 * Finds a PDF's page count by trying up to three methods in turn: the PDFOne library, then a raw
 * text scan of the file for the root page tree's /Count entry, then PDFBox. Each method returns a
 * positive count on success, 0 when it found nothing, or -1 after an exception, which it stores in
 * lastException. getPageCount moves on to the next method only while the result is not positive.
 * The PDFOne and PDFBox methods read the request id from the DocumentConverter2 given to the
 * constructor.
 */
package com.cylebex.utils;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.brinemex.pdfone.PDFOne;
import com.brinemex.pdfone.PdfDocument;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Counts pages in source pdf document
 */
public final class PdfPageCounter
{
	/**
	 * Holds the exception from the latest failing method; a later success never clears it, so it
	 * can date from an earlier call.
	 */
	public Exception lastException = null;

    private DocumentConverter2 source = null;

    static
    {
        // Activates PDFOne once, when the class loads, with two values taken from Context, before
        // any instance can count pages.
        PDFOne.activate(Context.keyPrimary, Context.keySecondary);
    }

    protected PdfPageCounter()
    {
    }

    public PdfPageCounter(DocumentConverter2 source)
    {
        this.source = source;
    }

    /**
     * Count pages in the given document
     *
     * @param inputPath The path of the PDF document for page counting.
     */
    public final long getPageCount(String inputPath)
    {
        long numPages = countPagesPdfOne(inputPath);
        // A PDFOne error (-1) and a zero count both fall through to the text scan.
        if (numPages <= 0)
        {
            numPages = scanPageCount(inputPath, "/Type/Pages");
            // The spaced keyword is tried only on an exact 0; a scan that failed with -1 goes
            // straight to PDFBox.
            if (numPages == 0)
            {
                numPages = scanPageCount(inputPath, "/Type /Pages");
            }
        }

        if (numPages <= 0)
        {
            numPages = countPagesPdfbox(inputPath);
        }

        // Can still be 0 or -1 when every method fails.
        return numPages;
    }

    /**
     * Search through the pdf file contents (as a string) for
     * occurrences of the keyword and read the "/Count" value of
     * the enclosing dictionary that has no "/Parent" entry.
     *
     * @param path The path to the pdf document.
     * @param keyword The token marking the page tree dictionary
     */
     private long scanPageCount(String path, String keyword)
     {
        long numPages = 0;

        int parentPos = 0;
        String str = null;
        String tail = null;
        String lastHead = null;
        StringBuffer integerSequence = null;
        FileReader fr = null;
        final String BEGIN = "<<";
        final String END = ">>";
        final String COUNT = "/Count";

        try
        {
            File f = new File(path);
            // A file no longer than "<<", the keyword, "/Count" and ">>" together cannot hold the
            // dictionary, so the scan reports 0 without reading.
            if (!(f.length() > (BEGIN + keyword + COUNT + END).length()))
            {
                return 0;
            }

            int bufferSize = 1048576;
            char[] data = new char[bufferSize];
            fr = new FileReader(f);
            int bytesRead;
            PdfTokenSearcher textSearcher = new PdfTokenSearcher();

            // Reads in chunks of up to 1048576 chars, prefixing each with the tail of the previous
            // text so that a keyword split across chunks is still found.
            while( (bytesRead = fr.read(data, 0, bufferSize)) >= 0 )
            {
                str = new String(data, 0, bytesRead);
                if( tail != null )
                {
                    StringBuffer buf = new StringBuffer(tail);
                    buf.append(str);
                    str = buf.toString();
                }

                try
                {
                    // If the text is shorter than the keyword, substring throws, the error is
                    // swallowed, and tail keeps its earlier value.
                    tail = str.substring(str.length() - keyword.length());
                }
                catch (Exception exp)
                {
                    // silent
                }
                int i = 0;
                int idx = textSearcher.indexOfFrom(str, 0, keyword);
                while (idx != -1)
                {
                    String prefix = "";
                    String head = str.substring(i, idx);
                    // The dictionary starts at the last "<<" between the previous match and this
                    // one.
                    int pos = head.lastIndexOf(BEGIN);
                    int pos2 = textSearcher.indexOfFrom(str, idx, END);
                    // With no "<<" in this chunk, the opening is looked for in the previous chunk,
                    // and its text from there is used as a prefix.
                    if (pos == -1 && lastHead != null)
                    {
                        pos = lastHead.lastIndexOf(BEGIN);
                        if(pos == -1)
                        {
                            i = idx + keyword.length();
                            idx = textSearcher.indexOfFrom(str, i, keyword);
                            continue;
                        }
                        else
                        {
                            prefix = lastHead.substring(pos);
                            pos = 0;
                        }
                    }
                    if( pos == -1 )
                    {
                        pos = 0;
                    }

                    if (pos2 != -1)
                    {
                        String dictionary = prefix + str.substring(i + pos, pos2);
                        // Only a dictionary whose "/Parent" search gives -1 or 0 is read, which
                        // limits the count to the root of the page tree.
                        parentPos = textSearcher.indexOf(dictionary, "/Parent");
                        int cntStartIdx = -1;
                        int countPos = textSearcher.indexOf(dictionary, COUNT);
                        if( countPos >= 0 )
                        {
                            // Skips "/Count" and one more character, usually the separating space.
                            cntStartIdx = countPos + COUNT.length() + 1;
                        }

                        //parse count in dictionary starting at cntStartIdx
                        if( cntStartIdx >= 0 && (parentPos <= 0) )
                        {
                            integerSequence = new StringBuffer();
                            // For "<</Type/Pages/Count 12/Kids[...]>>", reading stops at the '/'
                            // after "12", giving 12; spaces and line breaks between digits are
                            // skipped.
                            while(cntStartIdx < dictionary.length())
                            {
                                char ch = dictionary.charAt(cntStartIdx);
                                if(ch >= '0' && ch <= '9')
                                {
                                    integerSequence.append(ch);
                                    cntStartIdx++;
                                }
                                else if (ch == ' ' || ch == '\n' || ch == '\r')
                                {
                                    cntStartIdx++;
                                }
                                else
                                {
                                    break;
                                }
                            }

                            try
                            {
                                // An empty digit run makes parseLong throw; the silent catch
                                // leaves numPages unchanged.
                                numPages = Long.parseLong(integerSequence.toString());
                            }
                            catch(Exception exp)
                            {
                                //silent
                            }
                            if(numPages > 0)
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        // dictionary end not in this chunk: keep the chunk and read on
                        tail = str;
                        break;
                    }
                    i = idx + keyword.length();
                    idx = textSearcher.indexOfFrom(str, i, keyword);
                }
                if (numPages > 0)
                {
                    break;
                }
                // Kept so the next chunk can look back for an opening "<<".
                lastHead = str;
            }
            fr.close();
        }
        catch (Exception e)
        {
			this.lastException = e;
            // A read or other I/O error gives -1, which makes getPageCount skip the spaced
            // keyword.
            numPages = -1;
        }
        finally
        {
            FileStringUtils.closeQuietly(fr);
        }

        return numPages;
    }

    /**
     * Use pdfOne to get the page count
     *
     * @param inputPath The path to the pdf document.
     */
    private long countPagesPdfOne(String inputPath)
    {
        long numPages = 0;
        PdfDocument doc = null;
        try
        {
            doc = new PdfDocument();
            // Loads the file with the options from the converter's context args.
            FileStringUtils.loadPdfWithOptions(doc, inputPath, this.source.getContext().args);
            numPages = doc.getPageCount();
            doc.close();
            // Set to null after closing, so the finally block receives null rather than the closed
            // document.
            doc = null;
        }
        catch (PdfOneException poe)
        {
            // A PdfOneException is rethrown to the caller instead of becoming -1.
            throw poe;
        }
        catch (Exception e)
        {
            Logger.logOdcInfoExceptionTagged("[pdfone]", e, this.source.getContext().args.rid);

            this.lastException = e;
            numPages = -1;
        }
        finally
        {
            FileStringUtils.closePdfDocument(doc);
        }
        return numPages;
    }

    /**
     * Use pdfbox to get the page count
     *
     * @param inputPath Path to the pdf document
     */
    private long countPagesPdfbox(String inputPath)
    {
        long numPages = 0;
        FileInputStream fis = null;
        PDDocument doc = null;
        try
        {
            fis = new FileInputStream(inputPath);

            PDFParser parser = new PDFParser(new BufferedInputStream(fis), null);
            parser.parse();

            doc = parser.getPDDocument();
            // Turns off PDFBox's warning about a document left unclosed; the document is closed in
            // the finally block.
            doc.getDocument().setWarnMissingClose(false);
            numPages = doc.getNumberOfPages();
        }
        catch (Exception e)
        {
            Logger.logOdcInfoExceptionTagged("[pdfbox]", e, this.source.getContext().args.rid);
            this.lastException = e;
            numPages = -1;

        }
        finally
        {
            FileStringUtils.closePdfBox(doc);
            FileStringUtils.closeQuietly(fis);
        }
        return numPages;
    }
}
