package com.cylebex.mapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.hmef.CompressedRTF;

/**
 * Compressed RTF (PR_RTF_COMPRESSED, MS-OXRTFCP) of a message body.
 */
public final class RtfCompression {

	private RtfCompression() {
	}

	public static byte[] decompress(byte[] compressed) throws IOException {
		return new CompressedRTF().decompress(new ByteArrayInputStream(compressed));
	}
}
