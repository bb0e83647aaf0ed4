package com.cylebex.mapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.poi.hmef.CompressedRTF;

/**
 * Compressed RTF (PR_RTF_COMPRESSED, MS-OXRTFCP) of a message body.
 */
public final class RtfCompression {

	private RtfCompression() {
	}

	/**
	 * The RTF text; cut to the size the header declares, as POI's decoder runs past the end mark.
	 */
	public static byte[] decompress(byte[] compressed) throws IOException {
		CompressedRTF rtf = new CompressedRTF();
		// The declared size is read from the header during decompress, so getDeCompressedSize must
		// be called after it.
		byte[] result = rtf.decompress(new ByteArrayInputStream(compressed));
		// The min guards against a result that is shorter than the declared size.
		return Arrays.copyOf(result, Math.min(result.length, rtf.getDeCompressedSize()));
	}
}
