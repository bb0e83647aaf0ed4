/*
 * Formats and parses PDF-style date strings with SimpleDateFormat, which uses the default time
 * zone and locale.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfPen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PdfDateUtil
{
  /**
   * Formats the current time after a prefix, then inserts an apostrophe before the last two
   * characters and appends another. For example, text ending in 0100 becomes 01'00'.
   */
  static String currentPdfDate()
  {
    Date date = Calendar.getInstance().getTime();
    String formattedDate = new SimpleDateFormat("").format(date);
    StringBuffer dateBuffer = new StringBuffer();
    dateBuffer.append("");
    dateBuffer.append(formattedDate);
    dateBuffer.insert(dateBuffer.length() - 2, '\'');
    dateBuffer.append('\'');

    return dateBuffer.toString();
  }

  static String currentDateText()
  {
    Date date;
    date = Calendar.getInstance().getTime();

    // The first character of the formatted text is dropped.
    return new SimpleDateFormat(PdfPen.decodeString("")).format(date).substring(1);
  }

  static Date parseDate(String dateFormattedText)
    throws ParseException
  {
    // Throws ParseException when the start of the text does not match the pattern.
    return new SimpleDateFormat("").parse(dateFormattedText);
  }

  /**
   * Null input gives an empty result. After the replacements, fixed positions are cut out: year
   * 0–4, month 4–6, day 6–8, hour 8–10, minute 10–12, second 12–14, and the zone from 14 on. Input
   * shorter than 17 characters makes substring throw.
   */
  static String normalizePdfDate(String date)
  {
    if (date == null)
      return "";

    date = date.replace("'", "");
    date = date.replace("", "");

    String year = date.substring(0, 4);
    String month = date.substring(4, 6);
    String day = date.substring(6, 8);
    String hour = date.substring(8, 10);
    String minute = date.substring(10, 12);
    String second = date.substring(12, 14);
    String gmt = date.substring(14);
    StringBuffer gmtBuffer = new StringBuffer();
    // A separator goes after the zone's first three characters; with apostrophes removed, +01'00'
    // becomes +0100 and is split as +01, separator, 00.
    gmtBuffer.append(gmt.substring(0, 3));
    gmtBuffer.append(PdfRenderingOptions.decodeString(""));
    gmtBuffer.append(gmt.substring(3));
    gmt = gmtBuffer.toString();
    StringBuffer normalized = new StringBuffer();
    normalized.append(year);
    normalized.append(PdfPen.decodeString(""));
    normalized.append(month);
    normalized.append(PdfRenderingOptions.decodeString(""));
    normalized.append(day);
    normalized.append("");
    normalized.append(hour);
    normalized.append(PdfPen.decodeString(""));
    normalized.append(minute);
    normalized.append(PdfRenderingOptions.decodeString(""));
    normalized.append(second);
    normalized.append(gmt);

    return normalized.toString();
  }

  /**
   * Applies the same apostrophe insertion as currentPdfDate to the given date.
   */
  static String formatPdfDate(Date date)
  {
    String formattedDate = new SimpleDateFormat("").format(date);
    StringBuffer dateBuffer = new StringBuffer();
    dateBuffer.append("");
    dateBuffer.append(formattedDate);
    dateBuffer.insert(dateBuffer.length() - 2, '\'');
    dateBuffer.append('\'');

    return dateBuffer.toString();
  }
}
