/*
 * Holds a PDF object stream, whose leading bytes list pairs of object number and offset, with the
 * object bodies starting at firstOffset. For reading, getObjectBytes parses that header once into
 * a table of absolute byte ranges and copies out one object's bytes on request. For writing,
 * writeStream appends the collected bodies after whatever outputBuffer already holds. It then
 * builds the stream dictionary from the buffer size and objectCount.
 */
package com.brinemex.pdfone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

final class ObjectStream
{
	/**
	 * Start of the first object body. Header integers are read only from the bytes before it, and
	 * each listed offset is relative to it.
	 */
	int firstOffset;
	int objectCount;
	PdfStream stream;
	PdfByteOutputStream outputBuffer;
	static final PdfName typeKey = new PdfName("");
	static final PdfName objStmType = new PdfName("");
	static final PdfName countKey = new PdfName("");
	/**
	 * Maps an Integer object number to an int pair {start, end} of absolute positions in
	 * streamBuffer. It is filled on the first lookup.
	 */
	Hashtable offsets;

	ObjectStream(PdfDict streamDict, ByteBuffer streamBuffer)
	{
		stream = new PdfStream(streamDict, streamBuffer);
		outputBuffer = new PdfByteOutputStream();
	}

	/**
	 * Construction for reading: outputBuffer stays null, so writeStream is not usable on such an
	 * instance.
	 */
	ObjectStream(PdfStream stream, int firstOffset)
	{
		this.stream = stream;
		this.firstOffset = firstOffset;
		outputBuffer = null;
	}
	
	ObjectStream()
	{
		stream = new PdfStream();
		outputBuffer = new PdfByteOutputStream();
	}
	
	/**
	 * Throws PdfBadFileException when the number is not in the header or its range cannot be
	 * copied, for example when end lies before start or past the buffer.
	 */
	byte[] getObjectBytes(int objNum) throws PdfException
	{
		if (offsets == null || offsets.isEmpty())
		{
			parseOffsets();
		}
		
		// Reset the streamBuffer position to the beginning so that no
		// special procedure to reset the buffer is necessary during
		// repeat requests to getObjectBytes()
		stream.streamBuffer.position(0);
		Object offset = offsets.get(new Integer(objNum));
		if (offset == null)
		{
			throw new PdfBadFileException(PdfMessages.getString(PdfPoint.g("")) + objNum + PdfMessages.getString(PdfViewerPageDisplaySettings.K("")));
		}
		
		int[] offPair;
		try
		{
			offPair = (int[]) offset;
			int start = offPair[0];
			byte[] objBytes = new byte[offPair[1] - start];
			stream.streamBuffer.position(start);
			stream.streamBuffer.get(objBytes);
			return objBytes;
		}
		catch (Exception ex)
		{
			throw new PdfBadFileException(PdfMessages.getString(PdfPoint.g("")) + PdfViewerPageDisplaySettings.K("") +
					objNum + PdfPoint.g("") + PdfMessages.getString(PdfViewerPageDisplaySettings.K("")));
		}
	}
	
	/**
	 * Example: with firstOffset 20, header "5 0 6 14" and a 50-byte stream, object 5 maps to {20,
	 * 34} and object 6 maps to {34, 50}.
	 */
	private void parseOffsets() throws PdfBadFileException
	{
		int prevObjNum = 0;
		int nextObjNum = 0;
		int offset = 0;
		int nextOffset = 0;	

		stream.streamBuffer.position(0);
		// The whole buffer is copied so the final range can end at its length.
		byte streamBytes[] = new byte[stream.streamBuffer.limit()];
		stream.streamBuffer.get(streamBytes);
		
		int[] numbers = parseIntegers(streamBytes, firstOffset);
		try
		{
			offsets = new Hashtable();
			for (int i = 0; i < numbers.length; i += 2)
			{
				prevObjNum = numbers[i];
				offset = numbers[i+1];
				// Each range ends where the next listed object begins, and the last range ends at
				// the end of the stream.
				if (i + 2 < numbers.length)
				{
					nextObjNum = numbers[i+2];
					nextOffset = numbers[i+3];
					offsets.put(new Integer(prevObjNum), new int[] {offset + firstOffset, nextOffset + firstOffset});
				}
				else
				{
					offsets.put(new Integer(prevObjNum), new int[] {offset + firstOffset, streamBytes.length});
				}
			}
		}
		catch (Exception ex)
		{
			throw new PdfBadFileException(PdfMessages.getString(PdfPoint.g("")) + PdfViewerPageDisplaySettings.K("") +
					prevObjNum + PdfPoint.g("") + PdfMessages.getString(PdfViewerPageDisplaySettings.K("")));
		}
	}	
		
	/**
	 * First is taken from outputBuffer's size before the bodies are appended, so any bytes already
	 * in outputBuffer form the header region ahead of the bodies.
	 */
	synchronized void writeStream(ByteArrayOutputStream out) throws IOException, PdfException
	{
		HashMap dictMap = new HashMap();
		dictMap.put(typeKey, objStmType);
		dictMap.put(PdfStreamKeys.firstKey, new PdfInteger(outputBuffer.size()));
		dictMap.put(countKey, new PdfInteger(objectCount));
		stream.streamDict = new PdfDict(dictMap);
	    ByteBuffer slicedBB;
        // ByteArrayOutputStream.writeTo copies out's contents into outputBuffer, not the other way
        // round.
        out.writeTo(outputBuffer);
        slicedBB = ByteBuffer.wrap(outputBuffer.getBuffer());
        // The limit trims the wrapped array to the written size. Slicing then gives a buffer that
        // starts at position 0 and ends at that size.
        slicedBB.limit(outputBuffer.size());
    
        stream.streamBuffer = slicedBB.slice();
	}
	
	/**
	 * Collects whitespace-separated decimal integers from bytes[0, limit). A token is stored when
	 * whitespace follows it.
	 */
	private int[] parseIntegers(byte[] bytes, int limit)
	{
		ArrayList numbers = new ArrayList();
		StringBuilder token = new StringBuilder();
		int pos = 0;
		int BYTE_MASK = 0xFF;
		char tempChar;
		
		while (pos < limit)
		{
			// Masking with 0xFF maps the signed byte to 0 to 255, so the character is not
			// sign-extended.
			tempChar = (char) (BYTE_MASK & bytes[pos]);
			if (Character.isWhitespace(tempChar))
			{
				++pos;
				if (token.length() > 0)
				{
					int number = Integer.parseInt(token.toString());
					numbers.add(new Integer(number));
					token.delete(0, token.length());
				}
			}
			else
			{
				++pos;
				token.append(tempChar);
			}		
		}
		 
		// If the while loop has exited at this point, then it means that we met the
		// limit, meaning this is the last offset value, so no whitespace will follow
		if (numbers.size() % 2 != 0)
		{
			int number = Integer.parseInt(token.toString());
			numbers.add(new Integer(number));
		}
		
		int[] result = new int[numbers.size()];
		for (int i = 0; i < numbers.size(); i++)
		{
			result[i] = ((Integer) numbers.get(i)).intValue();
		}
		
		return result;
	}		
}
