/*
 * Decodes a float column value from the session's result cursor, reading it from the struct's
 * double field. The session is either the statement's executor or the connection's protocol
 * handler. It provides resultCursor, and on malformed input it is cast to HiveResult so that
 * resetToMark runs before error 7001 is thrown.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;

import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.FloatColumnValue;
import gartetec.jdbc.hivebase.ColumnDescriptor;

public class FloatValue extends FloatColumnValue implements ColumnReader {

private static String revision = "$Revision: #2 $";

  AbstractHiveStatement session;

  public FloatValue(HiveStatement stmt, ColumnDescriptor c) {
    super(stmt.networkConnection.connection.baseConnection, 166);
    this.session = stmt.executor;
  }

  public FloatValue(HiveImplConnection c, ColumnDescriptor column) {
    super(c.baseConnection, 166);
    this.session = c.protocolHandler;
  }

  @Override
  public int getTypeCode() {
    return typeCode;
  }

  /**
   * Returns 1 on success; any deviation from the expected byte layout throws before returning.
   */
  public int readFrom(int offset, boolean doCheck) throws SQLException {

    BinaryDecoder decoder = session.resultCursor;
    
    // a struct (12) holding field 6 of type double (4), or an empty struct for null
    if (12 != decoder.readByte()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    if (6 != decoder.readShort()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    byte nullType = decoder.readByte();
    
    if (4 == nullType) {
      this.wasNull = false;
      decoder.skip(2);
      // The eight-byte double is narrowed to float, so precision beyond about seven digits is
      // lost, and magnitudes above Float.MAX_VALUE, such as 1e39, become Infinity.
      super.value = (float)decoder.readDouble();
      byte terminator = decoder.readByte();
      if (0 != terminator) {
        ((HiveResult)session).resetToMark();
        throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
      }
    } else {
      if (0 != nullType) {
        ((HiveResult)session).resetToMark();
        throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
      } else {
        // Null leaves value untouched; wasNull is the only signal.
        this.wasNull = true;
      }
    }
    
    byte objectTerm = decoder.readByte();
    if (0 != objectTerm) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    // doCheck demands one more zero byte after the outer terminator.
    if (doCheck) {
      byte nextRowTerm = decoder.readByte();
      if (0 != nextRowTerm) {
        ((HiveResult)session).resetToMark();
        throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
      }
    }
    return 1;
  }
}
