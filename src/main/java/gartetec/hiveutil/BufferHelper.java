package gartetec.hiveutil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A growable in-memory store for cached result rows: values are appended big-endian and read
 * back from the start through openStream.
 */
public class BufferHelper {

	/**
	 * Starts at 4096 bytes. ensure doubles the size, or grows to the needed size if that is
	 * larger; for example, 4096 becomes 8192 when one more int is written to a full store.
	 */
	private byte[] data = new byte[4096];
	private int count;

	/** Activating clears the store for a new batch. */
	public void setActive(boolean active) throws DecodeException {
		// Only count is reset; old bytes stay until overwritten. Passing false changes nothing.
		if (active)
			count = 0;
	}

	public InputStream openStream() {
		// The stream reads data in place, up to the count at the time of this call.
		return new ByteArrayInputStream(data, 0, count);
	}

	public void writeLong(long value) throws DecodeException {
		// The high half goes first, so 0x0000000100000002 is stored as 00 00 00 01 00 00 00 02.
		writeInt((int) (value >> 32));
		writeInt((int) value);
	}

	public void writeInt(int value) throws DecodeException {
		ensure(count + 4);
		data[count++] = (byte) (value >> 24);
		data[count++] = (byte) (value >> 16);
		data[count++] = (byte) (value >> 8);
		data[count++] = (byte) value;
	}

	public void write(byte[] src, int offset, int length) throws DecodeException {
		ensure(count + length);
		System.arraycopy(src, offset, data, count, length);
		count += length;
	}

	/** Stores b at index; an index at or past the end extends the store. */
	public void putByte(int index, byte b) throws DecodeException {
		ensure(index + 1);
		data[index] = b;
		// The bytes between the old count and index keep whatever data held before.
		if (index >= count)
			count = index + 1;
	}

	public int getPosition() {
		return count;
	}

	private void ensure(int size) {
		if (size > data.length)
			data = java.util.Arrays.copyOf(data, Math.max(size, 2 * data.length));
	}
}
