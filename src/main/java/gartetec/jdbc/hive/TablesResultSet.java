/*
 * Serves the rows of a table-metadata request: it sends the request on the first fetchNext and
 * reads rows from the statement's column list after that. getValue passes the schema and table
 * name through, maps two server table types onto other type names, and turns empty remarks into
 * SQL null. It reports null for the catalog and for any other column.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;

import gartetec.jdbc.hive.hiveServer2.HiveResult;
import gartetec.jdbc.hivebase.ColumnValue;
import gartetec.jdbc.hivebase.DataValue;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.StatementHolder;

public class TablesResultSet extends HiveMetaResultSet {
  private static String footprint = "$Revision: #1 $";
  /**
   * A single string holder reused by every getValue call, so a returned value is overwritten by
   * the next call that returns it.
   */
  ColumnValue textValue;
  boolean needsInit;

  MetadataArgs requestHandle;

  TablesResultSet(MetadataArgs handle) {
    requestHandle = handle;
  }

  @Override
  public void initialize(StatementHolder conn) {
    super.initialize(conn);

    HiveStatement stmt = (HiveStatement) conn;
    connection = stmt.networkConnection;
    fetcher = stmt.executor;
    // A fetch size of zero or less gives batches of 1024 rows, and needsInit holds the request
    // back until the first fetch.
    batchSize = stmt.fetchSize > 0 ? stmt.fetchSize : 1024;
    stmt.statementType = 2;
    needsInit = true;

    textValue = conn.connection.createStringValue();
    fetcherState = 4;
  }

  @Override
  public DataValue getValue(int column, int position) throws SQLException {
    DataValue v;

    switch (column) {
    default:
      textValue.setNull();
      return textValue;

    case 1: // TABLE_CAT
      textValue.setNull();
      return textValue;

    case 2: // TABLE_SCHEM
    case 3: // TABLE_NAME
      return super.getValue(column, position);

    case 4: // TABLE_TYPE
      v = super.getValue(column, position);
      String val = v.getString(-1, errorFactory);
      // INDEX_TABLE is reported as SYSTEM TABLE and VIRTUAL_VIEW as VIEW; other types pass through
      // unchanged.
      if (val.equals("INDEX_TABLE")) {
        textValue.setString("SYSTEM TABLE");
        return textValue;
      } else if (val.equals("VIRTUAL_VIEW")) {
        textValue.setString("VIEW");
        return textValue;
      }
      return v;

    case 5: // REMARKS
      v = super.getValue(column, position);
      val = v.getString(-1, errorFactory);
      // Null and empty remarks both come back as SQL null.
      if (val == null || val.length() == 0) {
        textValue.setNull();
        return textValue;
      }

      return v;
    }
  }

  @Override
  public boolean fetchNext(int rowCount) throws SQLException {
    if (finished)
      return false;

    if (needsInit) {
      // A false reply from getTables ends the set with no rows, and later fetches then return
      // false at once.
      if (!((HiveResult) fetcher).getTables(requestHandle)) {
        finished = true;
        return false;
      }

      fetcher.fetchResultMetadata();

      rowSet = ((HiveStatement) statement).resultSet;

      needsInit = false;
    }

    return super.fetchNext(rowCount);
  }

  @Override
  public void close() throws SQLException {
    // Once finished, close does nothing; before the first fetch it only marks the set finished.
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
