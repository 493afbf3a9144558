/*
 * Reports a Hive connection to the JDBC metadata layer. The constructor copies the server version,
 * product name, transaction mode and protocol flags from the connection into the capability fields
 * inherited from BaseDatabaseMetaData. It then builds an ordered list of type records. getTypeInfo
 * hands that list out as it is, and findTypeInfo searches it by a normalized type name, falling
 * back to a record held in a static field. getMetaDataResultSet turns a numeric source index into
 * a result set object, or raises error 6003 for features it does not serve. The constructor must
 * finish before any lookup, since both lookups read typeInfoList.
 */
package gartetec.jdbc.hive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import gartetec.jdbc.hivebase.ConnectionContext;
import gartetec.jdbc.hivebase.BaseDatabaseMetaData;
import gartetec.jdbc.hivebase.MetaDataResultSet;
import gartetec.jdbc.hivebase.EmptyResultSet;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.HiveSessionHolder;
import gartetec.jdbc.hivebase.TableTypeList;
import gartetec.jdbc.hivebase.ErrorFactory;
import gartetec.jdbc.hivebase.TypeInfoRecord;
import gartetec.jdbc.hivebase.TypeInfoList;

/**
 * Fills the base metadata fields with values for this Hive connection and builds the list of data
 * types that the connection reports. The types listed depend on the server protocol version,
 * networkChannel.version, isHadaptServer and stringDescribeType.
 */
public class HiveDatabaseMetaData extends BaseDatabaseMetaData {

	private static String footprint = "$Revision: #10 $";

	/**
	 * Ordered type records built once by the constructor; their order decides both what
	 * getTypeInfo reports and which record findTypeInfo returns first for a name.
	 */
	TypeInfoList typeInfoList;
	/**
	 * Static, so one record is shared by every instance, and each new instance replaces it with a
	 * record of the same contents; findTypeInfo falls back to it when the binary record was left
	 * out of typeInfoList.
	 */
	static TypeInfoRecord binaryTypeInfo;

	/**
	 * The same object the superclass receives, kept with its concrete type so that Hive-specific
	 * fields such as networkChannel, serverProtocolVersion, useNativeCatalog and errorFactory can
	 * be read.
	 */
	HiveImplConnection connection;

