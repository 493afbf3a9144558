/*
 * Decodes a boolean column value from the session's result cursor into the inherited value and
 * wasNull fields. Either constructor fixes the session: the statement's executor or the
 * connection's protocol handler. That session supplies resultCursor, and on malformed input it is
 * cast to HiveResult so that resetToMark runs before error 7001 is thrown.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;

import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.BooleanColumnValue;
import gartetec.jdbc.hivebase.ColumnDescriptor;

public class BooleanValue extends BooleanColumnValue implements ColumnReader {

private static String revision = "$Revision: #1 $";

  AbstractHiveStatement session;

  public BooleanValue(HiveStatement stmt, ColumnDescriptor c) {
    super(stmt.networkConnection.connection.baseConnection, 167);
    this.session = stmt.executor;
  }

  public BooleanValue(HiveImplConnection c, ColumnDescriptor column) {
    super(c.baseConnection, 167);
    this.session = c.protocolHandler;
  }

  @Override
  public int getTypeCode() {
    return typeCode;
  }

  public int readFrom(int offset, boolean doCheck) throws SQLException {

    BinaryDecoder decoder = session.resultCursor;
    
    // a struct (12) holding field 1 of type bool (2), or an empty struct for null
    if (12 != decoder.readByte()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    if (1 != decoder.readShort()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    byte nullType = decoder.readByte();
    
    if (2 == nullType) {
      this.wasNull = false;
      decoder.skip(2);
      // Only a byte equal to 1 gives true; 0, 2 or any other value gives false, and the byte is
      // not otherwise validated.
      super.value = (1 == decoder.readByte());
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
        // A zero type byte marks an empty struct, so value keeps whatever the previous row left
        // and only wasNull tells the caller to ignore it.
        this.wasNull = true;
      }
    }
    
    byte objectTerm = decoder.readByte();
    if (0 != objectTerm) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    // doCheck consumes one further byte that must be zero; every successful path returns 1.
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
