package gartetec.jdbc.hive.network;

import java.nio.charset.StandardCharsets;

/**
 * The fixed bytes of the wire protocol. A request constant is the strict Thrift binary message
 * header of a call (version and type CALL, name length, name); the seqid follows it. A reply
 * constant is the bare method name that the reply header must echo.
 */
public final class HiveCommands {

	// HiveServer2 (TCLIService)
	public static final byte[] OPEN_SESSION = call("OpenSession");
	public static final byte[] OPEN_SESSION_REPLY = name("OpenSession");
	public static final byte[] EXECUTE_STATEMENT = call("ExecuteStatement");
	public static final byte[] EXECUTE_STATEMENT_REPLY = name("ExecuteStatement");
	public static final byte[] GET_RESULT_METADATA = call("GetResultSetMetadata");
	public static final byte[] GET_RESULT_METADATA_REPLY = name("GetResultSetMetadata");
	public static final byte[] FETCH_RESULTS = call("FetchResults");
	public static final byte[] FETCH_RESULTS_REPLY = name("FetchResults");
	public static final byte[] CLOSE_OPERATION = call("CloseOperation");
	public static final byte[] CLOSE_OPERATION_REPLY = name("CloseOperation");
	public static final byte[] GET_INFO = call("GetInfo");
	public static final byte[] GET_INFO_REPLY = name("GetInfo");
	public static final byte[] GET_TABLES = call("GetTables");
	public static final byte[] GET_TABLES_REPLY = name("GetTables");
	public static final byte[] GET_COLUMNS = call("GetColumns");
	public static final byte[] GET_COLUMNS_REPLY = name("GetColumns");

	/** SASL PLAIN: START with the mechanism name, then the status OK of the initial response. */
	public static final byte[] AUTH_PREFIX = {1, 0, 0, 0, 5, 'P', 'L', 'A', 'I', 'N', 2};

	// HiveServer1 (ThriftHive)
	public static final byte[] EXECUTE_REQUEST = call("execute");
	/**
	 * HiveServer1 calls use the same header layout as HiveServer2; only the method names differ.
	 */
	public static final byte[] EXECUTE_RESPONSE = name("execute");
	public static final byte[] FETCH_REQUEST = call("fetchN");
	public static final byte[] FETCH_RESPONSE = name("fetchN");
	public static final byte[] SCHEMA_REQUEST = call("getSchema");
	public static final byte[] SCHEMA_RESPONSE = name("getSchema");
	public static final byte[] CLEAR_REQUEST = call("clean");
	public static final byte[] CLEAR_RESPONSE = name("clean");

	/** The HiveServer1 text of SQL NULL, for every type and for binary values. */
	public static final byte[] NULL_BYTES = name("NULL");
	/**
	 * The same array as NULL_BYTES, so changing the contents of one changes the other.
	 */
	public static final byte[] NULL_BYTES_SPECIAL = NULL_BYTES;

	// Hive type names
	public static final byte[] TYPE_STRING = name("string");
	public static final byte[] TYPE_INT = name("int");
	public static final byte[] TYPE_BIGINT = name("bigint");
	public static final byte[] TYPE_SMALLINT = name("smallint");
	public static final byte[] TYPE_BOOLEAN = name("boolean");
	public static final byte[] TYPE_TINYINT = name("tinyint");
	public static final byte[] TYPE_DOUBLE = name("double");
	public static final byte[] TYPE_FLOAT = name("float");
	public static final byte[] TYPE_TIMESTAMP = name("timestamp");
	public static final byte[] TYPE_BINARY = name("binary");
	public static final byte[] TYPE_VARCHAR = name("varchar");
	public static final byte[] TYPE_CHAR = name("char");
	public static final byte[] TYPE_DECIMAL = name("decimal");
	public static final byte[] TYPE_DATE = name("date");
	public static final byte[] TYPE_NULL = name("null");
	public static final byte[] TYPE_VOID = name("void");

