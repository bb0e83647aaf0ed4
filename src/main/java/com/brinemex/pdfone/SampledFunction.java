/*
 * Evaluates a sampled function stored in a PdfStream to convert colour values, building all of its
 * tables once in the constructor. The constructor reads bounds, samples, sizes, bitsPerSample,
 * order, encode and decode from the stream dictionary, supplying defaults for the optional ones.
 * It then unpacks the stream bytes into samples2 as values from 0 to 1. getAlternateColorValues
 * clamps each input, maps it into sample-index space with mapDimension and blends neighbouring
 * samples with interpolate, and getAltImageBytes runs that per pixel over a byte array, scaling
 * bytes to and from 0..1.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;

import java.nio.ByteBuffer;

class SampledFunction extends RangeMapper {
	int[] sizes;
	int bitsPerSample;
	int order;
	float[] encode;
	float[] samples2;
	float[] decode;

	
	public SampledFunction(PdfStream pdfStream) {
		PdfStream rawStream = pdfStream;
	
		// bounds holds a (min, max) pair per input, so its length is twice the input count used by
		// getAlternateColorValues.
		PdfArray boundsArray = (PdfArray) pdfStream.streamDict.entries
				.get(new PdfName(HuffmanTable.g("")));
		bounds = new float[boundsArray.getList().size()];
		for (int i = 0; i < boundsArray.getList().size(); i++)
			bounds[i] = ((PdfNumber) boundsArray.getList().get(i)).getFloat();
		
		PdfArray samplesArray = null;
		if(pdfStream.streamDict.entries.containsKey(new PdfName(PdfRenderingOptions.decodeString("")))) {
			samplesArray = (PdfArray) pdfStream.streamDict.entries.get(
					new PdfName(HuffmanTable.g("")));
			// samples holds a (min, max) pair per output; half its length fixes the output count,
			// and interpolate clamps results to these pairs.
			samples = new float[samplesArray.getList().size()];
		}
		for (int i = 0; i < samplesArray.getList().size(); i++)
			samples[i] = ((PdfNumber) samplesArray.getList().get(i)).getFloat();
		
		PdfArray sizesArray = (PdfArray) pdfStream.streamDict.entries.get(
				new PdfName(""));
		// sizes gives the number of samples along each input; mapDimension clamps indexes to
		// sizes[dim] - 1.
		sizes = new int[sizesArray.getList().size()];
		for (int i = 0; i < sizesArray.getList().size(); i++)
			sizes[i] = ((PdfNumber) sizesArray.getList().get(i)).getInt();

		bitsPerSample = ((PdfInteger) pdfStream.streamDict.entries.get(
				new PdfName(PdfRenderingOptions.decodeString(""))))
				.getInt();

		// order defaults to 1 when the checked entry is absent.
		if (pdfStream.streamDict.entries.containsKey(new PdfName(HuffmanTable
				.g("")))) {
			order = ((PdfInteger) pdfStream.streamDict.entries.get(new PdfName(
					PdfRenderingOptions.decodeString("")))).getInt();
		} else
			order = 1;

		if (pdfStream.streamDict.entries.containsKey(new PdfName(HuffmanTable
				.g("")))) {
			PdfArray encodeArray = (PdfArray) pdfStream.streamDict.entries
					.get(new PdfName(PdfRenderingOptions.decodeString("")));
			encode = new float[encodeArray.getList().size()];
			for (int i = 0; i < encodeArray.getList().size(); i++)
				encode[i] = ((PdfNumber) encodeArray.getList().get(i)).getFloat();
		} else {
			// Default encode pairs run from 0 to size - 1 for each input, so sizes [4, 8] give [0,
			// 3, 0, 7].
			encode = new float[sizes.length * 2];
			int c = 0;
			for (int i = 0; i < encode.length; i++) {
				if (i % 2 == 0) {
					encode[i] = 0;
				} else {
					encode[i] = sizes[c] - 1;
					c++;
				}
			}
		}

		if (pdfStream.streamDict.entries.containsKey(new PdfName(HuffmanTable
				.g(""))))
		{
			PdfArray decodeArray = (PdfArray) pdfStream.streamDict.entries
					.get(new PdfName(PdfRenderingOptions.decodeString("")));
			decode = new float[decodeArray.getList().size()];
			for (int i = 0; i < decodeArray.getList().size(); i++)
				decode[i] = ((PdfNumber) decodeArray.getList().get(i)).getFloat();
		} else {
			// Without its own entry, decode is the samples array itself rather than a copy, so the
			// decode ranges equal the clamp ranges.
			decode = new float[samples.length];
			decode = samples;
		}

		// Any exception from decompression is caught and ignored, and the buffer is then read in
		// whatever state it is in.
		if (pdfStream.streamDict.entries.containsKey(new PdfName(""))) {
			try {
				PdfFilter.decompress(rawStream);
			} catch (Exception e) {
			}
		}
		ByteBuffer buf = rawStream.getBuffer();
		// One value for every bitsPerSample bits, with the count truncated: 3 bytes give 3 samples
		// at 8 bits and 2 at 12 bits.
		samples2 = new float[buf.limit() * 8 / bitsPerSample]; // samples of bitsPerSample bits, packed
		buf.position(0);
		int tmp = 0;
		for (int i = tmp; i < samples2.length; tmp++, i = tmp) {
			long v = 0;
			// Bits are read most significant first, with bit b being bit 7 - (b & 7) of byte b >>
			// 3; absolute get calls make the buffer position irrelevant. At 4 bits, byte 0xA3
			// yields 10 and 3.
			for (int b = i * bitsPerSample; b < (i + 1) * bitsPerSample; b++)
				v = v << 1 | (buf.get(b >> 3) >> (7 - (b & 7)) & 1);
			// Dividing by 2^bitsPerSample - 1 maps the largest code to 1.0, so 10 and 3 at 4 bits
			// become about 0.667 and 0.2.
			samples2[i] = v / (float) ((1L << bitsPerSample) - 1);
		}

	}
	
	/**
	 * With m inputs (half of bounds) and n outputs (half of samples), the inputs are reversed when
	 * n < m. When n equals m, output i comes from input i; otherwise every output is recomputed
	 * from each input in turn, so the values returned come from the last input.
	 */
	protected float[] getAlternateColorValues(float[] inputs) {
		float[] outputs = new float[samples.length / 2];
		int int_m = bounds.length / 2;
		int int_n = samples.length / 2;
		if (int_n < int_m) {
			// reverse the input order
			float[] tmp = new float[inputs.length];
			for (int index = 0; index < tmp.length; index++) {
				tmp[tmp.length - index - 1] = inputs[index];
			}
			inputs = tmp;
		}
		float fx;
		float[] p = new float[int_m * 2];
		for (int i = 0; i < int_m; i++) {
			fx = mapDimension(inputs[i], i);
			p[i * 2] = fx;

			if (int_n == int_m) {
				outputs[i] = interpolate(p[i * 2], i, int_n, 0);
			} else if (int_m < int_n) {
				for (int j = 0; j < int_n; j++) {
					outputs[j] = interpolate(p[i * 2], j, int_n, j);
				}
			} else if (int_n < int_m) {
				for (int j = 0; j < int_n; j++) {
					outputs[j] = interpolate(p[i * 2], j, int_n, j);
				}
			}

		}
		return outputs;
	}

	// r mapped to sample for dimension dim
	private float mapDimension(float r, int dim) {
		float x = r;
		x = max(x, bounds[dim * 2]);
		x = min(x, bounds[dim * 2 + 1]);
		x = mapRange(x, bounds[dim * 2], bounds[dim * 2 + 1], encode[dim * 2],
				encode[dim * 2 + 1]);

		x = max(x, 0);
		x = min(x, sizes[dim] - 1);

		return x;
	}

	/**
	 * x is never negative after mapDimension, so the int cast floors it. For x = 1.25 the samples
	 * at indexes 1 and 2 get weights 0.75 and 0.25, and for a whole x both indexes match so that
	 * sample is used alone. Grid index i reads samples2[i * size + offset]; the blend is then
	 * mapped from 0..1 onto the decode pair and clamped to the samples pair.
	 */
	private float interpolate(float x, int dim, int size, int offset) {
		int idx0 = (int) x;
		int idx1 = (int) x;
		if (x - idx0 > 0) {
			idx1 = (int) x + 1;
		}

		float interpolated = (idx1 - x) * sampleAt(idx0 * size + offset)
				+ (1 - (idx1 - x)) * sampleAt(idx1 * size + offset);
		interpolated = mapRange(interpolated, 0, 1, decode[dim * 2],
				decode[dim * 2 + 1]);
		interpolated = max(interpolated, samples[dim * 2]);
		interpolated = min(interpolated, samples[dim * 2 + 1]);
		return interpolated;
	}

	/**
	 * Indexes outside samples2, such as idx1 just past the last sample, read as 0.
	 */
	private float sampleAt(int index) {
		if (index < 0 || index >= samples2.length) {
			return 0;
		}
		return samples2[index];
	}

	/**
	 * Each pixel takes inputs.length consecutive bytes divided by 255 and yields one byte per
	 * output, so one input and three outputs turn 10 bytes into 30. An output of 1.0 becomes 255,
	 * stored as the byte 0xFF.
	 */
	protected byte[] getAltImageBytes(byte[] pixelBytes) {
		float[] inputs = new float[bounds.length / 2];
		float[] components = new float[samples.length / 2];
		byte[] altBytes = new byte[(pixelBytes.length / inputs.length)
				* components.length];
		int c = 0, d = 0, j;
		while (d < pixelBytes.length) {
			for (j = 0; j < inputs.length; j++) {
				inputs[j] = (pixelBytes[d++] & 0xff) / 255.0f;

			}
			components = getAlternateColorValues(inputs);

			for (j = 0; j < components.length; j++) {
				altBytes[c++] = (byte) (components[j] * 255.0f);
			}

		}

		return altBytes;
	}
}
