package gartetec.hiveutil;

/**
 * Gives the chars of a String as an array and the offset of its first char in that array.
 */
public final class StringUtil {

	public static char[] getChars(String s) {
		// toCharArray returns a new array.
		return s.toCharArray();
	}

	public static int getOffset(String s) {
		// Always 0, because the array from getChars starts at the first char.
		return 0;
	}
}
