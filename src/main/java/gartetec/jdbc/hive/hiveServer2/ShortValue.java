/*
 * Decodes a two-byte integer column value from the session's result cursor into the inherited
 * value and wasNull fields. The session is either the statement's executor or the connection's
 * protocol handler. readFrom reads its resultCursor, and every unexpected byte casts the session
 * to HiveResult, calls resetToMark and throws error 7001.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;

import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ShortColumnValue;
import gartetec.jdbc.hivebase.ColumnDescriptor;

public class ShortValue extends ShortColumnValue implements ColumnReader {

private static String revision = "$Revision: #1 $";

  AbstractHiveStatement session;

  public ShortValue(HiveStatement stmt, ColumnDescriptor c) {
    super(stmt.networkConnection.connection.baseConnection, 163);
    this.session = stmt.executor;
  }

  public ShortValue(HiveImplConnection c, ColumnDescriptor column) {
    super(c.baseConnection, 163);
    this.session = c.protocolHandler;
  }

  @Override
  public int getTypeCode() {
    return typeCode;
  }

  public int readFrom(int offset, boolean doCheck) throws SQLException {

    BinaryDecoder decoder = session.resultCursor;
    
    // a struct (12) holding field 3 of type i16 (6), or an empty struct for null
    if (12 != decoder.readByte()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    // The field number is read as a two-byte short before the type byte; any number other than 3
    // is rejected with 7001, even if the value that follows would be readable.
    if (3 != decoder.readShort()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    byte nullType = decoder.readByte();
    
    if (6 == nullType) {
      this.wasNull = false;
      decoder.skip(2);
      // readShort here reads the two-byte value itself, after skip(2) has passed over the two
      // bytes that follow the type byte.
      super.value = decoder.readShort();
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
        this.wasNull = true;
      }
    }
    
    byte objectTerm = decoder.readByte();
    if (0 != objectTerm) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    // doCheck consumes and checks one additional zero byte; success always returns 1.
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
