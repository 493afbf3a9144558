package gartetec.jdbc.hivebase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A byte-stream parameter. prepare reads it (up to its length, -1 for all) so that the bytes can
 * be inlined into the statement.
 */
public class StreamValue {

	private final InputStream in;

	private final long length;

	private final ExceptionFactory errors;

	byte[] data;

	public StreamValue(InputStream in, long length, BaseConnection connection, ExceptionFactory errors) {
		this.in = in;
		this.length = length;
		this.errors = errors;
	}

	public void prepare() throws SQLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		try {
			// A negative length reads until the end of the stream.
			long left = this.length < 0 ? Long.MAX_VALUE : this.length;
			int n;
			// Math.min keeps the count at 8192 or less, so the int cast cannot overflow. A stream
			// shorter than length ends the loop early.
			while (left > 0 && (n = this.in.read(b, 0, (int) Math.min(b.length, left))) > 0) {
				out.write(b, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			throw this.errors.createException(6017, "HY000");
		}
		// Set only when reading succeeds. An IOException leaves data as it was before.
		this.data = out.toByteArray();
	}
}