	public HiveDatabaseMetaData(HiveImplConnection in_connection) throws SQLException {

		super(in_connection);
		connection = in_connection;

		// versionString must be set before the two getVersionComponent calls below, which parse
		// it; for a server version "2.3.7" they give major 2 and minor 3.
		versionString = in_connection.serverVersion;
		majorVersion = getVersionComponent(0);
		minorVersion = getVersionComponent(1);

		// Catalogs are presented under the term Database, while the schema and procedure terms
		// stay empty; supportsCatalogs further down returns true to match.
		catalogAtStart = Boolean.TRUE;
		catalogTerm = "Database";
		schemaTerm = "";
		procedureTerm = "";

		databaseProductName = in_connection.productName;
		storesLowerCaseIdentifiers = Boolean.FALSE;
		storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
		storesMixedCaseIdentifiers = Boolean.TRUE;
		storesMixedCaseQuotedIdentifiers = Boolean.FALSE;
		storesUpperCaseIdentifiers = Boolean.FALSE;

		supportsAlterTableWithAddColumn = Boolean.TRUE;
		supportsColumnAliasing = Boolean.FALSE;
		nullPlusNonNullIsNull = Boolean.TRUE;
		supportsConvert = Boolean.FALSE;
		supportsTableCorrelationNames = Boolean.FALSE;
		supportsDifferentTableCorrelationNames = Boolean.TRUE;
		supportsExpressionsInOrderBy = Boolean.FALSE;

		sqlKeywords =
"ARRAY,BIGINT,BINARY,BOOLEAN,BUCKET,BUCKETS,CLUSTER,CLUSTERED,COLLECTION," +
"COLUMNS,COMMENT,DATA,DATETIME,DELIMITED,DIRECTORY,DISTRIBUTE,EXPLAIN,EXTENDED," +
"FIELDS,FORMAT,FUNCTION,INPATH,INPUTFORMAT,ITEMS,KEYS,LIMIT,LINES,LOAD,LOCATION," +
"MAP,MSCK,OUT,OUTPUTFORMAT,OVERWRITE,PARTITION,PARTITIONED,PARTITIONS,REDUCE," +
"REGEXP,RENAME,REPLACE,RLIKE,ROW,SEQUENCEFILE,SERDE,SERDEPROPERTIES,SHOW,SORT," +
"SORTED,STORED,STRING,TABLES,TABLESAMPLE,TBLPROPERTIES,TERMINATED,TEXTFILE," +
"TINYINT,TRANSFORM";
		numericFunctions =
"ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,MOD,PI,POWER," +
"RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
		stringFunctions =
"ASCII,CONCAT,INSERT,LCASE,LEFT,LENGTH,LOCATE,LOCATE_2,LTRIM,REPEAT,REPLACE," +
"RIGHT,RTRIM,SPACE,SUBSTRING,UCASE";
		systemFunctions = "DATABASE,IFNULL";
		timeDateFunctions = "CURDATE,CURTIME,DAYOFMONTH,HOUR,MINUTE,MONTH,NOW," +
"QUARTER,SECOND,TIMESTAMPADD,TIMESTAMPDIFF,WEEK,YEAR";

		supportsGroupBy = Boolean.TRUE;
		supportsGroupByUnrelated = Boolean.FALSE;
		supportsGroupByBeyondSelect = Boolean.TRUE;
		supportsLikeEscapeClause = Boolean.TRUE;
		supportsMultipleResultSets = Boolean.FALSE;
		supportsMultipleTransactions = Boolean.TRUE;
		supportsNonNullableColumns = Boolean.TRUE;
		supportsMinimumSqlGrammar = Boolean.TRUE;
		supportsCoreSqlGrammar = Boolean.FALSE;
		supportsExtendedSqlGrammar = Boolean.FALSE;
		supportsAnsi92EntryLevelSql = Boolean.FALSE;
		supportsAnsi92IntermediateSql = Boolean.FALSE;
		supportsAnsi92FullSql = Boolean.FALSE;
		supportsIntegrityEnhancementFacility = Boolean.FALSE;

		supportsOuterJoins = Boolean.TRUE;
		supportsFullOuterJoins = Boolean.TRUE;
		supportsLimitedOuterJoins = Boolean.TRUE;

		supportsSchemasInDml = Boolean.FALSE;
		supportsCatalogsInDml = Boolean.TRUE;
		supportsPositionedDelete = Boolean.TRUE;
		supportsSelectForUpdate = Boolean.TRUE;
		supportsStoredProcedures = Boolean.FALSE;
		supportsSubqueries = Boolean.TRUE;
		supportsUnion = Boolean.TRUE;
		supportsUnionAll = Boolean.TRUE;
		supportsOpenCursorsAcrossCommit = Boolean.FALSE;
		supportsOpenCursorsAcrossRollback = Boolean.FALSE;
		supportsOpenStatementsAcrossCommit = Boolean.FALSE;
		supportsOpenStatementsAcrossRollback = Boolean.FALSE;

		supportsSchemasInProcedureCalls = Boolean.FALSE;
		supportsCatalogsInProcedureCalls = Boolean.FALSE;
		supportsSchemasInTableDefinitions = Boolean.FALSE;
		supportsCatalogsInTableDefinitions = Boolean.FALSE;
		supportsSchemasInIndexDefinitions = Boolean.FALSE;
		supportsCatalogsInIndexDefinitions = Boolean.FALSE;
		supportsSchemasInPrivilegeDefinitions = Boolean.FALSE;
		supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;

		supportsBatchUpdates = Boolean.FALSE;
		supportsNamedParameters = Boolean.FALSE;
		supportsMultipleOpenResults = Boolean.FALSE;
		supportsGetGeneratedKeys = Boolean.FALSE;
		supportsTransactions = Boolean.TRUE;
		supportsDataDefinitionAndDml = Boolean.TRUE;
		supportsDataManipulationOnly = Boolean.TRUE;

		supportsSharedLocks = Boolean.TRUE;
		locatorsUpdateCopy = Boolean.TRUE;
		supportsResultSetHoldabilityForward = Boolean.TRUE;
		usesLocalFilePerTable = Boolean.FALSE;

		// One boxed zero is shared by every limit below that is reported as zero; rowSizeLimit
		// alone is autoboxed from Integer.MAX_VALUE.
		final Integer INTEGER_ZERO = new Integer( 0);

		connectionsLimit = INTEGER_ZERO;
		statementsLimit = INTEGER_ZERO;
		columnsInGroupByLimit = INTEGER_ZERO;
		columnsInOrderByLimit = INTEGER_ZERO;
		columnsInSelectLimit = INTEGER_ZERO;
		columnsInTableLimit = INTEGER_ZERO;
		tablesInSelectLimit = INTEGER_ZERO;
		columnsInIndexLimit = INTEGER_ZERO;
		rowSizeLimit = Integer.MAX_VALUE;
		binaryLiteralLengthLimit = INTEGER_ZERO;
		charLiteralLengthLimit = INTEGER_ZERO;
		procedureNameLengthLimit = INTEGER_ZERO;
		// These boxed limits of 18 and 128 are separate from the int fields such as
		// maxColumnNameLength set to 64 further down, so the two groups hold different values for
		// the same kinds of name.
		cursorNameLengthLimit = new Integer( 18);
		columnNameLengthLimit = new Integer( 128);
		schemaNameLengthLimit = new Integer( 128);
		catalogNameLengthLimit = INTEGER_ZERO;
		tableNameLengthLimit = new Integer( 128);
		userNameLengthLimit = new Integer( 128);
		statementLengthLimit = INTEGER_ZERO;
		indexLengthLimit = INTEGER_ZERO;

		// Identifiers are quoted with backticks, as in `my table`; the search escape is a single
		// backslash, written doubled in the Java literal.
		identifierQuoteString = "`";
		schemaTerm = "";
		catalogSeparator = "";
		searchStringEscape = "\\";
		extraNameCharacters = "";

		// Both transaction flags come from transactionMode, where only the value 1 counts
		// as supported.
		transactionsSupported = in_connection.transactionMode == 1;
		transactionsAllowed = transactionsSupported;

		supportsForwardOnlyResultSets = Boolean.TRUE;

		usesLocalFiles = Boolean.FALSE;
		storesUpperCaseQuoted = Boolean.FALSE;
		supportsSavepoints = Boolean.FALSE;
		supportsStatementPooling = Boolean.FALSE;
		supportsNamedSavepoints = Boolean.FALSE;
		supportsSchemasInDataManipulation = Boolean.FALSE;
		supportsCatalogsInDataManipulation = Boolean.FALSE;
		supportsCorrelatedSubqueries = Boolean.FALSE;
		supportsRowIdLifetime = Boolean.FALSE;

		supportsConvertAll = Boolean.FALSE;
		supportsResultSetType = Boolean.FALSE;
		supportsPreparedCache = Boolean.FALSE;
		supportsTypeConversion = Boolean.FALSE;
		isCatalogNameFirst = Boolean.FALSE;
		isSchemaNameFirst = Boolean.FALSE;
		supportsSelectQuoted = Boolean.FALSE;
		supportsCatalogAtStart = Boolean.FALSE;
		supportsBlobSearch = Boolean.FALSE;
		supportsAutoIncrement = Boolean.FALSE;

		supportsStoredFunctions = Boolean.FALSE;
		supportsMultiSchemaTables = Boolean.FALSE;
		supportsMixedCaseQuoted = Boolean.FALSE;
		supportsLowerCaseQuoted = Boolean.FALSE;
		supportsDefaultCase = Boolean.FALSE;
		supportsAlterWithDrop = Boolean.FALSE;
		supportsUnionCorrelated = Boolean.FALSE;
		supportsGeneratedKeys = Boolean.FALSE;
		supportsRefCursors = Boolean.FALSE;
		supportsPivotQueries = Boolean.FALSE;

		supportsMergeStatements = Boolean.FALSE;
		supportsNullAsDefault = Boolean.FALSE;
		supportsLocalTables = Boolean.FALSE;
		supportsDistinctFunctions = Boolean.TRUE;
		supportsOrderByUnrelated = Boolean.TRUE;
		supportsDescending = Boolean.FALSE;

		// getTransactionModeValue reports 1 (READ_UNCOMMITTED) exactly for transactionMode 1, so
		// transactionCapable agrees with transactionsSupported. The value is kept in transactionModeCode.
		transactionCapable = (1 == in_connection.getTransactionModeValue());
		supportsColumnDefault = Boolean.FALSE;
		supportsTemporaryTables = Boolean.FALSE;
		transactionModeCode = new Integer(in_connection.getTransactionModeValue());
		supportsAlterTable = Boolean.FALSE;
		supportsAlterView = Boolean.FALSE;
		supportsRowSizeLimit = Boolean.FALSE;
		usesLocalSchemas = Boolean.FALSE;

		supportsDataTypes = Boolean.FALSE;
		supportsRecursive = Boolean.FALSE;
		supportsCommonTableExpressions = Boolean.TRUE;
		supportsPartitioning = Boolean.FALSE;
		supportsBigDecimal = Boolean.FALSE;
		supportsHoldableCursors = Boolean.FALSE;
		supportsSortedCursors = Boolean.FALSE;
		supportsSplitFiles = Boolean.FALSE;
		supportsFormatMetadata = Boolean.FALSE;

		defaultFetchSize = new Integer(1);

		maxColumnNameLength = 64;
		maxTableNameLength = 64;
		maxSchemaNameLength = 64;
		maxCatalogNameLength = 64;
		maxProcedureNameLength = 64;
		// The group-by, index and order-by column maxima hold -1, unlike the shared zero used for
		// the boxed limits above.
		maxColumnsInGroupBy = -1;
		maxColumnsInIndex = -1;
		maxColumnsInOrderBy = -1;

		/* Build the list of data types reported for this connection. */

		final Short SHORT_ZERO = new Short((short)0);
		// The short constants carry JDBC DatabaseMetaData values into the records: nullable 1 is
		// typeNullable, and searchable 0, 2 and 3 are typePredNone, typePredBasic and
		// typeSearchable.
		final Short SHORT_ONE = new Short((short)1);
		final Short SHORT_TWO = new Short((short)2);
		final Short SHORT_THREE = new Short((short)3);
		final Integer INTEGER_TWO = new Integer( 2);
		final Integer INTEGER_TEN = new Integer( 10);

		// Precision given to the binary and string records: the largest int value, 2147483647.
		final int MAX_COLUMN_LENGTH = Integer.MAX_VALUE;

		TypeInfoRecord typeRecord;

		// A fresh list per instance; records are appended in a fixed order, and the conditional
		// blocks below decide which names findTypeInfo can resolve for this connection.
		typeInfoList = new TypeInfoList();

		// BOOLEAN

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "boolean";
		typeRecord.dataType = new Short((short) Types.BOOLEAN);
		typeRecord.precision = new Integer( 1);
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		// Searchable 2 lets boolean columns appear in WHERE clauses with every operator except
		// LIKE.
		typeRecord.searchable = SHORT_TWO;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.minimumScale = SHORT_ZERO;
		typeRecord.maximumScale = SHORT_ZERO;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// TINYINT

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "tinyint";
		typeRecord.dataType = Short.valueOf( (short) Types.TINYINT);
		// Precision 3 is the digit count of 127, the largest tinyint; the Y suffix marks a literal
		// such as 5Y.
		typeRecord.precision = Integer.valueOf( 3);
		typeRecord.literalSuffix = "Y";
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.unsignedAttribute = Boolean.FALSE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.autoIncrement = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.minimumScale = SHORT_ZERO;
		typeRecord.maximumScale = SHORT_ZERO;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// BIGINT

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "bigint";
		typeRecord.dataType = Short.valueOf( (short) Types.BIGINT);
		// Nineteen digits cover 9223372036854775807, the largest bigint; its literals carry an L
		// suffix, as in 5L.
		typeRecord.precision = Integer.valueOf( 19);
		typeRecord.literalSuffix = "L";
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.unsignedAttribute = Boolean.FALSE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.autoIncrement = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.minimumScale = SHORT_ZERO;
		typeRecord.maximumScale = SHORT_ZERO;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// BINARY

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "binary";
		// Named binary but reported as VARBINARY, with the largest precision and searchable 0, so
		// it takes no WHERE predicates.
		typeRecord.dataType = Short.valueOf( (short) Types.VARBINARY);
		typeRecord.precision = Integer.valueOf( MAX_COLUMN_LENGTH);
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_ZERO;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;

		// Kept for lookups by name even when it is not listed.

		binaryTypeInfo = typeRecord;

		// The binary record is always kept in binaryTypeInfo, but it is listed only when
		// networkChannel.version is not 7 and the server uses protocol version 1 or isHadaptServer is set.
		if( 7 != connection.networkChannel.version)
			if( (1 == connection.serverProtocolVersion)
					|| connection.isHadaptServer)
				typeInfoList.add( typeRecord);

		// STRING

		if( Types.LONGVARCHAR == connection.stringDescribeType)
		{
			// Added only when stringDescribeType is LONGVARCHAR; because it comes before the CHAR
			// string record, findTypeInfo resolves "string" to this record in that case.
			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "string";
			typeRecord.dataType = Short.valueOf(
				(short) Types.LONGVARCHAR);
			typeRecord.precision = Integer.valueOf( MAX_COLUMN_LENGTH);
			typeRecord.literalPrefix = "'";
			typeRecord.literalSuffix = "'";
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.TRUE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.fixedPrecScale = Boolean.FALSE;
			typeRecord.localTypeName = typeRecord.typeName;

			typeInfoList.add( typeRecord);
		}

		// Always listed and reported as CHAR, but findTypeInfo skips CHAR records for any name
		// other than char, so a lookup of "string" never returns it. When stringDescribeType is
		// neither LONGVARCHAR nor VARCHAR, findTypeInfo("string") yields null.
		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "string";
		typeRecord.dataType = Short.valueOf( (short) Types.CHAR);
		typeRecord.precision = Integer.valueOf( MAX_COLUMN_LENGTH);
		typeRecord.literalPrefix = "'";
		typeRecord.literalSuffix = "'";
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.TRUE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;

		typeInfoList.add( typeRecord);

		// INT

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "int";
		typeRecord.dataType = Short.valueOf( (short) Types.INTEGER);
		// Precision 10 matches the ten digits of 2147483647, the largest int.
		typeRecord.precision = INTEGER_TEN;
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.unsignedAttribute = Boolean.FALSE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.autoIncrement = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.minimumScale = SHORT_ZERO;
		typeRecord.maximumScale = SHORT_ZERO;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// SMALLINT

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "smallint";
		typeRecord.dataType = Short.valueOf( (short) Types.SMALLINT);
		typeRecord.literalSuffix = "S";
		// Precision 5 matches the digits of 32767; smallint literals carry the S suffix, as in 5S.
		typeRecord.precision = new Integer( 5);
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.unsignedAttribute = Boolean.FALSE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.autoIncrement = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.minimumScale = SHORT_ZERO;
		typeRecord.maximumScale = SHORT_ZERO;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// FLOAT

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "float";
		// Hive float is reported as REAL with 7 decimal digits, while double below reports 15;
		// neither record sets a scale range.
		typeRecord.dataType = Short.valueOf( (short) Types.REAL);
		typeRecord.precision = new Integer( 7);
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.unsignedAttribute = Boolean.FALSE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.autoIncrement = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// DOUBLE

		typeRecord = new TypeInfoRecord();

		typeRecord.typeName = "double";
		typeRecord.dataType = Short.valueOf( (short) Types.DOUBLE);
		typeRecord.precision = new Integer( 15);
		typeRecord.nullable = SHORT_ONE;
		typeRecord.caseSensitive = Boolean.FALSE;
		typeRecord.searchable = SHORT_THREE;
		typeRecord.unsignedAttribute = Boolean.FALSE;
		typeRecord.fixedPrecScale = Boolean.FALSE;
		typeRecord.autoIncrement = Boolean.FALSE;
		typeRecord.localTypeName = typeRecord.typeName;
		typeRecord.numPrecRadix = INTEGER_TEN;

		typeInfoList.add( typeRecord);

		// STRING

		if( Types.VARCHAR == connection.stringDescribeType)
		{
			// Sits after the CHAR string record; when stringDescribeType is VARCHAR the
			// LONGVARCHAR block above was skipped, so this is the only string record findTypeInfo
			// can return.
			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "string";
			typeRecord.dataType = Short.valueOf( (short) Types.VARCHAR);
			typeRecord.precision = Integer.valueOf( MAX_COLUMN_LENGTH);
			typeRecord.literalPrefix = "'";
			typeRecord.literalSuffix = "'";
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.TRUE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.fixedPrecScale = Boolean.FALSE;
			typeRecord.localTypeName = typeRecord.typeName;

			typeInfoList.add( typeRecord);
		}

		// TIMESTAMP

		if( 7 != connection.networkChannel.version)
		{
			// Precision 29 is the length of yyyy-mm-dd hh:mm:ss plus a point and nine fraction
			// digits (19 + 1 + 9), and maximum scale 9 counts those fraction digits. Literals use
			// the escape form {ts '...'}. The record is left out when networkChannel.version is 7,
			// the same test that keeps binary off the list.
			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "timestamp";
			typeRecord.dataType = Short.valueOf( (short) Types.TIMESTAMP);
			typeRecord.precision = new Integer( 29);
			typeRecord.literalPrefix = "{ts '";
			typeRecord.literalSuffix = "'}";
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.FALSE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.fixedPrecScale = Boolean.FALSE;
			typeRecord.localTypeName = typeRecord.typeName;
			typeRecord.minimumScale = SHORT_ZERO;
			typeRecord.maximumScale = new Short( (short) 9);

			typeInfoList.add( typeRecord);
		}

		// VARCHAR

		if( (2 == connection.serverProtocolVersion)
					&& !connection.isHadaptServer)
		{
			// The varchar, char, decimal and date records share one condition: protocol version 2
			// without isHadaptServer. On a non-Hadapt server, protocol 1 lists binary (when
			// networkChannel.version is not 7) and protocol 2 lists these four instead.
			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "varchar";
			typeRecord.dataType = Short.valueOf( (short) Types.VARCHAR);
			typeRecord.precision = Integer.valueOf( MAX_COLUMN_LENGTH);
			typeRecord.literalPrefix = "'";
			typeRecord.literalSuffix = "'";
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.TRUE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.fixedPrecScale = Boolean.FALSE;
			typeRecord.localTypeName = typeRecord.typeName;

			typeInfoList.add( typeRecord);
		}

		// CHAR

		if( (2 == connection.serverProtocolVersion)
					&& !connection.isHadaptServer)
		{
			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "char";
			typeRecord.dataType = Short.valueOf( (short) Types.CHAR);
			// Fixed-length char reports precision 255 and fixedPrecScale true, unlike the string
			// types; findTypeInfo reaches it only through a name starting with char, such as
			// char(10).
			typeRecord.precision = Integer.valueOf( 255);
			typeRecord.literalPrefix = "'";
			typeRecord.literalSuffix = "'";
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.TRUE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.fixedPrecScale = Boolean.TRUE;
			typeRecord.localTypeName = typeRecord.typeName;

			typeInfoList.add( typeRecord);
		}

		// DECIMAL

		if( (2 == connection.serverProtocolVersion)
					&& !connection.isHadaptServer)
		{
			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "decimal";
			typeRecord.dataType = Short.valueOf( (short) Types.DECIMAL);
			// Precision and maximum scale are both 38; numPrecRadix is set to null explicitly,
			// whereas the integer types use 10.
			typeRecord.precision =
				Integer.valueOf( 38);
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.FALSE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.unsignedAttribute = Boolean.FALSE;
			typeRecord.fixedPrecScale = Boolean.FALSE;
			typeRecord.autoIncrement = Boolean.FALSE;
			typeRecord.localTypeName = typeRecord.typeName;
			typeRecord.numPrecRadix = null;
			typeRecord.minimumScale =
				Short.valueOf( (short) 0);
			typeRecord.maximumScale =
				Short.valueOf( (short) 38);

			typeInfoList.add( typeRecord);
		}

		if( (2 == connection.serverProtocolVersion)
					&& !connection.isHadaptServer)
		{
			// DATE

			typeRecord = new TypeInfoRecord();

			typeRecord.typeName = "date";
			typeRecord.dataType = Short.valueOf( (short) Types.DATE);
			// Precision 10 is the length of yyyy-mm-dd; it reuses the INTEGER_TEN object.
			typeRecord.precision = INTEGER_TEN;
			typeRecord.nullable = SHORT_ONE;
			typeRecord.caseSensitive = Boolean.FALSE;
			typeRecord.searchable = SHORT_THREE;
			typeRecord.fixedPrecScale = Boolean.TRUE;
			typeRecord.localTypeName = typeRecord.typeName;

			typeInfoList.add( typeRecord);
		}
	}

