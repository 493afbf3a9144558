package gartetec.hiveutil;

/**
 * An incremental byte-to-char conversion: bytes of an incomplete sequence are kept for the next
 * call until end is true.
 */
public interface CharsetConverter {

	public void reset();

	/**
	 * Returns the chars written. Pass end as true on the last block to flush any kept bytes.
	 */
	public int convert(byte[] src, int srcOffset, int srcLength, char[] dst, int dstOffset, int dstLength,
			boolean end) throws DecodeException;
}
