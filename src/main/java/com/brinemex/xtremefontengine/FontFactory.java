package com.brinemex.xtremefontengine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.sf.retrotranslator.runtime.java.util._Arrays;

/**
The static class to create fonts.
*/
public abstract class FontFactory {

 	/**
	Creates a base IFont instance from a byte[] containing the contents of a font.
	@param font Represents the contents of a font as a byte[]
	@return IFont reference to the newly created instance.
	@exception java.io.IOException
	@exception com.brinemex.xtremefontengine.XFEException
	*/
 	public static IFont load(byte[] font) throws java.io.IOException, com.brinemex.xtremefontengine.XFEException {
                XtremeFontEngine.scanCallStack();
                FontDataReader fr = null;
                fr = new FontByteReader(font);
                return loadFont(fr);
 	}

 	/**
	Creates a base IFont instance from a InputStream containing the contents of a font.
	@param font Represents the contents of a font as a InputStream
	@return IFont reference to the newly created instance.
	@exception java.io.IOException
	@exception com.brinemex.xtremefontengine.XFEException
	*/
 	public static IFont load(InputStream font) throws java.io.IOException, com.brinemex.xtremefontengine.XFEException {
                XtremeFontEngine.scanCallStack();
                FontDataReader fr = null;
                fr = new FontInputStream(font);
                return loadFont(fr);
 	}

 	/**
	Creates a base IFont instance from a File containing the contents of a font.
	@param font Represents the contents of a font as a java.io.File
	@return IFont reference to the newly created instance.
	@exception java.io.IOException
	@exception com.brinemex.xtremefontengine.XFEException
	*/
 	public static IFont load(File font) throws java.io.IOException, com.brinemex.xtremefontengine.XFEException {
                FontDataReader fr = null;

		fr = new FontFileReader(font, _Arrays.g(""));

		return loadFont(fr);

 	}

 	/**
	Creates a base IFont instance from a ByteArrayInputStream containing the contents of a font.
	@param font Represents the contents of a font as a ByteArrayInputStream
	@return IFont reference to the newly created instance.
	@exception java.io.IOException
	@exception com.brinemex.xtremefontengine.XFEException
	*/
 	public static IFont load(ByteArrayInputStream font) throws java.io.IOException, com.brinemex.xtremefontengine.XFEException {
                XtremeFontEngine.scanCallStack();
                FontDataReader fr = null;
                int length = font.available();
                byte[] data = new byte[length];
                font.read(data, 0, length);
                fr = new FontByteReader(data);

                return loadFont(fr);
 	}
	
	/**
	Creates a base IFont instance from a file containing the contents of a font.
	@param fontFile Represents the file containing the contents of a font as a String
	@return IFont reference to the newly created instance.
	@exception java.io.IOException
	@exception com.brinemex.xtremefontengine.XFEException
	*/
	public static IFont load(String fontFile) throws java.io.IOException, com.brinemex.xtremefontengine.XFEException {
                FontDataReader fr = null;

		fr = new FontFileReader(fontFile, scrambleString(""));

		return loadFont(fr);
	}	


    // Tries each font class listed in the resource until one accepts the data.
    private static IFont loadFont(FontDataReader fr) throws IOException,
            XFEException {
        InputStream is = null;
        try {
            Class clazz = FontFactory.class;
            is = clazz.getClassLoader().getResourceAsStream(scrambleString(""));
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    IFont font = (IFont) Class.forName(line).newInstance();
                    if (fr != null && fr.length() >= 0) {
                        fr.seek(0);
                        if (font.check(fr)) {
                            return font;
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    throw new XFEException(XFEExceptionMessages.getString(_Arrays.g("")));
                } catch (IllegalAccessException ex) {
                    throw new XFEException(XFEExceptionMessages.getString(scrambleString("")));
                } catch (InstantiationException ex) {
                    throw new XFEException(XFEExceptionMessages.getString(_Arrays.g("")));
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }

        fr.close();
        throw new XFEException(XFEExceptionMessages.getString(scrambleString("")));
    }

    // Decodes a string by XOR-ing its characters with two alternating keys, starting from the end.
    public static String scrambleString(String s) {
                int length = s.length();
                char c[] = new char[length];
                int storedIndex4 = (int) (2 ^ 5) << 3 ^ 3;
                int kEy = (int) 5 << 4 ^ (int) (2 ^ 5) << 1;
                int index = s.length() - 1;
                while (true) {
                    if (index < 0) {
                        break;
                    }
                    c[index] = (char) (s.charAt(index--) ^ kEy);
                    if (index < 0) {
                        break;
                    }
                    c[index] = (char) (s.charAt(index--) ^ (int) storedIndex4);
                }
                return new String(c);
    }

    public static String decode(String s) {
        return s;
    }

    public static String descrambleString(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
