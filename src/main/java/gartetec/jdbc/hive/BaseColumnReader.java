/*
 * Holds one column value as raw bytes. readFrom has the statement's executor or the connection's
 * protocol handler bind bytes into a shared ByteBlock, copies them into buffer and dataLength, and
 * sets wasNull when a four-byte value equals a null marker. getString reads only what the last
 * readFrom stored, widening each byte to one char.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;

import gartetec.hiveutil.DataStream;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hivebase.ByteValue;
import gartetec.jdbc.hivebase.ExceptionFactory;

public abstract class BaseColumnReader extends ByteValue implements ColumnReader {
	private static String footprint = "$Revision: #1 $";

	public static int extraCapacity = 16;

	protected DataStream dataStream;
	protected ByteBlock cursor;
	protected char[] charBuffer;
	protected AbstractHiveStatement valueReader;

	public BaseColumnReader(HiveStatement statement, int precision, int scale) {
		super(((HiveImplConnection) statement.connection).baseConnection, precision, scale);
		this.cursor = new ByteBlock();
		// The cursor starts out sharing the current buffer and length; readFrom later takes back
		// whatever array and length the reader binds into it.
		this.cursor.bytes = this.buffer;
		this.cursor.length = this.dataLength;
		this.valueReader = statement.executor;
	}

	public BaseColumnReader(HiveImplConnection conn, int precision, int scale) {
		super(conn.baseConnection,precision,scale);
		this.cursor = new ByteBlock();
		this.cursor.bytes = this.buffer;
		this.cursor.length = this.dataLength;
		this.valueReader = conn.protocolHandler;
	}

	@Override
	public int getTypeCode() {
		return this.typeCode;
	}

	/**
	 * Compares lengths first, then bytes from last to first; any difference returns false.
	 */
	protected boolean equalsBytes(byte[] otherBytes) {
		int byteCount = otherBytes.length;

		if(byteCount == this.dataLength) {
			byte[] myBytes = this.buffer;

			for(int i = byteCount -1; i >= 0; i--) {
				if(otherBytes[i] != myBytes[i]) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	@Override
	public String getString(int columnIndex, ExceptionFactory factory) throws SQLException
	{
		if(this.wasNull) {
			return null;
		}

		char[] buffer = this.charBuffer;
		byte[] bytes = this.buffer;

		if(null == buffer) {
			buffer = this.charBuffer = new char[bytes.length];
		} else if (buffer.length < bytes.length) {
			buffer = this.charBuffer = new char[bytes.length + 16];
		}

		int byteCount = this.dataLength;
		int idx = 0;

		while(idx < byteCount) {
			// Masking with 0xff maps each byte to the char with the same unsigned value, so byte
			// 0xE9 (-23) becomes U+00E9 rather than a negative code.
			buffer[idx] = (char)(bytes[idx++] & 0xff);
		}

		return new String(buffer, 0, byteCount);
	}

	public int readFrom(int idx, boolean isNull) throws SQLException {
		ByteBlock cursor = this.cursor;
		int nextIdx;

		if (isNull) {
			valueReader.bindOutParameter(cursor, idx);
			nextIdx = 0;
		}
		else
		{
			// Returns idx minus one, minus the count the reader reports: idx 10 with a count of 3
			// gives 6. A null value returns 0 instead.
			nextIdx = idx - (1 + valueReader.bindParameter(cursor, idx));
		}

		this.buffer = cursor.bytes;
		this.dataLength = cursor.length;

		// A four-byte value equal to the type's null marker is read as null.
		if(4 == this.dataLength)
		{
			if(159 == this.typeCode)
				this.wasNull = this.equalsBytes(HiveCommands.NULL_BYTES_SPECIAL);
			else
				this.wasNull = this.equalsBytes(HiveCommands.NULL_BYTES);
		}
		else
			this.wasNull = false;

		return nextIdx;
	}
}
