/*
 * Converts PDF pages to SVG files. Input is either one page or a page range; a range is split into
 * one-page temporary PDFs. Each page is converted either by a pooled Inkscape process, taken from
 * and returned to a queue of idle instances, or by running the configured tool with a timeout. The
 * output passes through SvgSizeFilter into the target, and the measured size is stored in the
 * statistics cache. The converter is a single shared instance; pool settings must be loaded before
 * instances are started.
 */
package com.synovel.cache;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.syvilor.process.ConvertCommand;
import com.syvilor.process.InkscapeProcess;
import com.syvilor.process.Status;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.Splitter;
import org.xml.sax.InputSource;

/**
 * Converts PDF pages to SVG, through a pool of Inkscape shells when the svg converter is Inkscape,
 * otherwise by running the converter tool once per page. Every result goes through SvgSizeFilter
 * and its size is kept in the result cache.
 */
public final class SvgConverter {

	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static SvgConverter instance = null;

	private String converterPath = "";
	private CacheConfig config = new CacheConfig();
	private ArrayList extraArgs = new ArrayList();
	/**
	 * Every started instance is kept here so that stopInstances can reach them; idleInstances
	 * holds only those free for a conversion.
	 */
	private ArrayList instances = new ArrayList();
	private LinkedBlockingQueue idleInstances = new LinkedBlockingQueue();
	private ResultCache statistics = new ResultCache();

	private SvgConverter() {
	}

	public static synchronized SvgConverter getInstance() {
		if (instance == null) {
			instance = new SvgConverter();
		}
		return instance;
	}

