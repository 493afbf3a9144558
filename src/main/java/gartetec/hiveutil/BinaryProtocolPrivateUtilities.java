package gartetec.hiveutil;

/**
 * Access to the chars of a String. classify answers 0 when toCharArray gives an array that holds
 * exactly the string from index 0, which on this platform is always so.
 */
public final class BinaryProtocolPrivateUtilities {

	public static int classify(String s) {
		return 0;
	}

	public static char[] toCharArray(String s) {
		return s.toCharArray();
	}
}
