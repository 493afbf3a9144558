package gartetec.jdbc.hivebase;

/**
 * A growable buffer of characters for a text value of any length.
 */
public class CharAccumulator {

	private final StringBuilder chars;

	public CharAccumulator(int capacity, ExceptionFactory factory) {
		// capacity is only the starting size; the builder grows past it as text is appended.
		this.chars = new StringBuilder(capacity);
	}

	public void clear() {
		this.chars.setLength(0);
	}

	public void append(char[] source, int offset, int count) {
		this.chars.append(source, offset, count);
	}

	@Override
	public String toString() {
		return this.chars.toString();
	}
}
