/*
 * Mutable pair of a byte array and a count of its used bytes.
 */
package gartetec.jdbc.hive;

public class ByteBlock {
    private static String footprint = "$Revision: #1 $";
	public byte[] bytes;
	public int length;
}