	/**
	 * The type name of each TTypeId. Complex, user-defined and interval types arrive as text
	 * (stringVal) and read as string.
	 */
	public static final byte[][] TYPE_NAMES = {
		TYPE_BOOLEAN, TYPE_TINYINT, TYPE_SMALLINT, TYPE_INT, TYPE_BIGINT, TYPE_FLOAT, TYPE_DOUBLE, TYPE_STRING,
		TYPE_TIMESTAMP, TYPE_BINARY, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING, TYPE_STRING,
		TYPE_DECIMAL, TYPE_NULL, TYPE_DATE, TYPE_VARCHAR, TYPE_CHAR, TYPE_STRING, TYPE_STRING, TYPE_STRING};

	// keys of TTypeQualifiers
	public static final byte[] PRECISION_KEY = name("characterMaximumLength");
	public static final byte[] PRECISION_KEY_ALT = name("precision");
	public static final byte[] SCALE_KEY = name("scale");

	// table types: the JDBC names and the Hive names that stand for them
	public static final byte[] TABLE_TYPE_TABLE = name("TABLE");
	/**
	 * Both Hive names stand for the JDBC type TABLE.
	 */
	public static final byte[] TABLE_TYPE_TABLE_ALT1 = name("MANAGED_TABLE");
	public static final byte[] TABLE_TYPE_TABLE_ALT2 = name("EXTERNAL_TABLE");
	public static final byte[] TABLE_TYPE_VIEW = name("VIEW");
	/**
	 * VIRTUAL_VIEW stands for the JDBC type VIEW.
	 */
	public static final byte[] TABLE_TYPE_VIEW_ALT = name("VIRTUAL_VIEW");
	public static final byte[] TABLE_TYPE_SYSTEM = name("SYSTEM TABLE");
	/**
	 * INDEX_TABLE stands for the JDBC type SYSTEM TABLE.
	 */
	public static final byte[] TABLE_TYPE_SYSTEM_ALT = name("INDEX_TABLE");
	public static final byte[] TABLE_TYPE_GLOBAL_TEMPORARY = name("GLOBAL TEMPORARY");
	public static final byte[] TABLE_TYPE_LOCAL_TEMPORARY = name("LOCAL TEMPORARY");
	public static final byte[] TABLE_TYPE_ALIAS = name("ALIAS");
	public static final byte[] TABLE_TYPE_SYNONYM = name("SYNONYM");

	// Impala (unframed TCLIService)
	public static final byte[] openSessionRequest = OPEN_SESSION;
	/**
	 * This reuses the HiveServer2 arrays themselves rather than copies.
	 */
	public static final byte[] openSessionReply = OPEN_SESSION_REPLY;
	public static final byte[] operationStatusRequest = call("GetOperationStatus");
	public static final byte[] operationStatusReply = name("GetOperationStatus");
	public static final byte[] queryTimeoutKey = name("QUERY_TIMEOUT_S");

	// Hadapt calls: not reachable (see HiveImplConnection), so only their shape is kept
	public static final byte[] SEND_QUERY = EXECUTE_STATEMENT;
	public static final byte[] READ_ERROR = call("ReadError");
	public static final byte[] CONFIRM_SESSION = name("ReadError");
	public static final byte[] SEND_OPERATION = call("SendOperation");
	public static final byte[] READ_ERROR_STATUS = name("SendOperation");

	/** TOperationState, in wire order: the i32 state is the ordinal. */
	public enum OperationState {
		/**
		 * Do not reorder: the wire i32 is the ordinal, so FINISHED_STATE is 2 and ERROR_STATE is
		 * 5.
		 */
		INITIALIZED_STATE, RUNNING_STATE, FINISHED_STATE, CANCELED_STATE, CLOSED_STATE, ERROR_STATE, UKNOWN_STATE,
		PENDING_STATE, TIMEDOUT_STATE
	}

	private static byte[] name(String s) {
		// US-ASCII encoding replaces any non-ASCII char with '?'.
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] call(String method) {
		byte[] n = name(method);
		// Example: "clean" gives 80 01 00 01 00 00 00 05 followed by its five name bytes, 13 bytes
		// in all.
		byte[] header = new byte[8 + n.length];
		header[0] = (byte) 0x80;
		header[1] = 1;
		header[3] = 1;
		// Only the low byte of the big-endian i32 length is written, and bytes 4 to 6 stay zero,
		// so names of at most 255 bytes fit.
		header[7] = (byte) n.length;
		System.arraycopy(n, 0, header, 8, n.length);
		return header;
	}
}
