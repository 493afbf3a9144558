/*
 * Decodes big-endian primitives, length-prefixed strings and raw bytes from the window of buffer
 * between position and limit. Each read compares limit minus position with the bytes it needs,
 * calls fill with that count when short, then reads position again because fill may move it. fill
 * and reset are empty here, so without an override every read relies on the window already holding
 * its bytes. readString decodes through the connection's charConverter or charDecoder, and
 * skipValue walks nested typed values without decoding them.
 */
package gartetec.jdbc.hive;

import java.io.InputStream;
import java.sql.SQLException;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.network.NetworkConnection;

public abstract class BinaryDecoder {
	public static String footprint = "$Revision: #5 $";
	public NetworkConnection connection;
	protected InputStream input = null;
	public byte[] buffer;
	public int position;
	public int limit;
	protected char[] charBuffer;
	public int marker;

	public static boolean strictMode;

	public static boolean lenientMode;

	public byte readByte() throws SQLException {
		if(this.limit - this.position < 1) {
			this.fill(1);
		}

		return this.buffer[this.position++];
	}

	public short readShort() throws SQLException {
		int i = this.position;
		int remainingByteCount = this.limit - i;
		byte[] bytes = this.buffer;
		if(remainingByteCount < 2) {
			this.fill(2);
			i = this.position;
		}

		this.position += 2;
		// Only the low byte is masked, so the high byte alone carries the sign: 0xFF 0xFE gives
		// -2.
		return (short)(bytes[i] << 8 | bytes[i + 1] & 0xff);
	}

	public int readInt() throws SQLException {
		int i = this.position;
		int offset = this.limit - i;
		byte[] bytes = this.buffer;

		if(offset < 4) {
			this.fill(4);
			i = this.position;
		}

		this.position += 4;
		// Bytes after the first are masked so sign extension cannot overwrite the higher ones.
		return bytes[i] << 24 | (bytes[i + 1] & 0xff) << 16 | (bytes[i + 2] & 0xff) << 8 | bytes[i + 3] & 0xff;
	}

	public long readLong() throws SQLException {
		int i = this.position;
		int remainingByteCount = this.limit - i;
		byte[] bytes = this.buffer;

		if(remainingByteCount < 8) {
			this.fill(8);
			i = this.position;
		}

		this.position += 8;
		return (long)bytes[i] << 56 | (long)(bytes[i + 1] & 0xff) << 48 | (long)(bytes[i + 2] & 0xff) << 40 | (long)(bytes[i + 3] & 0xff) << 32 | (long)(bytes[i + 4] & 0xff) << 24 | (long)(bytes[i + 5] & 0xff) << 16 | (long)(bytes[i + 6] & 0xff) << 8 | (long)bytes[i + 7] & 255L;
	}

	/**
	 * Moves position past the bytes only when all byteCount of them match; on a mismatch position
	 * is left unchanged.
	 */
	public boolean matchBytes(byte[] bytes, int byteCount) throws SQLException {
		byte[] buffer = this.buffer;
		int position = this.position;

		if(this.limit - position < byteCount) {
			this.fill(byteCount);
			position = this.position;
		}

		for(int byteIdx = 0; byteIdx < byteCount; ++byteIdx) {
			if(bytes[byteIdx] != buffer[position + byteIdx]) {
				return false;
			}
		}

		this.position += byteCount;
		return true;
	}

	public String readLengthPrefixedString() throws SQLException {
		byte[] buffer = this.buffer;
		int position = this.position;

		if(this.limit - position < 4) {
			this.fill(4);
			position = this.position;
		}

		int byteCount = buffer[position] << 24 | (buffer[position + 1] & 0xff) << 16 | (buffer[position + 2] & 0xff) << 8 | buffer[position + 3] & 0xff;
		this.position += 4;
		return this.readString(byteCount);
	}

	public void fill(int offset) throws SQLException {
	}

