/*
 * Builds the metadata of one result column from the bytes of its type name and picks the reader
 * that will decode its values. The type is found by testing those bytes against a fixed series of
 * prefixes in order. Each branch sets the type name, java.sql.Types code and size fields, then
 * picks a ServerOne reader when the connection's protocol version is 1 and a hiveServer2 value
 * class otherwise. Types with no reader for the current protocol raise error 7002 with the column
 * index.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;

import gartetec.jdbc.hive.hiveServer1.ServerOneBinaryColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneBooleanColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneDoubleColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneFloatColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneIntColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneLongColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneShortColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneTextColumn;
import gartetec.jdbc.hive.hiveServer1.ServerOneTimestampColumn;
import gartetec.jdbc.hive.hiveServer2.BooleanValue;
import gartetec.jdbc.hive.hiveServer2.StringValue;
import gartetec.jdbc.hive.hiveServer2.LongValue;
import gartetec.jdbc.hive.hiveServer2.FloatValue;
import gartetec.jdbc.hive.hiveServer2.ShortValue;
import gartetec.jdbc.hive.hiveServer2.IntValue;
import gartetec.jdbc.hive.hiveServer2.DoubleValue;
import gartetec.jdbc.hive.hiveServer2.ByteValue;
import gartetec.jdbc.hive.hiveServer2.TimestampValue;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hivebase.ColumnBase;
import gartetec.jdbc.hivebase.StatementHolder;

public class StatementColumn extends ColumnBase {
	private static String footprint = "$Revision: #8 $";
    public ColumnReader handler;

	/**
	 * True when typeLength is at least the prefix length and the first prefix.length bytes match;
	 * bytes after the prefix are ignored, so a type name with extra text after a known prefix
	 * still matches.
	 */
	private final boolean prefixMatches(byte[] typeBytes, byte[] prefix, int prefixLength) {
		if(prefixLength < prefix.length)
			return false;
		for(int i = 0; i < prefix.length; i++) {
			if(typeBytes[i] != prefix[i])
				return false;
		}

		return true;
	}

	public StatementColumn(int columnIndex, String typeName, byte[] typeBytes,
			int typeLength, HiveStatement statement, int characterMaxLength, int precision)
			throws SQLException {

		HiveImplConnection Conn = (HiveImplConnection) ((StatementHolder) statement).connection;
		// Every column gets typeName as both name and label and is marked nullable with 1.
		columnName = typeName;
		columnLabel = typeName;
		nullable = 1;

		// Because matching is by prefix, the first constant in this chain that is a prefix of the
		// type bytes wins; reordering the checks can change the chosen type when one constant is a
		// prefix of another.
		if (prefixMatches(typeBytes, HiveCommands.TYPE_STRING, typeLength)) {
			dataTypeName = "string";
			caseSensitive = true;
			columnLength = Integer.MAX_VALUE;
			columnPrecision = Integer.MAX_VALUE;
			// The string SQL type is not fixed here but taken from the connection's
			// stringDescribeType.
			sqlType = Conn.stringDescribeType;
			signed = false;
			// Protocol version 1 gets the ServerOne reader; any other version falls through to the
			// hiveServer2 value class.
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneTextColumn(statement, this);
			else
				this.handler = new StringValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_INT, typeLength)) {
			dataTypeName = "int";
			sqlType = java.sql.Types.INTEGER;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneIntColumn(statement, this);
			else
				this.handler = new IntValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_BIGINT, typeLength)) {
			dataTypeName = "bigint";
			sqlType = java.sql.Types.BIGINT;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneLongColumn(statement, this);
			else
				this.handler = new LongValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_SMALLINT, typeLength)) {
			dataTypeName = "smallint";
			sqlType = java.sql.Types.SMALLINT;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneShortColumn(statement, this);
			else
				this.handler = new ShortValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_BOOLEAN, typeLength)) {
			dataTypeName = "boolean";
			sqlType = java.sql.Types.BOOLEAN;
			signed = false;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneBooleanColumn(statement, this);
			else
				this.handler = new BooleanValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_TINYINT, typeLength)) {
			dataTypeName = "tinyint";
			sqlType = java.sql.Types.TINYINT;
			// Under protocol 1, tinyint shares the smallint reader, while other versions use
			// ByteValue from hiveServer2.
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneShortColumn(statement, this);
			else
				this.handler = new ByteValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_DOUBLE, typeLength)) {
			dataTypeName = "double";
			sqlType = java.sql.Types.DOUBLE;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneDoubleColumn(statement, this);
			else
				this.handler = new DoubleValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_FLOAT, typeLength)) {
			dataTypeName = "float";
			// float is reported as REAL rather than FLOAT.
			sqlType = java.sql.Types.REAL;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneFloatColumn(statement, this);
			else
				this.handler = new FloatValue(statement, this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_TIMESTAMP, typeLength)) {
			dataTypeName = "timestamp";
			sqlType = java.sql.Types.TIMESTAMP;
			signed = false;
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneTimestampColumn(statement,this);
			else
				this.handler = new TimestampValue(statement,this);
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_BINARY, typeLength)) {
			dataTypeName = "binary";
			columnLength = Integer.MAX_VALUE;
			columnPrecision = Integer.MAX_VALUE;
			sqlType = java.sql.Types.VARBINARY;
			signed = false;
			// binary has a reader only under protocol 1; every other version raises error 7002.
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneBinaryColumn(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else if(prefixMatches(typeBytes, HiveCommands.TYPE_VARCHAR, typeLength)) {
			dataTypeName = "varchar";
			sqlType = java.sql.Types.VARCHAR;
			caseSensitive = true;
			columnLength = characterMaxLength;
			columnPrecision = characterMaxLength;
			signed = false;
			// varchar, char, decimal, date and null need protocol version exactly 2 and a
			// connection whose isHadaptServer flag is false, and all read through StringValue;
			// otherwise error 7002 is raised.
			if (2 == Conn.serverProtocolVersion && !Conn.isHadaptServer)
				this.handler = new StringValue(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else if(prefixMatches(typeBytes, HiveCommands.TYPE_CHAR, typeLength)) {
			dataTypeName = "char";
			sqlType = java.sql.Types.CHAR;
			caseSensitive = true;
			columnLength = characterMaxLength;
			columnPrecision = characterMaxLength;
			signed = false;
			if (2 == Conn.serverProtocolVersion && !Conn.isHadaptServer)
				this.handler = new StringValue(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else if(prefixMatches(typeBytes, HiveCommands.TYPE_DECIMAL, typeLength)) {
			dataTypeName = "decimal";
			sqlType = java.sql.Types.DECIMAL;
			// A characterMaxLength of -1 gives precision 38, and the precision argument becomes
			// the scale unless it is -1: with 10 and 2 the column gets precision 10 and scale 2.
			if(characterMaxLength == -1)
				columnPrecision = 38;
			else
				columnPrecision = characterMaxLength;

			if(precision != -1)
				columnScale = precision;
			if (2 == Conn.serverProtocolVersion && !Conn.isHadaptServer)
				this.handler = new StringValue(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else if(prefixMatches(typeBytes, HiveCommands.TYPE_DATE, typeLength)) {
			dataTypeName = "date";
			sqlType = java.sql.Types.DATE;
			signed = false;
			if (2 == Conn.serverProtocolVersion && !Conn.isHadaptServer)
				this.handler = new StringValue(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_NULL, typeLength)) {
			dataTypeName = "null";
			sqlType = java.sql.Types.NULL;
			signed = false;
			if (2 == Conn.serverProtocolVersion && !Conn.isHadaptServer)
				this.handler = new StringValue(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else if (prefixMatches(typeBytes, HiveCommands.TYPE_VOID, typeLength)) {
			dataTypeName = "void";
			sqlType = java.sql.Types.NULL;
			signed = false;
			// void is read as text under protocol 1 only, and is reported as Types.NULL like null.
			if (1 == Conn.serverProtocolVersion)
				this.handler = new ServerOneTextColumn(statement, this);
			else
				throw Conn.errorFactory.createException(
						7002, new String[]{"" + columnIndex});
		} else {
			// An unrecognised type raises error 7002 with the column index, so no column is left
			// without a reader.
			throw Conn.errorFactory.createException(
					7002, new String[]{"" + columnIndex});
		}

		// Runs only after a branch has set sqlType and handler, since every failing branch throws
		// first.
		this.applySqlType(sqlType);
	}

}
