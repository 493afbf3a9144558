/*
 * Holds a String as a java.sql.Clob. Reads go through text(), which fails with error 6009 once
 * free() has cleared it, and positions are 1-based. setString is the only mutator that works and
 * rebuilds the string; the stream writers and truncate raise error 6003.
 */
package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A Clob over the text of a value of one connection; only setString changes it.
 */
public class ClobImpl implements Clob {

	public BaseConnection connection;

	private String text;

	final ExceptionFactory errors;

	public ClobImpl(String text, BaseConnection connection, ExceptionFactory errors) {
		this.text = text;
		this.connection = connection;
		this.errors = errors;
	}

	String text() throws SQLException {
		if (this.text == null)
			throw this.errors.createException(6009);
		return this.text;
	}

	public long length() throws SQLException {
		return text().length();
	}

	public String getSubString(long pos, int length) throws SQLException {
		String s = text();
		// Turns the 1-based pos into an index capped at the length; e.g. "abcdef", pos 2, length 3
		// gives "bcd", and a pos past the end gives "".
		int from = (int) Math.min(pos - 1, s.length());
		return s.substring(from, Math.min(s.length(), from + length));
	}

	public Reader getCharacterStream() throws SQLException {
		return new StringReader(text());
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		return new StringReader(getSubString(pos, (int) length));
	}

	public InputStream getAsciiStream() throws SQLException {
		// Encodes as US-ASCII, so characters outside that range become the charset's replacement
		// byte instead of raising an error.
		return new ByteArrayInputStream(text().getBytes(StandardCharsets.US_ASCII));
	}

	public long position(String searchstr, long start) throws SQLException {
		// indexOf takes a 0-based start and returns a 0-based index, hence the shift each way;
		// e.g. "abcabc", "bc", start 3 finds index 4 and reports 5.
		int i = text().indexOf(searchstr, (int) start - 1);
		return i < 0 ? -1 : i + 1;
	}

	public long position(Clob searchstr, long start) throws SQLException {
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	/** Writes str over the text from pos on, lengthening it as needed. */
	public int setString(long pos, String str) throws SQLException {
		String s = text();
		int from = (int) Math.min(pos - 1, s.length());
		// Overwrites as many characters as str has and keeps the rest; e.g. "abcdef", pos 3, "XY"
		// gives "abXYef", while "abc", pos 3, "XYZ" gives "abXYZ". A pos past the end appends.
		this.text = s.substring(0, from) + str + s.substring(Math.min(s.length(), from + str.length()));
		return str.length();
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException {
		// Only the characters of str from offset up to offset+len are written.
		return setString(pos, str.substring(offset, offset + len));
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Clob.setAsciiStream" });
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Clob.setCharacterStream" });
	}

	public void truncate(long len) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Clob.truncate" });
	}

	public void free() throws SQLException {
		// Reads after this raise error 6009.
		this.text = null;
	}
}
