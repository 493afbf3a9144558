/*
 * Answers every java.sql.DatabaseMetaData call for one connection in one of three ways: as a fixed
 * constant, from a protected field read through the null-tolerant helpers b and n, or as a result
 * set. Most result-set calls go through the private catalog helper. It hands a numeric call index,
 * the caller's arguments and a pattern bit mask to the subclass hook, initializes the returned
 * rows, and wraps them in a BaseResultSet whose columns come from a comma-separated layout string
 * parsed by columns. getTableTypes and getTypeInfo instead build their rows in memory and wrap
 * them through local and the nested Rows cursor. Every hook call made from this object shares the
 * holder and the one ConnectionContext created in the constructor. Fields are read at call time,
 * so a subclass's assignments affect every answer requested after them.
 */
package gartetec.jdbc.hivebase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The java.sql.DatabaseMetaData of a connection. Scalar answers come from the fields a driver's
 * subclass sets; catalog results come from its hooks (getMetaDataResultSet, getTypeInfo,
 * getTableTypeList) and carry the column layouts JDBC defines.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {

	/** The connection these answers belong to. */
	protected final ConnectionHolder holder;
	/**
	 * Created once per metadata object and handed unchanged to getMetaDataResultSet and
	 * getTypeInfo, so any state those hooks keep in it carries across catalog calls on this
	 * object.
	 */
	private final ConnectionContext context;

	/**
	 * The matching getters return these as they stand, so any one a subclass leaves unset is
	 * answered as null.
	 */
	protected String versionString, catalogTerm, schemaTerm, procedureTerm, databaseProductName,
		sqlKeywords, numericFunctions, stringFunctions, systemFunctions, timeDateFunctions,
		identifierQuoteString, catalogSeparator, searchStringEscape, extraNameCharacters;
	/**
	 * Plain ints, so getDatabaseMajorVersion and getDatabaseMinorVersion answer 0 until a subclass
	 * assigns them.
	 */
	protected int majorVersion, minorVersion;
	/**
	 * Each is read through b, so a flag left null answers false. Several getters read a field
	 * whose name differs from the JDBC method: supportsAlterWithDrop backs
	 * supportsAlterTableWithDropColumn, and storesUpperCaseQuoted backs
	 * storesUpperCaseQuotedIdentifiers.
	 */
	protected Boolean catalogAtStart, storesLowerCaseIdentifiers, storesLowerCaseQuotedIdentifiers,
		storesMixedCaseIdentifiers, storesMixedCaseQuotedIdentifiers, storesUpperCaseIdentifiers,
		storesUpperCaseQuoted, supportsAlterTableWithAddColumn, supportsAlterWithDrop,
		supportsColumnAliasing, nullPlusNonNullIsNull, supportsConvert, supportsConvertAll,
		supportsTableCorrelationNames, supportsDifferentTableCorrelationNames,
		supportsExpressionsInOrderBy, supportsOrderByUnrelated, supportsGroupBy,
		supportsGroupByUnrelated, supportsGroupByBeyondSelect, supportsLikeEscapeClause,
		supportsMultipleResultSets, supportsMultipleTransactions, supportsNonNullableColumns,
		supportsMinimumSqlGrammar, supportsCoreSqlGrammar, supportsExtendedSqlGrammar,
		supportsAnsi92EntryLevelSql, supportsAnsi92IntermediateSql, supportsAnsi92FullSql,
		supportsIntegrityEnhancementFacility, supportsOuterJoins, supportsFullOuterJoins,
		supportsLimitedOuterJoins, supportsPositionedDelete, supportsSelectForUpdate,
		supportsStoredProcedures, supportsStoredFunctions, supportsSubqueries,
		supportsCorrelatedSubqueries, supportsUnion, supportsUnionAll,
		supportsOpenCursorsAcrossCommit, supportsOpenCursorsAcrossRollback,
		supportsOpenStatementsAcrossCommit, supportsOpenStatementsAcrossRollback,
		supportsSchemasInDataManipulation, supportsCatalogsInDataManipulation,
		supportsSchemasInProcedureCalls, supportsCatalogsInProcedureCalls,
		supportsSchemasInTableDefinitions, supportsCatalogsInTableDefinitions,
		supportsSchemasInIndexDefinitions, supportsCatalogsInIndexDefinitions,
		supportsSchemasInPrivilegeDefinitions, supportsCatalogsInPrivilegeDefinitions,
		supportsBatchUpdates, supportsNamedParameters, supportsMultipleOpenResults,
		supportsGetGeneratedKeys, supportsDataDefinitionAndDml, supportsDataManipulationOnly,
		locatorsUpdateCopy, supportsResultSetHoldabilityForward, usesLocalFiles,
		usesLocalFilePerTable, supportsForwardOnlyResultSets, supportsResultSetType,
		supportsSavepoints, supportsStatementPooling, supportsRowIdLifetime,
		supportsMixedCaseQuoted, supportsRefCursors;
	/** Boolean flags a subclass may set that no java.sql.DatabaseMetaData answer reads. */
	protected Boolean supportsSchemasInDml, supportsCatalogsInDml, supportsSharedLocks,
		supportsNamedSavepoints, supportsPreparedCache, supportsTypeConversion, isCatalogNameFirst,
		isSchemaNameFirst, supportsSelectQuoted, supportsCatalogAtStart, supportsBlobSearch,
		supportsAutoIncrement, supportsMultiSchemaTables, supportsLowerCaseQuoted,
		supportsDefaultCase, supportsUnionCorrelated, supportsGeneratedKeys, supportsPivotQueries,
		supportsMergeStatements, supportsNullAsDefault, supportsLocalTables,
		supportsDistinctFunctions, supportsDescending, supportsColumnDefault,
		supportsTemporaryTables, supportsAlterTable, supportsAlterView, supportsRowSizeLimit,
		usesLocalSchemas, supportsDataTypes, supportsRecursive, supportsCommonTableExpressions,
		supportsPartitioning, supportsBigDecimal, supportsHoldableCursors, supportsSortedCursors,
		supportsSplitFiles, supportsFormatMetadata, supportsTransactions;
	/**
	 * Read through n, so an unset limit answers 0, which JDBC defines as no limit or an unknown
	 * limit; transactionModeCode also sets the default isolation level and the single level
	 * reported as supported.
	 */
	protected Integer connectionsLimit, statementsLimit, columnsInGroupByLimit,
		columnsInOrderByLimit, columnsInSelectLimit, columnsInTableLimit, tablesInSelectLimit,
		columnsInIndexLimit, rowSizeLimit, binaryLiteralLengthLimit, charLiteralLengthLimit,
		procedureNameLengthLimit, cursorNameLengthLimit, columnNameLengthLimit,
		schemaNameLengthLimit, catalogNameLengthLimit, tableNameLengthLimit, userNameLengthLimit,
		statementLengthLimit, indexLengthLimit, transactionModeCode, defaultFetchSize;
	/** Transactions are supported when transactionCapable is set (transactionsSupported is the same test). */
	protected boolean transactionCapable, transactionsSupported, transactionsAllowed;
	/** Another set of name limits a subclass may set; the answers read the *Limit fields. */
	protected int maxColumnNameLength, maxTableNameLength, maxSchemaNameLength,
		maxCatalogNameLength, maxProcedureNameLength, maxColumnsInGroupBy, maxColumnsInIndex,
		maxColumnsInOrderBy;

	/* Column layouts of the catalog results; a suffix gives a type other than text. */
	private static final String TABLES = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,"
		+ "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION";
	private static final String COLUMNS = "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,"
		+ "DATA_TYPE:I,TYPE_NAME,COLUMN_SIZE:I,BUFFER_LENGTH:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,"
		+ "NULLABLE:I,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,"
		+ "ORDINAL_POSITION:I,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
		+ "SOURCE_DATA_TYPE:S,IS_AUTOINCREMENT";
	/**
	 * Shared by getImportedKeys, getExportedKeys and getCrossReference, so all three results have
	 * the same 14 columns and differ only in the hook index they pass.
	 */
	private static final String KEYS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,"
		+ "FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:S,UPDATE_RULE:S,"
		+ "DELETE_RULE:S,FK_NAME,PK_NAME,DEFERRABILITY:S";
	/**
	 * Shared by getBestRowIdentifier and getVersionColumns, so both results carry these eight
	 * columns.
	 */
	private static final String ROW_ID = "SCOPE:S,COLUMN_NAME,DATA_TYPE:I,TYPE_NAME,COLUMN_SIZE:I,"
		+ "BUFFER_LENGTH:I,DECIMAL_DIGITS:S,PSEUDO_COLUMN:S";
	/**
	 * Only the middle of a layout: getProcedureColumns and getFunctionColumns put their own three
	 * name columns in front and append different tails, so editing this string changes both
	 * results.
	 */
	private static final String PROCEDURE_COLUMNS = "COLUMN_NAME,COLUMN_TYPE:S,DATA_TYPE:I,"
		+ "TYPE_NAME,PRECISION:I,LENGTH:I,SCALE:S,RADIX:S,NULLABLE:S,REMARKS";
	/**
	 * Appended after the name columns by getTablePrivileges and getColumnPrivileges.
	 */
	private static final String PRIVILEGES = "GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE";
	/**
	 * getTypeInfo fills its rows by position, so the 18 names here must stay in step with the 18
	 * cells of each row array it builds.
	 */
	private static final String TYPE_INFO = "TYPE_NAME,DATA_TYPE:I,PRECISION:I,LITERAL_PREFIX,"
		+ "LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:S,CASE_SENSITIVE:B,SEARCHABLE:S,"
		+ "UNSIGNED_ATTRIBUTE:B,FIXED_PREC_SCALE:B,AUTO_INCREMENT:B,LOCAL_TYPE_NAME,"
		+ "MINIMUM_SCALE:S,MAXIMUM_SCALE:S,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,NUM_PREC_RADIX:I";

	/**
	 * holder is kept as given; the context is new for each metadata object and not shared with
	 * other instances.
	 */
	protected BaseDatabaseMetaData(ConnectionHolder holder) {
		this.holder = holder;
		this.context = new ConnectionContext();
	}

	/** The TABLE_TYPE values of getTableTypes(). */
	protected abstract TableTypeList getTableTypeList() throws SQLException;

	/** The rows of getTypeInfo(). */
	protected abstract TypeInfoList getTypeInfo(ConnectionContext context) throws SQLException;

	/** The rows of catalog call in_sourceIndex; args is null for getSchemas(). */
	protected abstract MetaDataResultSet getMetaDataResultSet(int in_sourceIndex, MetadataArgs args,
			ConnectionContext context, ErrorFactory errorFactory) throws SQLException;

	protected abstract String getDefaultColumnValue(int in_selectedProcedureIndex, MetadataArgs args,
			ConnectionContext context) throws SQLException;

	/** The timeout of the statements the catalog calls run. */
	public abstract void setQueryTimeout(int seconds) throws SQLException;

	/**
	 * supportsResultSetConcurrency returns this hook's answer unchanged.
	 */
	public abstract boolean isResultSetConcurrencySupported(int type, int concurrency) throws SQLException;

	/**
	 * Gates the five supportsCatalogsIn* answers: each is true only when this returns true and its
	 * own flag is set. Because && is evaluated left to right, this hook runs first on every such
	 * query.
	 */
	protected abstract boolean supportsCatalogs() throws SQLException;

	/**
	 * Runs catalog call index with the given arguments (bit i of patterns marks argument i as a
	 * pattern) and returns its rows under the given column layout.
	 */
	private ResultSet catalog(int index, String layout, int patterns, Object... args) throws SQLException {
		// getSchemas() passes (Object[]) null, and that cast is the only way args arrives here as
		// null. A call that passes no arguments, such as getCatalogs, gets an empty array and
		// still builds a MetadataArgs. In every caller the mask bits match the pattern parameters
		// when arguments are counted from one: getTables passes 12, which is 8 plus 4, setting
		// bits 3 and 2 for tableNamePattern and schemaPattern.
		MetaDataResultSet rows = getMetaDataResultSet(index,
				null == args ? null : new MetadataArgs(patterns, args), context, holder.errorFactory);
		// Before being wrapped, the hook's rows are initialized with a forward-only, read-only
		// holder from the connection, so every catalog result is set up with that type and
		// concurrency.
		rows.initialize(holder.baseConnection.createHolder(ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY));
		// Column names and types come only from the layout string, not from the hook's rows.
		return new BaseResultSet(holder.baseConnection, null, rows, columns(layout));
	}

	/**
	 * The same wrapping as catalog, but over rows held in memory, with no hook call and no
	 * initialize step.
	 */
	private ResultSet local(String layout, List<Object[]> data) throws SQLException {
		return new BaseResultSet(holder.baseConnection, null, new Rows(data), columns(layout));
	}

	/**
	 * Parses a layout such as "KEY_SEQ:S,PK_NAME" into columns in order. For "KEY_SEQ:S" the colon
	 * sits at index 7, so name and label are "KEY_SEQ" and kind is 'S', giving smallint,
	 * Types.SMALLINT, signed and not case sensitive. "PK_NAME" has no colon, so kind defaults to
	 * 'V', giving string, VARCHAR, case sensitive and unsigned.
	 */
	private static ColumnList columns(String layout) {
		ColumnList list = new ColumnList();
		// Each comma-separated spec becomes one column, in order, so a layout with n commas gives
		// n+1 columns.
		for (String spec : layout.split(",")) {
			ColumnBase column = new ColumnBase();
			int colon = spec.indexOf(':');
			column.columnName = column.columnLabel = colon < 0 ? spec : spec.substring(0, colon);
			// Only the single character right after the colon is read; anything following it is
			// ignored.
			char kind = colon < 0 ? 'V' : spec.charAt(colon + 1);
			column.caseSensitive = 'V' == kind;
			column.signed = 'V' != kind && 'B' != kind;
			column.dataTypeName = 'I' == kind ? "int" : 'S' == kind ? "smallint"
					: 'B' == kind ? "boolean" : 'L' == kind ? "bigint" : "string";
			// Any letter other than I, S, B or L falls through to string and VARCHAR here, yet the
			// two lines above still mark it signed and not case sensitive, unlike a bare name.
			column.applySqlType('I' == kind ? Types.INTEGER : 'S' == kind ? Types.SMALLINT
					: 'B' == kind ? Types.BOOLEAN : 'L' == kind ? Types.BIGINT : Types.VARCHAR);
			list.add(column);
		}
		return list;
	}

	/** Rows the metadata builds itself, one Object per cell. */
	static final class Rows extends MetaDataResultSet {

		/**
		 * Each element is one row holding one Object per column in layout order; the list
		 * reference is kept as passed.
		 */
		private final List<Object[]> data;
		/**
		 * -1 places the cursor before the first row, so the first fetchNext moves it to row 0.
		 */
		private int row = -1;

		Rows(List<Object[]> data) {
			this.data = data;
		}

		/**
		 * columnIndex is one-based as in JDBC, hence the minus one. Every cell, whatever its
		 * column's declared type, is wrapped in a StringValue carrying the raw object, and a null
		 * object sets wasNull. The cursor must be on a row: at -1 or at data.size(), data.get
		 * throws.
		 */
		@Override
		public DataValue getValue(int columnIndex, int columnType) throws SQLException {
			StringValue cell = new StringValue();
			Object value = data.get(row)[columnIndex - 1];
			cell.cell = value;
			cell.wasNull = null == value;
			return cell;
		}

		/**
		 * Advances at most to data.size() and stays there, so calls after the end keep returning
		 * false. With two rows the cursor goes from -1 to 0 (true), from 0 to 1 (true), from 1 to
		 * 2 (false), then stays at 2 (false). An empty list returns false on the first call.
		 */
		@Override
		public boolean fetchNext(int direction) throws SQLException {
			if (row < data.size())
				row++;
			return row < data.size();
		}
	}

	/**
	 * Treats an unset flag as false, so a subclass needs to assign only the flags it supports.
	 */
	private static boolean b(Boolean value) {
		return null != value && value.booleanValue();
	}

	/**
	 * Turns an unset limit or code into 0.
	 */
	private static int n(Integer value) {
		return null == value ? 0 : value.intValue();
	}

	private static Integer i(Number value) {
		return null == value ? null : Integer.valueOf(value.intValue());
	}

	// Catalog results

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types) throws SQLException {
		// Hook index 1; types is passed whole as the fourth argument.
		return catalog(1, TABLES, 12, catalog, schemaPattern, tableNamePattern, types);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// Hook index 2 with mask 28 (16+8+4), marking the second, third and fourth arguments as
		// patterns.
		return catalog(2, COLUMNS, 28, catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	public ResultSet getSchemas() throws SQLException {
		// The cast makes args itself null rather than a one-element array holding null, so catalog
		// passes a null MetadataArgs to the hook.
		return catalog(15, "TABLE_SCHEM,TABLE_CATALOG", 0, (Object[]) null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		// Same hook index 15 as getSchemas(), but with a MetadataArgs whose mask 4 marks
		// schemaPattern, the second argument.
		return catalog(15, "TABLE_SCHEM,TABLE_CATALOG", 4, catalog, schemaPattern);
	}

	public ResultSet getCatalogs() throws SQLException {
		// No varargs are given, so args is an empty array and the hook still receives a
		// MetadataArgs built from it.
		return catalog(3, "TABLE_CAT", 0);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
			boolean approximate) throws SQLException {
		// unique and approximate are boxed to Boolean objects among the arguments, and mask 0
		// marks none of them as patterns. NON_UNIQUE is boolean, while CARDINALITY and PAGES are
		// bigint.
		return catalog(13, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:B,INDEX_QUALIFIER,INDEX_NAME,"
				+ "TYPE:S,ORDINAL_POSITION:S,COLUMN_NAME,ASC_OR_DESC,CARDINALITY:L,PAGES:L,"
				+ "FILTER_CONDITION", 0, catalog, schema, table, unique, approximate);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		// Hook index 5; mask 12 marks schemaPattern and procedureNamePattern.
		return catalog(5, "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,"
				+ "RESERVED3,REMARKS,PROCEDURE_TYPE:S,SPECIFIC_NAME", 12, catalog, schemaPattern,
				procedureNamePattern);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern, String columnNamePattern) throws SQLException {
		// Builds a 20-column layout: three name columns, the ten of PROCEDURE_COLUMNS, then seven
		// more ending in SPECIFIC_NAME. The leading comma of the tail joins it to the shared part.
		return catalog(6, "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME," + PROCEDURE_COLUMNS
				+ ",COLUMN_DEF,SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,"
				+ "ORDINAL_POSITION:I,IS_NULLABLE,SPECIFIC_NAME", 28, catalog, schemaPattern,
				procedureNamePattern, columnNamePattern);
	}

	public ResultSet getFunctions(String catalog, String schemaPattern,
			String functionNamePattern) throws SQLException {
		// Hook index 23, with the same mask 12 as getProcedures.
		return catalog(23, "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE:S,"
				+ "SPECIFIC_NAME", 12, catalog, schemaPattern, functionNamePattern);
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern,
			String functionNamePattern, String columnNamePattern) throws SQLException {
		// Uses the same middle as getProcedureColumns but only a four-column tail, giving 17
		// columns in all.
		return catalog(24, "FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME," + PROCEDURE_COLUMNS
				+ ",CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,IS_NULLABLE,SPECIFIC_NAME", 28, catalog,
				schemaPattern, functionNamePattern, columnNamePattern);
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		// Mask 12 marks schemaPattern and tableNamePattern; the result has seven columns.
		return catalog(16, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME," + PRIVILEGES, 12, catalog,
				schemaPattern, tableNamePattern);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table,
			String columnNamePattern) throws SQLException {
		// Mask 16 sets only bit 4, so columnNamePattern is the only argument marked as a pattern;
		// schema and table are not marked.
		return catalog(9, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME," + PRIVILEGES, 16,
				catalog, schema, table, columnNamePattern);
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
			boolean nullable) throws SQLException {
		// scope and nullable are boxed to Integer and Boolean, and nothing is marked as a pattern.
		return catalog(4, ROW_ID, 0, catalog, schema, table, scope, nullable);
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table)
			throws SQLException {
		// Hook index 12, with the same eight-column layout as getBestRowIdentifier but only
		// catalog, schema and table as arguments.
		return catalog(12, ROW_ID, 0, catalog, schema, table);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table)
			throws SQLException {
		// Six columns, with KEY_SEQ typed as smallint.
		return catalog(7, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:S,PK_NAME", 0,
				catalog, schema, table);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table)
			throws SQLException {
		// Imported, exported and cross-reference keys differ only in hook index: 8, 10 and 11.
		return catalog(8, KEYS, 0, catalog, schema, table);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table)
			throws SQLException {
		return catalog(10, KEYS, 0, catalog, schema, table);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema,
			String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException {
		// The only catalog call with six arguments: the parent table's three names first, then the
		// foreign table's.
		return catalog(11, KEYS, 0, parentCatalog, parentSchema, parentTable, foreignCatalog,
				foreignSchema, foreignTable);
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
			int[] types) throws SQLException {
		// types, an int array, travels as one argument; mask 12 marks schemaPattern and
		// typeNamePattern.
		return catalog(14, "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE:I,REMARKS,"
				+ "BASE_TYPE:S", 12, catalog, schemaPattern, typeNamePattern, types);
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
			throws SQLException {
		return catalog(17, "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,"
				+ "SUPERTYPE_NAME", 12, catalog, schemaPattern, typeNamePattern);
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
			throws SQLException {
		return catalog(18, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME", 12, catalog,
				schemaPattern, tableNamePattern);
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
			String attributeNamePattern) throws SQLException {
		// Twenty-one columns; mask 28 marks schemaPattern, typeNamePattern and
		// attributeNamePattern.
		return catalog(19, "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE:I,ATTR_TYPE_NAME,"
				+ "ATTR_SIZE:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,NULLABLE:I,REMARKS,ATTR_DEF,"
				+ "SQL_DATA_TYPE:I,SQL_DATETIME_SUB:I,CHAR_OCTET_LENGTH:I,ORDINAL_POSITION:I,"
				+ "IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:S", 28,
				catalog, schemaPattern, typeNamePattern, attributeNamePattern);
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern) throws SQLException {
		// Twelve columns, with COLUMN_USAGE left as text; mask 28 marks the last three arguments.
		return catalog(21, "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:I,"
				+ "COLUMN_SIZE:I,DECIMAL_DIGITS:I,NUM_PREC_RADIX:I,COLUMN_USAGE,REMARKS,"
				+ "CHAR_OCTET_LENGTH:I,IS_NULLABLE", 28, catalog, schemaPattern, tableNamePattern,
				columnNamePattern);
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// No arguments, so as with getCatalogs an empty array reaches MetadataArgs.
		return catalog(20, "NAME,MAX_LEN:I,DEFAULT_VALUE,DESCRIPTION", 0);
	}

	public ResultSet getTableTypes() throws SQLException {
		// Built locally from the subclass list, one single-cell row per type in the list's
		// iteration order; an empty list gives a result with no rows.
		List<Object[]> data = new ArrayList<Object[]>();
		for (String type : getTableTypeList())
			data.add(new Object[] { type });
		return local("TABLE_TYPE", data);
	}

	/** The driver's type records, ordered by DATA_TYPE as JDBC asks. */
	public ResultSet getTypeInfo() throws SQLException {
		// Copied into a new list before sorting, so the order of the hook's own list is left
		// untouched.
		List<TypeInfoRecord> types = new ArrayList<TypeInfoRecord>(getTypeInfo(context));
		// Subtracting two short values cannot overflow an int, so the sign alone gives the order:
		// BIGINT (-5) comes before INTEGER (4), which comes before VARCHAR (12), since 4 - 12 =
		// -8. Collections.sort is stable, so records with the same DATA_TYPE keep the hook's
		// order. A null dataType throws once it is compared.
		Collections.sort(types, (x, y) -> x.dataType.shortValue() - y.dataType.shortValue());
		List<Object[]> data = new ArrayList<Object[]>();
		// CREATE_PARAMS, SQL_DATA_TYPE and SQL_DATETIME_SUB are always null. DATA_TYPE goes
		// through i to become an Integer for its int column; the other fields are placed as the
		// record holds them.
		for (TypeInfoRecord t : types)
			data.add(new Object[] { t.typeName, i(t.dataType), t.precision, t.literalPrefix,
				t.literalSuffix, null, t.nullable, t.caseSensitive, t.searchable,
				t.unsignedAttribute, t.fixedPrecScale, t.autoIncrement, t.localTypeName,
				t.minimumScale, t.maximumScale, null, null, t.numPrecRadix });
		return local(TYPE_INFO, data);
	}

	// The connection

	public Connection getConnection() throws SQLException {
		// Returns the connection held in holder, the same object that isReadOnly and
		// getResultSetHoldability consult.
		return holder.baseConnection;
	}

	public String getURL() throws SQLException {
		// Rebuilt on each call from the serverName and portNumber connection properties: with
		// serverName h and portNumber 10000 it ends in //h:10000, and a missing property appears
		// as the text null.
		return "jdbc:dratalix:hive://" + holder.properties.getProperty("serverName") + ":"
				+ holder.properties.getProperty("portNumber");
	}

	public String getUserName() throws SQLException {
		// Taken from the user property; null when the properties lack it.
		return holder.properties.getProperty("user");
	}

	public boolean isReadOnly() throws SQLException {
		// Delegates to the connection, so the answer follows the connection's current read-only
		// setting.
		return holder.baseConnection.isReadOnly();
	}

	public String getDriverName() throws SQLException {
		return "Hive JDBC Driver";
	}

	public String getDriverVersion() throws SQLException {
		// Joins the two driver numbers with a dot, so 1 and 2 give "1.2".
		return getDriverMajorVersion() + "." + getDriverMinorVersion();
	}

	public int getDriverMajorVersion() {
		// Each call creates a fresh anonymous BaseDriver subclass only to read its version; the
		// minor version below is read the same way.
		return new BaseDriver() {}.getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return new BaseDriver() {}.getMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException {
		// Together with getJDBCMinorVersion, fixes the reported JDBC version at 4.0.
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	public int getSQLStateType() throws SQLException {
		// The DatabaseMetaData constant saying that SQLSTATE values follow the SQL standard.
		return sqlStateSQL;
	}

	public int getResultSetHoldability() throws SQLException {
		// Read from the connection on every call rather than stored here.
		return holder.baseConnection.getHoldability();
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		// True only when the flag is set and the requested holdability equals the connection's
		// current one. With the connection at HOLD_CURSORS_OVER_COMMIT, a request for
		// CLOSE_CURSORS_AT_COMMIT answers false even with the flag set.
		return b(supportsResultSetHoldabilityForward) && holdability == getResultSetHoldability();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps only to types this object itself implements, such as DatabaseMetaData or its own
		// class; nothing is delegated further, and any other type throws an SQLException naming
		// that class.
		if (!iface.isInstance(this))
			throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
		return iface.cast(this);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Uses the same test as unwrap, so unwrap succeeds exactly when this returns true.
		return iface.isInstance(this);
	}

	// The database

	public String getDatabaseProductName() throws SQLException {
		// Each getter in this group returns its field directly with no default, so null or 0 shows
		// through when a subclass never assigns it.
		return databaseProductName;
	}

	public String getDatabaseProductVersion() throws SQLException {
		return versionString;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return majorVersion;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return minorVersion;
	}

	public String getCatalogTerm() throws SQLException {
		return catalogTerm;
	}

	public String getSchemaTerm() throws SQLException {
		return schemaTerm;
	}

	public String getProcedureTerm() throws SQLException {
		return procedureTerm;
	}

	public String getCatalogSeparator() throws SQLException {
		return catalogSeparator;
	}

	public boolean isCatalogAtStart() throws SQLException {
		return b(catalogAtStart);
	}

	public String getIdentifierQuoteString() throws SQLException {
		return identifierQuoteString;
	}

	public String getSQLKeywords() throws SQLException {
		return sqlKeywords;
	}

	public String getNumericFunctions() throws SQLException {
		return numericFunctions;
	}

	public String getStringFunctions() throws SQLException {
		return stringFunctions;
	}

	public String getSystemFunctions() throws SQLException {
		return systemFunctions;
	}

	public String getTimeDateFunctions() throws SQLException {
		return timeDateFunctions;
	}

	public String getSearchStringEscape() throws SQLException {
		return searchStringEscape;
	}

	public String getExtraNameCharacters() throws SQLException {
		return extraNameCharacters;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		// Only two lifetimes are ever reported: ROWID_VALID_OTHER when the flag is set, otherwise
		// ROWID_UNSUPPORTED.
		return b(supportsRowIdLifetime) ? RowIdLifetime.ROWID_VALID_OTHER
				: RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean allProceduresAreCallable() throws SQLException {
		// Reads the same flag as supportsStoredProcedures, so the two answers always agree.
		return b(supportsStoredProcedures);
	}

	public boolean allTablesAreSelectable() throws SQLException {
		// Fixed true, with no flag behind it.
		return true;
	}

	/* Hive sorts NULL before every other value. */

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		// Of the four NULL-ordering answers, only this one returns true.
		return true;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean usesLocalFiles() throws SQLException {
		return b(usesLocalFiles);
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return b(usesLocalFilePerTable);
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		// Fixed false, independent of the storesMixedCaseIdentifiers flag read below.
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return b(storesUpperCaseIdentifiers);
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return b(storesLowerCaseIdentifiers);
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return b(storesMixedCaseIdentifiers);
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		// Backed by supportsMixedCaseQuoted; storesMixedCaseQuotedIdentifiers reads a separate
		// flag.
		return b(supportsMixedCaseQuoted);
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return b(storesUpperCaseQuoted);
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return b(storesLowerCaseQuotedIdentifiers);
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return b(storesMixedCaseQuotedIdentifiers);
	}

	// SQL support

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return b(supportsAlterTableWithAddColumn);
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return b(supportsAlterWithDrop);
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return b(supportsColumnAliasing);
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return b(nullPlusNonNullIsNull);
	}

	public boolean supportsConvert() throws SQLException {
		return b(supportsConvert);
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		// One flag answers every type pair; fromType and toType do not affect the result.
		return b(supportsConvertAll);
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return b(supportsTableCorrelationNames);
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return b(supportsDifferentTableCorrelationNames);
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return b(supportsExpressionsInOrderBy);
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return b(supportsOrderByUnrelated);
	}

	public boolean supportsGroupBy() throws SQLException {
		return b(supportsGroupBy);
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return b(supportsGroupByUnrelated);
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return b(supportsGroupByBeyondSelect);
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return b(supportsLikeEscapeClause);
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return b(supportsMultipleResultSets);
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return b(supportsMultipleTransactions);
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return b(supportsNonNullableColumns);
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return b(supportsMinimumSqlGrammar);
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return b(supportsCoreSqlGrammar);
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return b(supportsExtendedSqlGrammar);
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return b(supportsAnsi92EntryLevelSql);
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return b(supportsAnsi92IntermediateSql);
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return b(supportsAnsi92FullSql);
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return b(supportsIntegrityEnhancementFacility);
	}

	public boolean supportsOuterJoins() throws SQLException {
		return b(supportsOuterJoins);
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return b(supportsFullOuterJoins);
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return b(supportsLimitedOuterJoins);
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return b(supportsSchemasInDataManipulation);
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return b(supportsSchemasInProcedureCalls);
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return b(supportsSchemasInTableDefinitions);
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return b(supportsSchemasInIndexDefinitions);
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return b(supportsSchemasInPrivilegeDefinitions);
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		// When supportsCatalogs() is false this answers false even if the flag is true; the same
		// rule holds for the four catalog answers below.
		return supportsCatalogs() && b(supportsCatalogsInDataManipulation);
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return supportsCatalogs() && b(supportsCatalogsInProcedureCalls);
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return supportsCatalogs() && b(supportsCatalogsInTableDefinitions);
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return supportsCatalogs() && b(supportsCatalogsInIndexDefinitions);
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return supportsCatalogs() && b(supportsCatalogsInPrivilegeDefinitions);
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return b(supportsPositionedDelete);
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		// Fixed false, while supportsPositionedDelete above reads a flag.
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return b(supportsSelectForUpdate);
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return b(supportsStoredProcedures);
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return b(supportsStoredFunctions);
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		// All four subquery answers here read the single supportsSubqueries flag, so they cannot
		// differ.
		return b(supportsSubqueries);
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return b(supportsSubqueries);
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return b(supportsSubqueries);
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return b(supportsSubqueries);
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return b(supportsCorrelatedSubqueries);
	}

	public boolean supportsUnion() throws SQLException {
		return b(supportsUnion);
	}

	public boolean supportsUnionAll() throws SQLException {
		return b(supportsUnionAll);
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return b(supportsOpenCursorsAcrossCommit);
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return b(supportsOpenCursorsAcrossRollback);
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return b(supportsOpenStatementsAcrossCommit);
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return b(supportsOpenStatementsAcrossRollback);
	}

	// Limits

	public int getMaxBinaryLiteralLength() throws SQLException {
		// A subclass that sets only some limits reports 0 for the rest.
		return n(binaryLiteralLengthLimit);
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return n(charLiteralLengthLimit);
	}

	public int getMaxColumnNameLength() throws SQLException {
		return n(columnNameLengthLimit);
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return n(columnsInGroupByLimit);
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return n(columnsInIndexLimit);
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return n(columnsInOrderByLimit);
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return n(columnsInSelectLimit);
	}

	public int getMaxColumnsInTable() throws SQLException {
		return n(columnsInTableLimit);
	}

	public int getMaxConnections() throws SQLException {
		return n(connectionsLimit);
	}

	public int getMaxCursorNameLength() throws SQLException {
		return n(cursorNameLengthLimit);
	}

	public int getMaxIndexLength() throws SQLException {
		return n(indexLengthLimit);
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return n(schemaNameLengthLimit);
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return n(procedureNameLengthLimit);
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return n(catalogNameLengthLimit);
	}

	public int getMaxRowSize() throws SQLException {
		return n(rowSizeLimit);
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		// Fixed false rather than read from a flag.
		return false;
	}

	public int getMaxStatementLength() throws SQLException {
		return n(statementLengthLimit);
	}

	public int getMaxStatements() throws SQLException {
		return n(statementsLimit);
	}

	public int getMaxTableNameLength() throws SQLException {
		return n(tableNameLengthLimit);
	}

	public int getMaxTablesInSelect() throws SQLException {
		return n(tablesInSelectLimit);
	}

	public int getMaxUserNameLength() throws SQLException {
		return n(userNameLengthLimit);
	}

	// Transactions

	public int getDefaultTransactionIsolation() throws SQLException {
		// With transactionModeCode unset this answers 0, the value of Connection.TRANSACTION_NONE.
		return n(transactionModeCode);
	}

	public boolean supportsTransactions() throws SQLException {
		// Reads the primitive transactionCapable, so unlike the Boolean flags it has no null case
		// and defaults to false.
		return transactionCapable;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// Only the default level is reported as supported. With transactionModeCode 2
		// (Connection.TRANSACTION_READ_COMMITTED), a request for 2 is true and one for 8 is false;
		// with the code unset, only 0 answers true.
		return level == n(transactionModeCode);
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return b(supportsDataDefinitionAndDml);
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return b(supportsDataManipulationOnly);
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		// Both DDL-in-transaction answers are fixed false, as is
		// autoCommitFailureClosesAllResultSets below.
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public boolean supportsSavepoints() throws SQLException {
		return b(supportsSavepoints);
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	// Result sets and statements

	public boolean supportsResultSetType(int type) throws SQLException {
		// TYPE_FORWARD_ONLY reads its own flag; every other type value, including values that name
		// no result set type, reads the single supportsResultSetType flag.
		return b(ResultSet.TYPE_FORWARD_ONLY == type ? supportsForwardOnlyResultSets
				: supportsResultSetType);
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		// Delegates unchanged to the abstract hook.
		return isResultSetConcurrencySupported(type, concurrency);
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		// Every visibility and detection answer in this group is fixed false for every result set
		// type; the type argument is not read.
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return b(supportsBatchUpdates);
	}

	public boolean supportsNamedParameters() throws SQLException {
		return b(supportsNamedParameters);
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return b(supportsMultipleOpenResults);
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return b(supportsGetGeneratedKeys);
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		// Reads the same flag as supportsGetGeneratedKeys, so the two answers always agree.
		return b(supportsGetGeneratedKeys);
	}

	public boolean supportsStatementPooling() throws SQLException {
		return b(supportsStatementPooling);
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		// An unset flag answers false, which in JDBC means LOB updates go to the LOB itself rather
		// than to a copy.
		return b(locatorsUpdateCopy);
	}

	public boolean supportsRefCursors() throws SQLException {
		return b(supportsRefCursors);
	}
}
