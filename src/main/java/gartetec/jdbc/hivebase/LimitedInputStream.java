package gartetec.jdbc.hivebase;

import java.io.IOException;
import java.io.InputStream;

/**
 * A value's byte stream that ends after its length, or after maxLength bytes when that is set.
 */
public class LimitedInputStream extends InputStream {

	/** A driver limit on the bytes handed out, or -1 for none. */
	int maxLength = -1;

	private final InputStream in;

	private final int length;

	private int position;

	public LimitedInputStream(InputStream in, int length, BaseConnection connection,
			ExceptionFactory factory) {
		this.in = in;
		this.length = length;
	}

	/**
	 * Bytes left before the end: the length, or maxLength when it is set and smaller. E.g. length
	 * 100, maxLength 40, position 40 gives 0.
	 */
	private int remaining() {
		int limit = (this.maxLength < 0 || this.maxLength > this.length) ? this.length
				: this.maxLength;
		return limit - this.position;
	}

	@Override
	public int read() throws IOException {
		if (remaining() <= 0)
			return -1;
		int b = this.in.read();
		// Position moves only for a byte actually read, so the inner stream's end is passed
		// through.
		if (b >= 0)
			this.position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length read returns 0 even at the end, as InputStream requires.
		if (len == 0)
			return 0;
		int n = Math.min(len, remaining());
		if (n <= 0)
			return -1;
		n = this.in.read(b, off, n);
		if (n > 0)
			this.position += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		this.in.close();
	}
}
