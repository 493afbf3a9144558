package gartetec.hiveutil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * The connection's codec between Java text and wire bytes of one charset. Callers size the
 * destination from getMaxBytesPerChar and never grow it.
 */
public abstract class CharConverter implements StringDecoder, CharacterConverter {

	private final Charset charset;
	private final int maxBytesPerChar;

	protected CharConverter(Charset charset) {
		this.charset = charset;
		// The encoder's maxBytesPerChar is a float (3.0 for UTF-8). Rounding it up keeps buffers
		// sized from it large enough.
		this.maxBytesPerChar = (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
	}

	public String decode(byte[] src, int offset, int length) throws DecodeException {
		return new String(src, offset, length, charset);
	}

	/** Encodes the chars into dst from dstOffset on; returns the number of bytes written. */
	public int encode(char[] src, int srcOffset, int srcLength, byte[] dst, int dstOffset) throws DecodeException {
		// A new encoder for each call, so calls share no state. Bad input becomes replacement
		// bytes, not an error.
		CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer out = ByteBuffer.wrap(dst, dstOffset, dst.length - dstOffset);
		CoderResult result = encoder.encode(CharBuffer.wrap(src, srcOffset, srcLength), out, true);
		// Flush only when the input fit; after an overflow, dst is already full.
		if (!result.isOverflow())
			result = encoder.flush(out);
		// Overflow at either step means dst was too small. Nothing is grown, and any bytes already
		// written stay in dst.
		if (result.isOverflow())
			throw new DecodeException(6001, "Encoded text exceeds its buffer.", false);
		return out.position() - dstOffset;
	}

	public int encode(String s, byte[] dst, int dstOffset) throws DecodeException {
		// s.length() counts UTF-16 units, which matches toCharArray.
		return encode(s.toCharArray(), 0, s.length(), dst, dstOffset);
	}

	public CharDecoder createDecoder() {
		return new CharDecoder(charset);
	}

	public int getMaxBytesPerChar() {
		return maxBytesPerChar;
	}
}
