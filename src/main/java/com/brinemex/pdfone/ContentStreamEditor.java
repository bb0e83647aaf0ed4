package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.levigo.jbig2.decoder.arithmetic.CX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

class ContentStreamEditor extends ContentStreamWriter
{

	private boolean streamMerged;

	private PdfDocument document;

	private PdfPage page;
	protected void replaceCurrentTextWithRedactedBytes (byte[] redactedBytes)
	{
		if (outputBuffer == null)
			outputBuffer = new ByteArrayOutputStream();
		outputBuffer.write(buffer, copyStart, (redactStart - copyStart));
		outputBuffer.write(redactedBytes, 0, redactedBytes.length);
		copyStart = redactEnd;
		redactStart = 0;
		redactEnd = 0;
	} // end of replaceCurrentTextWithRedactedBytes ()

	protected void loadContentStream() throws IOException, PdfException
	{
		if (contentStreams == null || contentStreams.size() == 0 || contentStreams.size() <= streamIndex)
		{
			// put pdf content bytes after editing to the pdf-stream instances 
			writeContentStreamTillEnd();
			// no more streams to process
			buffer = null;
			return;
		}
		
		// put pdf content bytes after editing to the pdf-stream instances 
		writeContentStreamTillEnd();
		
		// process next pdf stream
		Object object;
		if ((object = contentStreams.get(streamIndex)) instanceof PdfStream)
		{
			PdfStream tStream;
			if ((tStream = (PdfStream)contentStreams.get(streamIndex)) != null)
			{
				if(streamIndex >= decompressedCount)
				{
					PdfFilter.decompress(tStream);
					decompressedCount++;
				}
				buffer = new byte[tStream.streamBuffer.limit()];
				tStream.streamBuffer.position(0);
				
				tStream.streamBuffer.get (buffer, 0, tStream.streamBuffer.limit ());
			}
		}
		else if (object instanceof byte[])
		{
			buffer = (byte[])object;
		}
		
		streamIndex++;
		position = 0;
	} // end of loadContentStream ()

	protected void writeContentStreamTillEnd() throws IOException
	{
		if (outputBuffer == null)
		{
			if (redactStart > 0 && redactEnd == 0) // text to redact starts in this stream but does not end in it
			{
				outputBuffer = new ByteArrayOutputStream();
				outputBuffer.write(buffer, 0, redactStart);
				outputBuffer.flush();
				// keep the rest of the stream for joining with the next one
				pendingTail = new byte[buffer.length - redactStart];
				System.arraycopy (buffer, redactStart, pendingTail, 0, pendingTail.length);
				// the text now starts in the kept tail, ahead of the next stream
				redactStart = -1;
				
				if (page != null)
				{
					ByteBuffer streamBuffer = ByteBuffer.wrap(outputBuffer.toByteArray());
					PdfStream stream = new PdfStream(new PdfDict(new HashMap<>()), streamBuffer);
					stream.setObjectNumber(document.objectRun++);
					page.rContentList.set(streamIndex - 1, stream);
					outputBuffer.close(); outputBuffer = null;
				}
			}
			else if (streamMerged)
			{
				outputBuffer = new ByteArrayOutputStream();
				outputBuffer.write(buffer, 0, buffer.length);
				outputBuffer.flush();
				
				if (page != null)
				{
					ByteBuffer streamBuffer = ByteBuffer.wrap(outputBuffer.toByteArray());
					PdfStream stream = new PdfStream(new PdfDict(new HashMap<>()), streamBuffer);
					stream.setObjectNumber(document.objectRun++);
					page.rContentList.set(streamIndex - 1, stream);
					
					outputBuffer.close(); outputBuffer = null;
					
				}
				copyStart = 0;
				redactStart = 0;
				redactEnd = 0;
				streamMerged = false;
			}
			
			return;
		}
		
		if (redactStart > 0 && redactEnd == 0) // text to redact starts in this stream but does not end in it
		{
			outputBuffer.write(buffer, copyStart, (redactStart - copyStart));
			outputBuffer.flush();
			// keep the rest of the stream for joining with the next one
			pendingTail = new byte[buffer.length - redactStart];
			System.arraycopy (buffer, redactStart, pendingTail, 0, pendingTail.length);
			// the text now starts in the kept tail, ahead of the next stream
			redactStart = -1;
			
			if (page != null)
			{
				ByteBuffer streamBuffer = ByteBuffer.wrap(outputBuffer.toByteArray());
				PdfStream stream = new PdfStream(new PdfDict(new HashMap<>()), streamBuffer);
				stream.setObjectNumber(document.objectRun++);
				page.rContentList.set(streamIndex - 1, stream);
				outputBuffer.close(); outputBuffer = null;
			}
			copyStart = 0;
			return;
		}
		else
		{
			outputBuffer.write(buffer, copyStart, buffer.length - copyStart);
			
			outputBuffer.flush();
			if (page != null)
			{
				ByteBuffer streamBuffer = ByteBuffer.wrap(outputBuffer.toByteArray());
				PdfStream stream = new PdfStream(new PdfDict(new HashMap<>()), streamBuffer);
				stream.setObjectNumber(document.objectRun++);
				page.rContentList.set(streamIndex - 1, stream);
				
				outputBuffer.close(); outputBuffer = null;
			}
		}
		copyStart = 0;
		redactStart = 0;
		redactEnd = 0;
	} // end of writeContentStreamTillEnd ()