	@Override
	protected TableTypeList getTableTypeList() throws SQLException {

		// A new list is built on each call, in the order SYSTEM TABLE, TABLE, VIEW.
		TableTypeList tableTypeList = new TableTypeList();

		tableTypeList.add( "SYSTEM TABLE");
		tableTypeList.add( "TABLE");
		tableTypeList.add( "VIEW");

		return( tableTypeList);
	}

	@Override
	protected TypeInfoList getTypeInfo( ConnectionContext in_connectionContext) throws SQLException {

		// Ignores the context and hands out the constructor's list itself, so a caller that
		// changes it changes what later calls and findTypeInfo see.
		return( typeInfoList);
	}

	/**
	 * Returns the first listed record whose localTypeName equals the normalized name (a record
	 * reported as CHAR only for "char"), or null when nothing matches. in_typeName must not be
	 * null, because startsWith is called on it.
	 */
	final TypeInfoRecord findTypeInfo( String in_typeName) {

		int count = typeInfoList.size();

		// Prefix checks run in order on the updated name, so parameterized names collapse to a
		// base name: "array<int>" becomes "string", "varchar(20)" becomes "varchar", and
		// "decimal(10,2)" becomes "decimal". Any name starting with char, such as "character",
		// also becomes "char".
		if( in_typeName.startsWith( "array"))
			in_typeName = "string";
		if( in_typeName.startsWith( "varchar"))
			in_typeName = "varchar";
		if( in_typeName.startsWith( "char"))
			in_typeName = "char";
		if( in_typeName.startsWith( "decimal"))
			in_typeName = "decimal";

		for( int j = 0; j < count; j++) {

			TypeInfoRecord typeInfoRecord = typeInfoList.get( j);

			// Records reported as CHAR match only "char", so "string" finds its VARCHAR record.
			if( Types.CHAR == typeInfoRecord.dataType.shortValue() && !"char".equals( in_typeName))
				continue;

			// Matching is exact and case-sensitive against localTypeName, so "INT" or "Int" finds
			// nothing.
			if( in_typeName.equals( typeInfoRecord.localTypeName))
				return( typeInfoRecord);
		}

		// A special case:

		if( in_typeName.equals( binaryTypeInfo.localTypeName))
			return( binaryTypeInfo);

		// Reached for unknown names, for upper-case spellings, and for names whose record this
		// connection did not list, for example "timestamp" when networkChannel.version is 7.
		return( null);
	}