	/**
	 * Picks one of three paths by byteCount: bytes already in the window, bytes that fit in the
	 * buffer but run past limit, and bytes longer than the whole buffer. Decoding errors are
	 * rethrown as SQLException through the connection's error factory.
	 */
	public String readString(int byteCount) throws SQLException
	{
		byte[] buffer = this.buffer;
		int inputLength = this.limit;
		int position = this.position;
		int limit = inputLength - position;
		try {
			String rval;
			if(byteCount <= limit) {
				rval = this.connection.charConverter.decode(buffer,
						position, byteCount);
				this.position = position + byteCount;
			} else if (byteCount < buffer.length) {
				// Reset before decoding because this string is split across two decode calls, the
				// first passing false and the second true as the final argument.
				this.connection.charDecoder.reset();
				char[] chars = new char[byteCount];
				// Decodes the part already in the window, then moves position to limit so fill can
				// load the remaining byteCount minus that part.
				int decodedCount = this.connection.charDecoder.decode(buffer, position, limit, chars, 0, byteCount, false);
				int remainingCount = byteCount - limit;
				this.position = this.limit;
				this.fill(remainingCount);
				int tailCount = this.connection.charDecoder.decode(buffer, this.position, remainingCount, chars, decodedCount, remainingCount, true);
				rval = new String(chars, 0, decodedCount + tailCount);
				this.position += remainingCount;
			} else {
				if(null == this.charBuffer || this.charBuffer.length < byteCount) {
					// Adding 1024 and clearing the low ten bits gives a multiple of 1024 above
					// byteCount: 5000 becomes 6024, rounded down to 5120.
					this.charBuffer = new char[byteCount + 1024 & 0x7ffffc00];
				}

				int remaining = byteCount;
				int charCount = 0;

				this.connection.charDecoder.reset();

				while(remaining > 0) {
					int available = this.limit - this.position;
					if(remaining > available) {
						charCount += this.connection.charDecoder.decode(buffer,
								this.position, available, this.charBuffer, charCount, available, false);
						remaining -= available;
						this.position = this.limit;
						// Each refill asks for the rest of the string or one buffer's worth,
						// whichever is smaller, since the buffer can hold no more.
						this.fill(remaining < buffer.length ? remaining : buffer.length);
					} else {
						charCount += this.connection.charDecoder.decode(buffer,
								this.position, remaining, this.charBuffer, charCount, remaining,
								true);
						this.position += remaining;
						remaining = 0;
					}
				}

				rval = new String(this.charBuffer, 0, charCount);
			}

			return rval;
		} catch (DecodeException ex) {
			throw this.connection.errorFactory.createException(ex);
		}
	}

	public int readBytes(byte[] buffer, int offset, int length) throws SQLException {
		if(this.limit - this.position < length) {
			this.fill(length);
		}

		System.arraycopy(this.buffer, this.position, buffer, offset, length);
		this.position += length;
		return length;
	}

	public double readDouble() throws SQLException {
		byte[] buffer = this.buffer;
		int position = this.position;

		if(this.limit - position < 8) {
			this.fill(8);
			position = this.position;
		}

		this.position += 8;
		return Double.longBitsToDouble((long)buffer[position] << 56 | (long)(buffer[position + 1] & 0xff) << 48 | (long)(buffer[position + 2] & 0xff) << 40 | (long)(buffer[position + 3] & 0xff) << 32 | (long)(buffer[position + 4] & 0xff) << 24 | (long)(buffer[position + 5] & 0xff) << 16 | (long)(buffer[position + 6] & 0xff) << 8 | (long)buffer[position + 7] & 255L);
	}

	/**
	 * Reads a four-byte length and rejects negative counts, or counts larger than either the
	 * caller's array or the internal buffer, before copying.
	 */
	public int readBytesWithLength(byte[] buffer) throws SQLException {
		byte[] temp = this.buffer;
		int position = this.position;

		if(this.limit - position < 4) {
			this.fill(4);
			position = this.position;
		}

		int byteCount = temp[position] << 24 | (temp[position + 1] & 0xff) << 16 | (temp[position + 2] & 0xff) << 8 | temp[position + 3] & 0xff;
		this.position += 4;

		if(byteCount < 0 || byteCount > buffer.length || byteCount > this.buffer.length) {
			throw new SQLException("Invalid value length: " + byteCount);
		}

		if(this.limit - this.position < byteCount) {
			this.fill(byteCount);
		}

		System.arraycopy(this.buffer, this.position, buffer, 0, byteCount);
		this.position += byteCount;
		return byteCount;
	}

