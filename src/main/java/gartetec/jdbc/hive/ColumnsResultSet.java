/*
 * Serves the rows of a column-metadata request, reshaping the server's rows into the numbered
 * columns that the case labels name. initialize binds the set to its statement but sends nothing.
 * The first fetchNext issues the request through the statement's executor and uses the statement's
 * column list as the row source. getValue then reads each requested column from the current row:
 * some columns pass through unchanged, and others are derived from the row's type name and the
 * connection's type-info record for it. The derived type name is cached until the next fetchNext,
 * so all columns read between two fetches share one lookup.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;
import java.sql.Types;

import gartetec.jdbc.hive.hiveServer2.HiveResult;
import gartetec.jdbc.hivebase.ColumnValue;
import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.StatementHolder;
import gartetec.jdbc.hivebase.TypeInfoRecord;

public class ColumnsResultSet extends HiveMetaResultSet {
  private static String footprint = "$Revision: #1 $";
  /**
   * textValue and numericValue are created once and reused by every getValue call, so a value
   * returned earlier is overwritten by the next call that returns the same holder.
   */
  ColumnValue textValue;
  ColumnValue numericValue;
  HiveImplConnection hiveConnection;
  /**
   * Type record looked up for typeName; both are set together in getValue and read by the size,
   * radix and octet-length cases.
   */
  TypeInfoRecord typeInfo;
  String typeName = null;
  /**
   * True from initialize until the first fetchNext has sent the request; close also reads it to
   * tell whether anything was requested.
   */
  boolean needsInit;

  /**
   * Arguments for the server-side columns request, passed unchanged to getColumns on the first
   * fetch.
   */
  MetadataArgs requestHandle;

  ColumnsResultSet(MetadataArgs handle) {
    requestHandle = handle;
  }

  @Override
  public void initialize(StatementHolder conn) {
    super.initialize(conn);
    HiveStatement stmt = (HiveStatement) conn;
    connection = stmt.networkConnection;
    fetcher = stmt.executor;
    // A fetch size of zero or less falls back to batches of 1024 rows.
    batchSize = stmt.fetchSize > 0 ? stmt.fetchSize : 1024;
    // Marks the statement with type 2, the value that prepare gives to result-returning statements
    // such as SHOW.
    stmt.statementType = 2;
    needsInit = true;

    textValue = conn.connection.createStringValue();
    numericValue = conn.connection.createIntValue();
    hiveConnection = (HiveImplConnection) conn.connection;
    fetcherState = 4;
  }

  @Override
  public DataValue getValue(int column, int position) throws SQLException {
    super.getValue(column, position);

    // typeName is read from column 6 of the row at position the first time any column is asked for
    // after a fetch. Lower-casing makes the comparisons below case-insensitive, so "VARCHAR(10)"
    // becomes "varchar".
    if (typeName == null) {
      typeName = super.getValue(6, position).getString(-1, errorFactory)
          .toLowerCase();
      // In the metadata, varchar and char types carry a length suffix like
      // varchar(10) or char(10) - strip it off.
      if (typeName.startsWith("varchar"))
          typeName = "varchar";
      else if (typeName.startsWith("char"))
          typeName = "char";
      // The lookup is keyed by the stripped name, so varchar(10) and varchar(20) share one type
      // record.
      typeInfo = hiveConnection.metaDataHelper.findTypeInfo(typeName);
    }

    // Any exception from the cases below, including a runtime one such as a failed integer parse,
    // is rethrown as an SQLException built by errorFactory.
    try {
      switch (column) {
      // Columns with no case here, such as 22, or any number outside 1 to 23, return SQL null.
      default:
        textValue.setNull();
        return textValue;

      case 1: // TABLE_CAT
        textValue.setNull();
        return textValue;

      // These columns are passed through from the server row unchanged.
      case 2:
      case 3:
      case 4:
      case 13:
      case 17:
      case 19:
      case 20:
      case 21:
        return super.getValue(column, position);

      case 6: // TYPE_NAME
        textValue.setString(typeName);
        return textValue;

      // For sized types the size is parsed from the raw type text, which still carries its suffix.
      // For example, "varchar(10)" gives 10, and "decimal(10,2)" splits "10,2" on the comma and
      // gives the precision 10. Other types use the precision from the type record.
      case 7: // COLUMN_SIZE
        if (typeName.startsWith("varchar") || typeName.startsWith("char")
            || typeName.startsWith("decimal(")) {
          String t = super.getValue(6, position).getString(-1, errorFactory)
              .toLowerCase();
          int s = Integer.parseInt(t.substring(t.indexOf('(') + 1,
              t.indexOf(')')).split(",")[0].trim());
          numericValue.setInt(s);
        } else
          numericValue.setInt(typeInfo.precision.intValue());
        return numericValue;

      case 8: // BUFFER_LENGTH
        // A fresh int holder is made here rather than reusing numericValue; a type that matches no
        // branch below returns it as createIntValue left it.
        ColumnValue md = statement.connection
            .createIntValue();
        if ("string".equals(typeName) || "binary".equals(typeName)
            || typeName.startsWith("varchar"))
          md.setInt(Integer.MAX_VALUE);
        else if ("int".equals(typeName) || "float".equals(typeName))
          md.setInt(4);
        else if ("bigint".equals(typeName) || "double".equals(typeName))
          md.setInt(8);
        else if ("boolean".equals(typeName) || "tinyint".equals(typeName))
          md.setInt(1);
        else if ("smallint".equals(typeName))
          md.setInt(2);
        else if ("timestamp".equals(typeName))
          md.setInt(16);
        else if (typeName.startsWith("char"))
          md.setInt(255);
        return md;

      case 9: // DECIMAL_DIGITS
        // Timestamp reports 9, and string, double and float report null; any other type passes the
        // server's value through.
        if ("timestamp".equals(typeName)) {
          numericValue.setInt(9);
          return numericValue;
        } else if ("string".equals(typeName) || "double".equals(typeName)
            || "float".equals(typeName)) {
          numericValue.setNull();
          return numericValue;
        }

        return super.getValue(9, position);

      case 10: // NUM_PREC_RADIX
        if (null == typeInfo.numPrecRadix)
          numericValue.setNull();
        else
          numericValue
              .setInt(typeInfo.numPrecRadix.intValue());
        return numericValue;

      case 11: // NULLABLE
        // Every column is reported nullable, in line with the "YES" returned for IS_NULLABLE.
        numericValue.setInt(1);
        return numericValue;

      case 5: // DATA_TYPE
      case 14: // SQL_DATA_TYPE
        // Only float, varchar and boolean are remapped here; every other type keeps the server's
        // DATA_TYPE, and SQL_DATA_TYPE repeats the same value.
        if (typeName.startsWith("float")) {
          numericValue.setInt(Types.REAL);
          return numericValue;
        }
        if (typeName.startsWith("varchar")) {
          numericValue.setInt(Types.VARCHAR);
          return numericValue;
        }
        if (typeName.startsWith("boolean")) {
          numericValue.setInt(Types.BOOLEAN);
          return numericValue;
        }
        return super.getValue(5, position);

      case 12: // REMARKS
        DataValue remarks = super.getValue(12, position);
        // A missing remark becomes an empty string when isImpalaServer is set and the text "None"
        // otherwise, so this column is never SQL null.
        if (remarks.getString(12, errorFactory) == null) {
          if (hiveConnection.isImpalaServer)
            textValue.setString("");
          else
            textValue.setString("None");
          return textValue;
        }
        return remarks;

      case 15: // SQL_DATETIME_SUB
        // Only timestamp gets the sub-code 3; every other type gets null.
        if (typeName.equals("timestamp"))
          numericValue.setInt(3);
        else
          numericValue.setNull();
        return numericValue;

      case 16: // CHAR_OCTET_LENGTH
        // The test is on the record's JDBC type code, not on the name, and char-like types report
        // their record's precision as the octet length.
        if (typeInfo.dataType.shortValue() == Types.CHAR
            || typeInfo.dataType.shortValue() == Types.CLOB
            || typeInfo.dataType.shortValue() == Types.LONGVARCHAR
            || typeInfo.dataType.shortValue() == Types.VARCHAR) {
          numericValue
              .setInt(typeInfo.precision.intValue());
        } else     // Else null.
          numericValue.setNull();
        return numericValue;

      case 23: // IS_AUTOINCREMENT
        textValue.setString("NO");
        return textValue;

      case 18: // IS_NULLABLE
        textValue.setString("YES");
        return textValue;
      }
    } catch (Exception e) {
      throw errorFactory.createException(e);
    }
  }

  @Override
  public boolean fetchNext(int rowCount) throws SQLException {
    // Once finished, later fetches return false without contacting the server.
    if (finished)
      return false;

    if (needsInit) {
      // The first fetch sends the columns request; a false reply ends the set with no rows.
      if (!((HiveResult) fetcher).getColumns(requestHandle)) {
        finished = true;
        return false;
      }

      fetcher.fetchResultMetadata();
      // Rows are read from the column list the statement holds after fetchResultMetadata.
      rowSet = ((HiveStatement) statement).resultSet;

      needsInit = false;
    }

    // Invalidate the cached type.
    this.typeName = null;

    return super.fetchNext(rowCount);
  }

  @Override
  public void close() throws SQLException {
    // Closing twice, or after the server reported no rows, does nothing.
    if (finished)
      return;

    // Before the first fetch nothing was asked; after it, the unread rows are handed on as for
    // any result.
    if (needsInit)
      finished = true;
    else
      super.close();
  }
}