	protected void removeCurrentText ()
	{
		if (outputBuffer == null)
			outputBuffer = new ByteArrayOutputStream();
		outputBuffer.write(buffer, copyStart, (redactStart - copyStart));
		copyStart = redactEnd;
		redactStart = 0;
		redactEnd = 0;
	} // end of removeCurrentText ()
	
	ByteArrayOutputStream outputBuffer;
	int redactStart = 0;
	int redactEnd = 0;
	int copyStart = 0;
	
	byte[] pendingTail;

	public ContentStreamEditor(PdfContentHandler handler, byte[] content) throws IOException, PdfException
	{
		super(handler, content);
		pendingTail = null;
		outputBuffer = null;
	}

	public String readToken() throws IOException, PdfException
	{
		StringBuffer token = new StringBuffer();
		int ch;
		int quotDepth = 0;
		boolean endOfToken = false;
		
		ch = skipWhiteSpaces();
		
		// characters consumed by escapes and line breaks of a string, used when stepping back behind an operator
		int distFromNonChar = 0;
		do
		{
			if(!isCharValid((char)ch) || position > buffer.length || endOfToken)
				break;
	
			switch (ch)
			{
				// To detect that comment (single line) begins
				case '%':
					ch = skipComments();
					continue;
					
				// To detect that string literal begins
				case '(':
					redactStart = position - 1;
					redactEnd = 0;
					token.append((char)ch);
					quotDepth = 1;
					do		// <- For multi line strings
					{
						if((ch = readChar()) == 65535)
							return "";

						switch (ch)
						{
							// a new line is written for every character read after the line break
							case '\r':
							case '\n':
								do
								{
									ch = readChar();
									token.append('\n');
								} while (ch == '\r' || ch == '\n');
								distFromNonChar++;
								--position;
								break;
							case '(':
								quotDepth++;
								token.append('(');
								break;
							case ')':
								quotDepth--;
								token.append(')');
								break;
							// to write out escape characters
							case '\\':
								distFromNonChar++;
								switch((ch = readChar()))
								{
									// to skip escaped line breaks
									case '\r':
									case '\n':
										while ((ch = readChar()) == '\r' || ch == '\n')
										{
										}
										distFromNonChar++;
										--position;
										break;
									// PDFString supported
									case '(':
										token.append('(');
										break;
									case ')':
										token.append(')');
										break;
									case '0':
									case '1':
									case '2':
									case '3':
									case '4':
									case '5':
									case '6':
									case '7':
									{
										String textNum = "";

										do
										{
											textNum += (char) ch;
											distFromNonChar++;
											ch = readChar();
										}
										while(textNum.length() < 3 && ch >= '0' && ch <= '7');

										if(textNum.length() < 3)
											textNum = CX.g("") + textNum;

										try
										{
											token.append((char)Integer.parseInt(textNum, 8));
										}
										catch(NumberFormatException e)
										{
											throw new PdfException(PdfTable.decodeString("") + e.getMessage());
										}
										distFromNonChar--;
										--position;
										break;
									}
									case '\\':
										token.append('\\');
										break;
									case 'b':
										token.append((char)8);
										break;
									case 'f':
										token.append((char)12);
										break;
									case 'n':
										token.append('\n');
										break;
									case 'r':
										token.append('\r');
										break;
									case 't':
										token.append('\t');
										break;
									default:
										token.append((char)ch);
										break;
								} // end switch((ch = readChar()))
								break;
							default:
								token.append((char) ch);
								break;
						}
					}
					while(quotDepth > 0);
					endOfToken = true;
					break;
	
				// To detect that hexadecimal string literal begins
				case '<':
					redactStart = position - 1;
					redactEnd = 0;
					while (ch != '>' && ch != 65535)
					{
						if (ch != ' ' && ch != '\r' && ch != '\n' && ch != 0)
							token.append((char)ch);
						ch = readChar();
					}
					token.append((char)ch);
					endOfToken = true;
	
					if(token.toString().startsWith("") || token.toString().charAt(0) != '<')
					{
						if (token.toString().startsWith(""))
							token.append((char)(ch = readChar()));
						if (token.toString().charAt(0) != '<')
							redactStart = 0;
					}
					break;
					
				// To detect that array begins
				case '[':
					redactStart = position - 1;
					redactEnd = 0;
					if(token.length() > 0)
					{
						position--;
						return token.toString();
					}

					token.append((char)ch);
					while(ch != ']')
					{
						ch = skipWhiteSpacesPreserveBlankSpace();
						if(ch == 65535)
							return "";
						if(ch == '\\') // <-- special meaning only in array
						{
							switch((ch = readChar()))
							{
								// only these escapes are kept, as the letter itself
								case '\\':
								case 'b':
								case 'n':
								case 'r':
								case 't':
									token.append((char)ch);
									break;
							}
						}
						else if(ch == '(')
						{
							token.append('(');
							ch = readChar();

							for (int i = ch; i != ')'; i = (ch = readChar()))
							{
								if(ch == 65535)
									return "";
								if (ch == '\\')		// <-- special meaning only inside string in array
								{
									switch((ch = readChar()))
									{
										case '(':
											token.append(PdfTable.decodeString(""));
											break;
										case ')':
											token.append(CX.g(""));
											break;
										case '\\':
											token.append(CX.g(""));
											break;
										case 'b':
											token.append((char)8);
											break;
										case 'f':
											token.append((char)12);
											break;
										case 'n':
											token.append('\n');
											break;
										case 'r':
											token.append('\r');
											break;
										case 't':
											token.append('\t');
											break;
										default:
											if (ch != '\r' && ch != '\n')
												token.append(PdfTable.decodeString("") + (char) ch);
											break;
									} // end switch((ch = readChar()))

								} // end if (ch == '\\')
								else if (ch != '\r' && ch != '\n')
								{
									token.append((char) ch);
								}
							}
							
							token.append((char)ch);
						} // end else if (ch == '('))
						else if(ch != ']')
							token.append((char) ch);
					} // end while

					token.append((char)ch);
					endOfToken = true;

					break;

				default:
					token.append((char)ch);
			} // end switch(ch)

			if(endOfToken || ch == 65535)
				continue;
			else if (position == buffer.length)
			{	
				break;
			}
			else
				ch = readChar();

			// To detect that a comment follows
			if(ch == '%')
			{
				do
				{
					ch = readChar();
				} while(ch != '\r' && ch != '\n' && ch != 65535);
				ch = readChar();
			}

			if(ch == '/' && token.length() > 0)
			{
				--position;
				break;
			}
		}while(true);

		if(token.length() > 1 && Character.isLetter(token.charAt(0)))
		{
			int opVal;
			String token2Find;
			
			token2Find = token.toString();

			// a word that is no operator may start with one; the rest is read again as the next token
			if (ContentOperator.getOperatorVal(token2Find) == -1)
			{
	            if (token2Find.length() > 3) {
	                String s1 = token2Find.substring(0, 3);
	                String s2 = token2Find.substring(0, 2);
	                String s3 = String.valueOf(token2Find.charAt(0));
	                if(ContentOperator.getOperatorVal(s1) != -1) {
	                    token2Find = s1;
	                    int count = (token.length() - 3) + distFromNonChar;
	                    position -= count;
	                    distFromNonChar = 0;
	                } else
	                if(ContentOperator.getOperatorVal(s2) != -1)
	                {
	                    token2Find = s2;
	                    int count = (token.length() - 2) + distFromNonChar;
	                    position -= count;
	                    distFromNonChar = 0;
	                } else
	                 if(ContentOperator.getOperatorVal(s3) != -1) {
	                    token2Find = s3;
	                    int count = (token.length() - 1) + distFromNonChar;
	                    position -= count;
	                    distFromNonChar = 0;
	                }
	            } else if(token2Find.length() > 2) {
	                String s1 = token2Find.substring(0, 2);
	                String s2 = String.valueOf(token2Find.charAt(0));
	                if(ContentOperator.getOperatorVal(s1) != -1) {
	                    token2Find = s1;
	                    int count = (token.length() - 2) + distFromNonChar;
	                    position -= count;
	                    distFromNonChar = 0;
	                } else
	                if(ContentOperator.getOperatorVal(s2) != -1) {
	                    token2Find = s2;
	                    int count = (token.length() - 1) + distFromNonChar;
	                    position -= count;
	                    distFromNonChar = 0;
	                }
	            } else {
	                 String s1 = String.valueOf(token2Find.charAt(0));
	                if(ContentOperator.getOperatorVal(s1) != -1) {
	                    token2Find = s1;
	                    int count = (token.length() - 1) + distFromNonChar;
	                    position -= count;
	                    distFromNonChar = 0;
	                }
	            }
			}
			
			if ((opVal = ContentOperator.getOperatorVal(token2Find)) != -1)
			{
				switch (opVal)
				{
					case 9:
					case 10:
					case 22:
					case 23:
					case 24:
					case 25:
						redactEnd = position;
						// text to redact began in the previous stream: join its kept tail with this stream
						if (redactStart < 0 && pendingTail != null)
						{
							ByteArrayOutputStream mergedBuffer = new ByteArrayOutputStream ();
							
							mergedBuffer.write(pendingTail, 0, pendingTail.length);
							mergedBuffer.write(buffer, 0, buffer.length);
							mergedBuffer.flush();
							buffer = mergedBuffer.toByteArray();
							
							redactEnd += pendingTail.length;
							position = redactEnd;
							redactStart = 0;
							pendingTail = null;
							streamMerged = true;
						}
						break;
				}
			}
			return token2Find;
		}
		else
		{
			String s;

			if((s = token.toString()).startsWith(""))
			{
				// without a string or hex string in the token no redactable text starts here
				if (s.indexOf('(') == -1 && s.indexOf('<') == -1)
				{
					redactStart = 0;
				}
			}
			else if (s.equals("") || s.equals(""))
			{
				redactEnd = position;
				// text to redact began in the previous stream: join its kept tail with this stream
				if (redactStart < 0 && pendingTail != null)
				{
					ByteArrayOutputStream mergedBuffer = new ByteArrayOutputStream ();
					
					mergedBuffer.write(pendingTail, 0, pendingTail.length);
					mergedBuffer.write(buffer, 0, buffer.length);
					mergedBuffer.flush();
					buffer = mergedBuffer.toByteArray();
					
					redactEnd += pendingTail.length;
					position = redactEnd;
					redactStart = 0;
					pendingTail = null;
					streamMerged = true;
				}
			}
			return token.toString();
		}
	} // end of readToken()

	public ContentStreamEditor(PdfContentHandler handler, PdfPage page) throws IOException, PdfException
	{
		super(handler, page);
		pendingTail = null;
		outputBuffer = null;
		this.page = page;
		document = (PdfDocument) page.originDoc;
	}

} // end of class ContentStreamEditor
