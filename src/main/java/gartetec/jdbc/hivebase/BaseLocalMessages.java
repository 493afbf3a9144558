/*
 * Holds the driver's error catalogue as a flat table, indexes it by code in each instance, and
 * answers text and SQLSTATE lookups with generic fallbacks for unknown codes.
 */
package gartetec.jdbc.hivebase;

import java.util.HashMap;

/**
 * The message catalogue: one plain text and one default SQLSTATE per driver error code. {0}, {1}
 * in a text are replaced by the arguments of the error.
 */
public class BaseLocalMessages {

	/**
	 * Entries are read in triples of code, SQLSTATE, text; a new message needs all three strings
	 * in that order, or every later entry shifts. A repeated code keeps the later entry.
	 */
	private static final String[] TABLE = {
		"1001", "08S01", "The connection to the server was lost.",
		"1018", "08S01", "Writing to the server failed: {0}",
		"1029", "HYT00", "The server did not answer within the time allowed for this call.",
		"1032", "08S01", "The connection was reset: {0}",
		"1033", "08S01", "Writing to the server timed out.",
		"1069", "HYT00", "The server did not answer within the socket timeout.",
		"6001", "HY000", "{0}",
		"6003", "0A000", "{0} is not supported.",
		"6008", "HY000", "The parameter value cannot be read as the requested LOB type.",
		"6009", "08003", "The statement or its connection is closed.",
		"6010", "07009", "Invalid parameter index or name.",
		"6017", "HY000", "Reading cached result data failed.",
		"6024", "22018", "The value cannot be converted to the requested type.",
		"6025", "HY000", "The value of the output parameter is not available.",
		"6033", "HY000", "The value cannot be mapped to an SQL type.",
		"6069", "HY000", "The value cannot be converted to the given target SQL type.",
		"6092", "HY000", "Batches are not allowed here.",
		"6097", "08001", "The connection property {0} is required.",
		"6098", "08001", "The value {1} is not valid for the connection property {0}.",
		"6137", "0A000", "{0} is not supported.",
		"7001", "08S01", "The reply of the Hive server does not follow the protocol.",
		"7002", "HY000", "The type of column {0} is not supported.",
		"7003", "HY024", "The transaction isolation level is not supported in this TransactionMode.",
		"7004", "25000", "The operation is not allowed while a manual transaction is open.",
		"7005", "42000", "Only SQL_TSI_DAY is supported as the interval of this function.",
		"7006", "42000", "This escape is not supported.",
		"7007", "28000", "The login to the Hive server failed.",
		"7008", "3F000", "The schema {0} cannot be selected.",
	};

	private final HashMap<Integer, String[]> entries = new HashMap<Integer, String[]>();

	/**
	 * Each instance builds its own map from the shared table.
	 */
	public BaseLocalMessages() {
		for (int i = 0; i < TABLE.length; i += 3)
			entries.put(Integer.valueOf(TABLE[i]), new String[] {TABLE[i + 1], TABLE[i + 2]});
	}

	/** The text of the code with its arguments filled in. */
	public String getMessage(int code, String[] args) {
		String[] entry = entries.get(Integer.valueOf(code));
		// Unknown codes give Driver error followed by the code. Example: 6098 with args Mode and x
		// gives The value x is not valid for the connection property Mode. A null arg prints as
		// null; placeholders without an argument stay as written.
		String text = entry != null ? entry[1] : "Driver error " + code + ".";
		for (int i = 0; args != null && i < args.length; i++)
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		return text;
	}

	/** The default SQLSTATE of the code. */
	public String getState(int code) {
		String[] entry = entries.get(Integer.valueOf(code));
		// Codes missing from the table fall back to HY000.
		return entry != null ? entry[0] : "HY000";
	}
}
