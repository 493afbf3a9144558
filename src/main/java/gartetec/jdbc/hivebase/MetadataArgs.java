package gartetec.jdbc.hivebase;

/**
 * The arguments of one DatabaseMetaData call, numbered from 1 in the order of the JDBC method's
 * parameters, each marked as a LIKE pattern or a plain name.
 */
public class MetadataArgs {

	private final Object[] values;
	private final int patterns;

	/**
	 * Bit i of patternBits (counted from 1) marks argument i as a pattern.
	 */
	public MetadataArgs(int patternBits, Object... values) {
		// The array is kept, not copied, so setNull and clear change an array the caller passed
		// in.
		this.values = values;
		this.patterns = patternBits;
	}

	public Object get(int index) {
		// An index past the end gives null rather than an error, while an index of 0 or less
		// throws.
		return (index <= values.length) ? values[index - 1] : null;
	}

	public void setNull(int index) {
		values[index - 1] = null;
	}

	public boolean isPattern(int index) {
		// Bit 0 is never tested: argument 1 uses 1 << 1, e.g. bits 0b110 mark arguments 1 and 2.
		return 0 != (patterns & (1 << index));
	}

	public void clear() {
		java.util.Arrays.fill(values, null);
	}
}