	/**
	 * Accepts any value, negative included, without storing it or throwing.
	 */
	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		// Do nothing...
	}

	@Override
	protected String getDefaultColumnValue(
					int in_selectedProcedureIndex,
					MetadataArgs in_procedureArgs,
					ConnectionContext in_connectionContext)
				throws SQLException {

		// No default value is reported for any column, whatever the index or arguments.
		return( null);
	}

	@Override
	public boolean isResultSetConcurrencySupported(
				int type, int concurrency)
			throws SQLException {

		// Only the forward-only, read-only pair is accepted; for example TYPE_SCROLL_INSENSITIVE
		// with CONCUR_READ_ONLY, or TYPE_FORWARD_ONLY with CONCUR_UPDATABLE, returns false.
		return( ResultSet.TYPE_FORWARD_ONLY == type && ResultSet.CONCUR_READ_ONLY == concurrency);
	}

	@Override
	protected MetaDataResultSet getMetaDataResultSet(
			int in_sourceIndex,
			MetadataArgs in_procedureArgs,
			ConnectionContext in_connectionContext,
			ErrorFactory in_errorFactory)
		throws SQLException {

		// Fetched before the index is examined, so the casts of connection.statement to
		// HiveSessionHolder and of its handle to HiveStatement run for every index, including
		// those that end in an exception or an empty result.
		HiveStatement sourceStatement =
					(HiveStatement) ((HiveSessionHolder) connection.statement).getHandle();

		// Indexes 15 and 13 always use classes built on sourceStatement, while 1 and 2 depend on
		// useNativeCatalog.
		if( 15 == in_sourceIndex)
			return( new GetSchemasResultSet(
							sourceStatement, in_procedureArgs));
		
		else if( 1 == in_sourceIndex) {
			
			// With useNativeCatalog the result is built from the arguments alone, without
			// sourceStatement; otherwise the statement-backed class receives the statement.
			if(connection.useNativeCatalog) {
				
				return( new TablesResultSet(
						in_procedureArgs));
				
			} else {
			
				return( new GetTablesResultSet(
						sourceStatement, in_procedureArgs));
			}			
		}

		else if( 2 == in_sourceIndex) {
			
			if(connection.useNativeCatalog) {
				
				return( new ColumnsResultSet(
						in_procedureArgs));
				
			} else {
			
				return( new GetColumnsResultSet(
						sourceStatement, in_procedureArgs));
			}
		}

		else if( 13 == in_sourceIndex)
			return( new TableNamesResultSet(
							sourceStatement, in_procedureArgs));

		else if( 23 == in_sourceIndex) {

			// Indexes 23, 24, 5, 6, 16 and 9 each raise error 6003 from the connection's
			// errorFactory, with the JDBC method name as the only argument; nothing is returned
			// for them.
			String featureName = "getFunctions()";

			String [] errorArgs = new String [ 1];
			errorArgs[ 0] = featureName;

			throw( connection.errorFactory.createException(
				6003, errorArgs));
		}

		else if( 24 == in_sourceIndex) {

			String featureName = "getFunctionColumns()";

			String [] errorArgs = new String [ 1];
			errorArgs[ 0] = featureName;

			throw( connection.errorFactory.createException(
				6003, errorArgs));
		}

		if( 5 == in_sourceIndex) {

			String featureName = "getProcedures()";

			String [] errorArgs = new String [ 1];
			errorArgs[ 0] = featureName;

			throw( connection.errorFactory.createException(
				6003, errorArgs));
		}

		if( 6 == in_sourceIndex) {

			String featureName = "getProcedureColumns()";

			String [] errorArgs = new String [ 1];
			errorArgs[ 0] = featureName;

			throw( connection.errorFactory.createException(
				6003, errorArgs));
		}

		if( 16 == in_sourceIndex) {

			String featureName = "getTablePrivileges()";

			String [] errorArgs = new String [ 1];
			errorArgs[ 0] = featureName;

			throw( connection.errorFactory.createException(
				6003, errorArgs));
		}

		// The final else binds only to this test, but every earlier branch returns or throws, so
		// any index not handled above, such as 3, reaches the EmptyResultSet.
		if( 9 == in_sourceIndex) {

			String featureName = "getColumnPrivileges()";

			String [] errorArgs = new String [ 1];
			errorArgs[ 0] = featureName;

			throw( connection.errorFactory.createException(
				6003, errorArgs));
		}

		else
			return( new EmptyResultSet());
	}

	@Override
	protected boolean supportsCatalogs() {

		// Always true, in line with the catalogTerm Database set in the constructor.
		return( true);
	}

	/**
	 * Splits versionString on literal dots and parses the part at ordinal_in: for "3.1.2", ordinal
	 * 1 gives 1. Missing or non-numeric parts give 0, so both "3" and "3.1-beta" yield a minor
	 * version of 0, the second because parseInt rejects "1-beta". Only NumberFormatException is
	 * caught, so a null versionString throws from split.
	 */
	private final int getVersionComponent( int ordinal_in) {

		int result = 0;

		try {

			// The regex [.] matches a literal dot; an unescaped "." would match every character.
			String [] parsed = versionString.split( "[.]");

			// The length check leaves an absent component at 0 instead of throwing
			// ArrayIndexOutOfBoundsException.
			if( (null != parsed) && (ordinal_in < parsed.length))
				result = Integer.parseInt( parsed[ ordinal_in]);
		}

		catch( NumberFormatException err) {

			// Do nothing; return result as-is.
		}

		return( result);
	}
}