	/**
	 * Sets the converter tool and reads the pool settings from the xml of Configuration.toXml.
	 */
	public final void configurePool(String tool, String xml) {
		this.converterPath = tool;
		try {
			// A parse or load failure is logged, not thrown; the tool path has already been set by
			// then.
			config.loadConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))));
		} catch (Exception e) {
			Logger.logErrorException("unable to read the svg converter settings: " + xml, e);
		}
	}

	/** Arguments put before the source and target of a converter tool that is not Inkscape */
	public final void setExtraArgs(ArrayList args) {
		this.extraArgs = (args == null) ? new ArrayList() : args;
	}

	public final synchronized void startInstance() {
		SvgConverterInstance converter = new SvgConverterInstance();
		converter.setConverterPath(converterPath);
		converter.setWorkDir(new File(FileStringUtils.getDirectoryPath(Configuration.getInstance().tempDirectory)));
		converter.setEncoding(config.getEncoding());
		converter.setBootTimeout(config.getBootTimeout());
		// Usage limits are spread randomly around usageCount; for example, 100 with a spread of 20
		// gives a limit from about 80 to 120.
		converter.setMaxUsages((int) Math.round(config.getUsageCount() + (1 - 2 * Math.random()) * config.getUsageCountRandom()));
		converter.startConverter();
		instances.add(converter);
		idleInstances.add(converter);
	}

	/**
	 * A converter busy in runInkscape during this call is still put back on the idle queue when
	 * its conversion ends.
	 */
	public final synchronized void stopInstances() {
		for (int i = 0; i < instances.size(); i++) {
			((SvgConverterInstance) instances.get(i)).stopConverter();
		}
		instances.clear();
		idleInstances.clear();
	}

	public final ResultCache getStatistics() {
		return statistics;
	}

	/**
	 * Converts one page of the PDF to the target SVG; a one-page PDF is converted as it is, the page
	 * number then only names the result.
	 */
	public final void convertPage(DocumentConverter2 job, String docId, int page, String srcPdf, String targetSvg) throws Exception {
		PDDocument doc = PDDocument.load(new File(srcPdf));
		try {
			// A single-page PDF is passed to the converter as it is, with no split.
			if (doc.getNumberOfPages() <= 1) {
				convertFile(job.getContext().args.rid, docId, page, srcPdf, srcPdf, targetSvg);
			} else {
				convertPages(job, docId, doc, page, page, srcPdf, targetSvg, null);
			}
		} finally {
			doc.close();
		}
	}

	/**
	 * Converts every page of the PDF (or the requested page range) to folder + name + separator +
	 * page number + ".svg".
	 */
	public final void splitPdf(DocumentConverter2 job, String docId, String pdf, String folder, String name, String separator) throws Exception {
		ConverterArgs args = job.getContext().args;
		PDDocument doc = PDDocument.load(new File(pdf));
		try {
			int first = 1;
			int last = doc.getNumberOfPages();
			// A range is used only when pageBegin > 0 and pageEnd ≥ pageBegin, and its end is
			// clamped; for example, 3..99 on a 10-page PDF gives 3..10.
			if (args.pageBegin > 0 && args.pageEnd >= args.pageBegin) {
				first = args.pageBegin;
				last = Math.min(args.pageEnd, last);
			}
			convertPages(job, docId, doc, first, last, pdf, null, folder + name + separator);
		} finally {
			doc.close();
		}
	}

	private void convertPages(DocumentConverter2 job, String docId, PDDocument doc, int first, int last, String srcPdf, String targetSvg, String targetBase) throws Exception {
		Splitter splitter = new Splitter();
		splitter.setStartPage(first);
		splitter.setEndPage(last);
		// Splitting at every page yields one document per page; the i-th one is page first + i.
		splitter.setSplitAtPage(1);
		List pages = splitter.split(doc);
		for (int i = 0; i < pages.size(); i++) {
			PDDocument pageDoc = (PDDocument) pages.get(i);
			String pagePdf = FileStringUtils.createTempPath("svgpage", ".pdf");
			try {
				// Each page document is saved and closed before conversion; the finally block
				// deletes the temporary PDF even when conversion fails.
				pageDoc.save(pagePdf);
				pageDoc.close();
				convertFile(job.getContext().args.rid, docId, first + i, srcPdf, pagePdf,
						targetBase == null ? targetSvg : targetBase + (first + i) + ".svg");
			} finally {
				FileStringUtils.deleteFile(pagePdf);
			}
		}
	}

	private void convertFile(String tag, String docId, int page, String srcPdf, String pagePdf, String targetSvg) throws Exception {
		String tmpSvg = FileStringUtils.createTempPath("svgpage", ".svg");
		try {
			Logger.logInfoTagged("converting page " + page + " of " + docId + " to svg: " + targetSvg, tag);
			// With svgEnabled, the Inkscape pool is used. Otherwise the command is the tool, the
			// extra arguments, the page PDF and the temporary SVG; two extra arguments give five
			// elements.
			if (Configuration.getInstance().svgEnabled) {
				runInkscape(pagePdf, tmpSvg, tag);
			} else {
				String[] command = new String[extraArgs.size() + 3];
				command[0] = converterPath;
				for (int i = 0; i < extraArgs.size(); i++) {
					command[i + 1] = (String) extraArgs.get(i);
				}
				command[command.length - 2] = pagePdf;
				command[command.length - 1] = tmpSvg;
				Logger.logDebugTagged(FileStringUtils.runCommandWithTimeout(command, config.getConvMaxTimeout()), tag);
			}
			// Missing or empty output is logged and the page is skipped without an exception, so
			// no cache entry is stored for it.
			if (!FileStringUtils.isNonEmptyFileOrUrl(tmpSvg)) {
				Logger.logErrorTagged("svg converter has not written page " + page + " of " + docId, tag);
				return;
			}

			// write the target through the size filter and keep its size for the image attributes
			SvgSizeFilter filter = new SvgSizeFilter(new File(targetSvg));
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// The filter sits on a namespace-aware parser and is fed the temporary SVG as a
				// file URI.
				filter.setParent(factory.newSAXParser().getXMLReader());
				filter.parse(new InputSource(new File(tmpSvg).toURI().toString()));
			} finally {
				filter.close();
			}
			CacheEntry entry = new CacheEntry();
			entry.setSourceFile(new File(srcPdf));
			entry.setTargetFile(new File(targetSvg));
			entry.setWidth(filter.getSvgWidth());
			entry.setHeight(filter.getSvgHeight());
			// The result is keyed by the target path and page number.
			statistics.storeResult(targetSvg, page, entry);
		} finally {
			FileStringUtils.deleteFile(tmpSvg);
		}
	}

	private void runInkscape(String pdf, String svg, String tag) throws Exception {
		// Waits up to the conversion timeout, in seconds, for a free instance; if none becomes
		// free, an exception is thrown.
		SvgConverterInstance converter = (SvgConverterInstance) idleInstances.poll(config.getConvMaxTimeout(), TimeUnit.SECONDS);
		if (converter == null) {
			throw new Exception("no svg converter instance is free");
		}
		try {
			converter.recordUsage();
			InkscapeProcess process = converter.getConverter();
			process.execute(new ConvertCommand(pdf, svg));
			// polled every 100 ms, up to the conversion timeout (seconds)
			for (int i = 0; i < config.getConvMaxTimeout() * 10 && process.getState() == Status.BUSY; i++) {
				FileStringUtils.sleepMillis(100);
			}
			// An instance still busy after the wait is stopped; either way, the finally block
			// returns it to the idle queue.
			if (process.getState() == Status.BUSY) {
				Logger.logErrorTagged(converter.logPrefix() + "svg conversion timeout, stopping the instance", tag);
				converter.stopConverter();
			}
		} finally {
			idleInstances.add(converter);
		}
	}
}
