/*
 * Decodes a double column value from the session's result cursor into the inherited value and
 * wasNull fields. The session is the statement's executor or the connection's protocol handler.
 * readFrom reads its resultCursor, and on any unexpected byte it casts the session to HiveResult,
 * calls resetToMark and throws error 7001.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;

import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.DoubleColumnValue;
import gartetec.jdbc.hivebase.ColumnDescriptor;

public class DoubleValue extends DoubleColumnValue implements ColumnReader {

private static String revision = "$Revision: #1 $";

  AbstractHiveStatement session;

  public DoubleValue(HiveStatement stmt, ColumnDescriptor c) {
    super(stmt.networkConnection.connection.baseConnection, 165);
    this.session = stmt.executor;
  }

  public DoubleValue(HiveImplConnection c, ColumnDescriptor column) {
    super(c.baseConnection, 165);
    this.session = c.protocolHandler;
  }

  @Override
  public int getTypeCode() {
    return typeCode;
  }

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
      // The eight-byte value is consumed and stored before the trailing zero byte is checked, so a
      // bad terminator throws after value has already been overwritten.
      super.value = decoder.readDouble();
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
        // For an empty struct, value is left unchanged; callers must consult wasNull.
        this.wasNull = true;
      }
    }
    
    byte objectTerm = decoder.readByte();
    if (0 != objectTerm) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    // With doCheck true, one more zero byte is required, so the cursor ends one byte further on
    // than when it is false.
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
