/*
 * Decodes bytes to chars in chunks, keeping an incomplete trailing sequence for the next call.
 * Each decode joins any carried bytes with the new input, runs the CharsetDecoder and saves what
 * was left unread. On the last chunk it also flushes and resets, so the next call starts a fresh
 * text. Malformed or unmappable input becomes replacement chars, and only a full destination
 * throws.
 */
package gartetec.hiveutil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * A stateful decoder of one charset: a multi-byte sequence split between two calls is carried
 * over to the next call.
 */
public class CharDecoder implements CharsetConverter {

	private final CharsetDecoder decoder;
	private final byte[] carry = new byte[16];
	private int carried;

	public CharDecoder(Charset charset) {
		decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	public void reset() {
		decoder.reset();
		carried = 0;
	}

	/** Decodes into dst from dstOffset on and returns the number of chars written. */
	public int decode(byte[] src, int srcOffset, int srcLength, char[] dst, int dstOffset, int dstLength,
			boolean end) throws DecodeException {
		ByteBuffer in;
		if (carried == 0) {
			in = ByteBuffer.wrap(src, srcOffset, srcLength);
		} else {
			in = ByteBuffer.allocate(carried + srcLength);
			// For example, UTF-8 é is C3 A9: if one chunk ends after C3, that byte is carried and
			// joined here with A9 from the next chunk.
			in.put(carry, 0, carried).put(src, srcOffset, srcLength).flip();
		}
		CharBuffer out = CharBuffer.wrap(dst, dstOffset, dst.length - dstOffset);
		CoderResult result = decoder.decode(in, out, end);
		if (end && !result.isOverflow())
			result = decoder.flush(out);
		if (result.isOverflow())
			throw new DecodeException(6001, "Decoded text exceeds its buffer.", false);
		carried = in.remaining();
		in.get(carry, 0, carried);
		if (end)
			reset();
		return out.position() - dstOffset;
	}

	public int convert(byte[] src, int srcOffset, int srcLength, char[] dst, int dstOffset, int dstLength,
			boolean end) throws DecodeException {
		return decode(src, srcOffset, srcLength, dst, dstOffset, dstLength, end);
	}
}
