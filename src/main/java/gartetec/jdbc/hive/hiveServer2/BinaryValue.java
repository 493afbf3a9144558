/*
 * Decodes one string-typed column value from the shared result cursor into a fixed byte buffer,
 * and turns it into a String on demand. readFrom must run for each row before getString, because
 * it sets wasNull and dataLength and fills buffer. getString then decodes buffer[0..dataLength)
 * with the converter held in dataStream. Every malformed byte makes readFrom call resetToMark on
 * the result and throw error 7001.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ExceptionFactory;

public class BinaryValue extends BaseColumnReader implements ColumnReader {

private static String revision = "$Revision: #1 $";

  public BinaryValue(HiveStatement stmt, ColumnDescriptor c, int columnSize) {
    super(stmt, 160, columnSize);
    // getString decodes through this converter, so this reader uses the network connection's
    // character conversion rather than one of its own.
    this.dataStream = stmt.networkConnection.charConverter;
  }

  @Override
  public int getTypeCode() { return typeCode; }

  @Override
  public int readFrom(int offset, boolean doCheck) throws SQLException {

    // The cursor comes from the object in valueReader, and each error path casts that same object
    // to HiveResult, so valueReader must be a HiveResult.
    BinaryDecoder decoder = ((HiveResult)valueReader).resultCursor;
    
    // a struct (12) holding field 7 of type string (11), or an empty struct for null
    if (12 != decoder.readByte()) {
      ((HiveResult)valueReader).resetToMark();
      throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
    }
    if (7 != decoder.readShort()) {
      ((HiveResult)valueReader).resetToMark();
      throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
    }
    byte nullType = decoder.readByte();
    
    if (11 == nullType) {
      this.wasNull = false;
      decoder.skip(2);
      this.dataLength = decoder.readInt();
      // A length outside 0..buffer.length is rejected before any bytes are copied; for example, a
      // length of 40 against a 32-byte buffer throws 7001 instead of overrunning the array.
      if (this.dataLength < 0 || this.dataLength > this.buffer.length) {
        ((HiveResult)valueReader).resetToMark();
        throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
      }
      decoder.readBytes(this.buffer, 0, this.dataLength);
      byte terminator = decoder.readByte();
      if (0 != terminator) {
        ((HiveResult)valueReader).resetToMark();
        throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
      }
    } else {
      if (0 != nullType) {
        ((HiveResult)valueReader).resetToMark();
        throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
      } else {
        this.wasNull = true;
      }
    }
    
    byte objectTerm = decoder.readByte();
    if (0 != objectTerm) {
      ((HiveResult)valueReader).resetToMark();
      throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
    }
    // With doCheck set, one more byte is consumed and must be zero; otherwise the cursor stops
    // right after the outer terminator.
    if (doCheck) {
      byte nextRowTerm = decoder.readByte();
      if (0 != nextRowTerm) {
        ((HiveResult)valueReader).resetToMark();
        throw ((HiveResult)valueReader).session.connection.errorFactory.createException(7001);
      }
    }
    return 1;
  }
  
  @Override
  public String getString(int columnIndex, ExceptionFactory factory) throws SQLException {
    if (this.wasNull) return null;

    try {
      return this.dataStream.decode(this.buffer, 0, this.dataLength);
    } catch (DecodeException de) {
      throw factory.createException(de);
    }
  }
}
