/*
 * Command-line tool that reads one file, XORs every byte with a fixed constant, and writes the
 * result beside it with a .b19 suffix. XOR with the same value undoes itself, so running the tool
 * on its output gives back the original bytes.
 */
package com.cylebex.utils;

import com.cylebex.log.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MakeB19 {

	private static byte[] readFileBytes(String path) {
		byte[] result = null;
		InputStream input = null;
		try {
			File file = new File(path);
			int size = (int) file.length();
			if (size == 0) {
				return null;
			}
			input = new FileInputStream(file);
			result = new byte[size];
			// read may return fewer bytes than requested, so the loop repeats until the buffer is
			// full or read returns -1 at end of stream.
			int offset = 0, chunk = 0;
			while (offset < result.length
					&& (chunk = input.read(result, offset, result.length - offset))
							>= 0) {
				offset += chunk;
			}
		} catch (Exception e) {
			Logger.logWarnException("ignore any exception here", e);
		} finally {
			FileStringUtils.closeQuietly(input);
		}
		return result;
	}

	public static void main(String[] args) {
		System.out
				.println("Copyright (c) 2013 Sample Vendor Ltd. All rights reserved.");
		System.out.println(FileStringUtils.getSystemInfo());
		if (args.length != 1) {
			System.out
					.println("Usage: java com.cylebex.utils.MakeB19 source.bin");
			return;
		}
		MakeB19 instance = new MakeB19();
		String path = args[0];
		System.out.println("opening: " + path);
		// An empty or missing source gives null here.
		byte[] buffer = instance.readFileBytes(path);
		if (buffer == null) {
			System.out.println("cannot read: " + path);
			return;
		}
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte)(buffer[i] ^ (byte)0x18);
		}
		// The output path is the input path with .b19 appended, so a.bin becomes a.bin.b19.
		path = path + ".b19";
		System.out.println("saving: " + path);
		try {
			File file = new File(path);
			// Write failures are not reported, and "done" is printed whether or not the write
			// succeeded.
			OutputStream output = new FileOutputStream(file);
			output.write(buffer);
			output.close();
		} catch (Exception e) {
			// write errors are ignored
		}
		System.out.println("done");
	}

}
