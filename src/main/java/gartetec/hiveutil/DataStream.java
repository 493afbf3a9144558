package gartetec.hiveutil;

/**
 * Turns bytes of the connection charset into text.
 */
public interface DataStream {

	/**
	 * offset and length select a slice of src, so callers need not copy it first.
	 */
	public String decode(byte[] src, int offset, int length) throws DecodeException;
}
