/*
 * Exposes a byte array as a read-only java.sql.Blob. Reads go through bytes(), which fails once
 * free() has cleared the array, and every method that would change the data raises error 6003
 * naming itself. Positions are 1-based.
 */
package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A read-only Blob over the bytes of a value of one connection; changing it is not supported.
 */
public class BlobImpl implements Blob {

	public BaseConnection connection;

	private byte[] data;

	private final ExceptionFactory errors;

	public BlobImpl(byte[] data, BaseConnection connection, ExceptionFactory errors) {
		this.data = data;
		this.connection = connection;
		this.errors = errors;
	}

	/**
	 * After free() the array is null and every read raises error 6009.
	 */
	private byte[] bytes() throws SQLException {
		if (this.data == null)
			throw this.errors.createException(6009);
		return this.data;
	}

	public long length() throws SQLException {
		return bytes().length;
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		byte[] b = bytes();
		// Turns the 1-based pos into an index capped at the array length, so a start past the end
		// yields an empty array; e.g. 10 bytes, pos 4, length 5 gives from 3 and copies bytes 3 to
		// 7.
		int from = (int) Math.min(pos - 1, b.length);
		byte[] r = new byte[Math.max(0, Math.min(length, b.length - from))];
		System.arraycopy(b, from, r, 0, r.length);
		return r;
	}

	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(bytes());
	}

	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}

	public long position(byte[] pattern, long start) throws SQLException {
		byte[] b = bytes();
		// Tries each start index in turn until the pattern no longer fits; e.g. data {1,2,3,2,3},
		// pattern {2,3}, start 3 checks index 2 (mismatch), then index 3, and returns 4. No match
		// gives -1.
		outer: for (int i = (int) start - 1; i >= 0 && i + pattern.length <= b.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (b[i + j] != pattern[j])
					continue outer;
			return i + 1;
		}
		return -1;
	}

	public long position(Blob pattern, long start) throws SQLException {
		// Reads the whole pattern Blob into memory and reuses the byte search.
		return position(pattern.getBytes(1, (int) pattern.length()), start);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Blob.setBytes" });
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Blob.setBytes" });
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Blob.setBinaryStream" });
	}

	public void truncate(long len) throws SQLException {
		throw this.errors.createException(6003, new String[] { "Blob.truncate" });
	}

	public void free() throws SQLException {
		// Drops only the reference, after which every read raises error 6009.
		this.data = null;
	}
}
