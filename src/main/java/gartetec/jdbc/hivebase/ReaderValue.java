package gartetec.jdbc.hivebase;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * A character-stream parameter. prepare reads it (up to its length, -1 for all) so that the text
 * can be inlined into the statement.
 */
public class ReaderValue {

	private final Reader in;

	private final long length;

	private final ExceptionFactory errors;

	String text;

	public ReaderValue(Reader in, long length, BaseConnection connection, ExceptionFactory errors) {
		this.in = in;
		this.length = length;
		this.errors = errors;
	}

	public void prepare() throws SQLException {
		StringBuilder sb = new StringBuilder();
		char[] c = new char[8192];
		try {
			// A negative length means read to the end. Long.MAX_VALUE keeps the count positive for
			// the loop.
			long left = this.length < 0 ? Long.MAX_VALUE : this.length;
			int n;
			// Each read asks for at most the buffer size or what is left, so no more than length
			// chars are taken. A read of 0 or -1 ends the loop.
			while (left > 0 && (n = this.in.read(c, 0, (int) Math.min(c.length, left))) > 0) {
				sb.append(c, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			// The IOException is replaced by error 6017 with SQLState HY000.
			throw this.errors.createException(6017, "HY000");
		}
		// text stays null until prepare has read the whole stream.
		this.text = sb.toString();
	}
}
