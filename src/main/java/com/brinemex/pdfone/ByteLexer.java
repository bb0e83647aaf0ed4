/*
 * Reads a byte array through one shared cursor, treating each byte as a char from 0 to 255.
 * getNextNumbers skips blanks, NUL bytes and lines that start with '%' or 'x', then reads two
 * digit runs and an optional 'n' or 'f' flag. readLine returns the text before the next line
 * break, and close drops the buffer.
 */
package com.brinemex.pdfone;

class ByteLexer
{
	private byte[] buffer;

	private int position = 0;

	private boolean isSkippableChar( char ch )
	{
		if ( Character.isWhitespace( ch ) || ch == '\0' )
			return true;
		else
			return false;
	}

	public void close()
	{
		buffer = null;
	}

	public ByteLexer( byte[] buffer )
	{
		this.buffer = buffer;
	}

	public long[] getNextNumbers()
	{
		// Masking with 0xFF keeps bytes above 127 positive, so byte -23 becomes char 233.
		char ch = (char) ( buffer[position++] & 0x000000FF );
		// Skips whitespace and comment lines starting with '%' or 'x'
		while ( ch == '%' || ch == 'x' || this.isSkippableChar( ch ) == true )
		{
			if ( ch == '%' || ch == 'x' )
			{
				int h = buffer[position++] & 0xFF;
				while ( h != '\n' && h != '\r' )
				{
					h = buffer[position++] & 0xFF;
				}
				// Consumes the whole run of CR and LF bytes so the next comment or value starts
				// cleanly.
				for ( ; position < buffer.length
						&& ( ( buffer[position] & 0xFF ) == '\n'
						|| ( buffer[position] & 0xFF ) == '\r' ); position++ )
				{
				}
			}
			ch = (char) ( buffer[position++] & 0x000000FF );
		}
		if ( Character.isDigit( ch ) == true )
		{
			StringBuilder sb = new StringBuilder();
			while ( Character.isDigit( ch ) == true )
			{
				sb.append( ch );
				ch = (char) ( buffer[position++] & 0x000000FF );
			}
			final String degree = sb.toString();
			sb.delete( 0, sb.length() );
			while ( this.isSkippableChar( ch ) == true )
			{
				ch = (char) ( buffer[position++] & 0x000000FF );
			}
			while ( Character.isDigit( ch ) == true )
			{
				sb.append( ch );
				ch = (char) ( buffer[position++] & 0x000000FF );
			}
			final String minutes = sb.toString();
			sb.delete( 0, sb.length() );
			while ( this.isSkippableChar( ch ) == true )
			{
				ch = (char) ( buffer[position++] & 0x000000FF );
			}
			// For "17 0 n" this returns {17, 0, 1}; an 'f' gives 0 as the third value, and the
			// flag byte stays consumed.
			if ( ch == 'n' || ch == 'f' )
			{
				long[] ret = new long[3];
				ret[0] = Long.parseLong( degree );
				ret[1] = Long.parseLong( minutes );
				ret[2] = ( ch == 'n' ) ? 1 : 0;
				return ret;
			}
			else
			{
				// Steps back so the byte after the second number is read again by the next call.
				position--;
				long[] ret = new long[2];
				ret[0] = Long.parseLong( degree );
				ret[1] = Long.parseLong( minutes );
				return ret;
			}
		}
		else
		{
			return new long[0];
		}
	}

	public String readLine()
	{
		StringBuilder baos = new StringBuilder();
		boolean eol = false;
		int read;
		while ( position < buffer.length )
		{
			read = buffer[position++] & 0xFF;
			if ( read == '\n' || read == '\r')
			{
				eol = true;
				break;
			}
			baos.append( (char) read );
		}
		// Text after the last line break is never returned; the call yields null instead.
		if ( eol == false )
			return null;

		// Skips blank lines too: "ab\r\n\ncd" gives "ab" and leaves the position at 'c'.
		while ( position < buffer.length )
		{
			if ( ( buffer[position] & 0xFF ) == '\n'
					|| ( buffer[position] & 0xFF ) == '\r' )
				position++;
			else
				break;
		}
		return baos.toString();
	}
}
