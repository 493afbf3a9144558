package gartetec.hiveutil;

/**
 * The chars of a String and their offset, as StringUtil gives them.
 */
public final class CharUtil {

	/**
	 * Use this with getOffset(s), which gives where the text of s begins in this array.
	 */
	public static char[] getChars(String s) {
		return StringUtil.getChars(s);
	}

	public static int getOffset(String s) {
		return StringUtil.getOffset(s);
	}
}