	public void skip(int offset) throws SQLException {
		// When the skip lands inside the window, position just moves; otherwise the loop consumes
		// the window and refills up to one buffer at a time.
		if(offset < this.limit - this.position) {
			this.position += offset;
		} else {
			int filled = 0;
			int remaining = offset;

			while (remaining > 0) {
				int available = this.limit - this.position;
				if (remaining > available) {
					remaining -= available;
					filled += available;
					this.position += available;
					this.fill(
							remaining < this.buffer.length ? remaining : this.buffer.length);
				} else {
					filled += remaining;
					this.position += remaining;
					remaining = 0;
				}
			}
		}
	}

	// Skips one encoded value of the given type; returns false only for type 0.
	public boolean skipValue(boolean dontRead, int columnReaderType) throws SQLException {
		int availableBytes = this.limit - this.position;

		// Unless dontRead is set, a nonzero type is preceded by a two-byte prefix that is skipped
		// first; map and list elements pass true, struct members false.
		if(!dontRead && 0 != columnReaderType) {
			if(availableBytes < 2)
				this.fill(2);

			this.position += 2;
			availableBytes = this.limit - this.position;
		}

		// Fixed widths: types 2 and 3 take one byte, 6 two, 8 four, and 4, 9 and 10 eight.
		switch (columnReaderType) {
			case 2:
			case 3:
				if(availableBytes < 1) {
					this.fill(1);
				}

				++this.position;
				return true;

			case 6:
				if(availableBytes < 2) {
					this.fill(2);
				}

				this.position += 2;
				return true;

			case 8:
				if(availableBytes < 4) {
					this.fill(4);
				}

				this.position += 4;
				return true;

			case 4:
			case 9:
			case 10:
				if(availableBytes < 8) {
					this.fill(8);
				}

				this.position += 8;
				return true;

			case 11:
				if(availableBytes < 4) {
					this.fill(4);
				}

				byte[] buffer = this.buffer;
				int position = this.position;
				// Type 11 is a four-byte length followed by that many bytes; the loop below
				// consumes and refills the window until the rest fits.
				int byteCount = buffer[position] << 24 | (buffer[position + 1] & 0xff) << 16 | (buffer[position + 2] & 0xff) << 8 | buffer[position + 3] & 0xff;
				this.position += 4;

				for(availableBytes = this.limit - this.position; availableBytes < byteCount; availableBytes = this.limit) {
					this.position = this.limit;
					byteCount -= availableBytes;
					this.fill(this.buffer.length < byteCount ? this.buffer.length : byteCount);
				}

				this.position += byteCount;
				return true;

			case 12:
				// Type 12 reads a type byte and skips the prefixed value after it, repeating until
				// a type of 0 ends the sequence.
				while (this.skipValue(false, this.readByte())) {
				}

				return true;

			case 13:
				// Type 13 holds a key type byte, a value type byte and a four-byte entry count,
				// then each key and value without prefixes.
				byte keyType = this.readByte();
				byte valueType = this.readByte();
				int entryCount = this.readInt();

				for(int entry = 0; entry < entryCount; ++entry) {
					this.skipValue(true, keyType);
					this.skipValue(true, valueType);
				}

				return true;

			case 14:
			case 15:
				if(availableBytes < 5) {
					this.fill(5);
				}

				byte[] listBuffer = this.buffer;
				int currentPosition = this.position;
				// Types 14 and 15 share a five-byte header, an element type byte and a four-byte
				// count; each element is then skipped without a prefix.
				int listElementType = listBuffer[currentPosition];
				int listLength = listBuffer[currentPosition + 1] << 24 | (listBuffer[currentPosition + 2] & 0xff) << 16 | (listBuffer[currentPosition + 3] & 0xff) << 8 | listBuffer[currentPosition + 4] & 0xff;

				for(this.position = currentPosition + 5; listLength-- > 0; this.skipValue(true, listElementType)) {
					;
				}

				return true;

			case 0:
				return false;

			// Unknown types skip nothing beyond the prefix and still return true.
			default:
				return true;
		}
	}

	public void reset() {
	}
}
