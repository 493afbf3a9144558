package gartetec.hiveutil;

/**
 * The version of the running Java platform.
 */
public final class VersionInfo {

	/** The specification version as a number: "1.8" gives 1.8, "11" gives 11. */
	public static double getJavaVersion() {
		// Both numbering schemes parse, so a check such as >= 9 works: 1.8 < 9 < 11.
		return Double.parseDouble(System.getProperty("java.specification.version"));
	}
}
