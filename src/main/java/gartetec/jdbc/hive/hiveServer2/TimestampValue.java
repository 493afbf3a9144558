/*
 * Decodes a timestamp column value sent as text in the struct's string field into a fixed byte
 * buffer, and converts it on demand. readFrom copies the bytes and sets dataLength and wasNull.
 * getString pads the text to a fixed 29-character form, and getTimestamp(int, ...) parses that
 * string through HiveTimestamp. getTimestamp(Calendar, ...) instead reads digits straight from the
 * buffer by fixed position. Malformed layout casts the session to HiveResult, calls resetToMark
 * and throws error 7001.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.BytesColumnValue;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ExceptionFactory;
import gartetec.jdbc.hivebase.HiveTimestamp;

public class TimestampValue extends BytesColumnValue implements ColumnReader {

private static String revision = "$Revision: #4 $";

  AbstractHiveStatement session;
  char[] charBuffer;

  public TimestampValue(HiveStatement stmt, ColumnDescriptor c) {
    super(stmt.networkConnection.connection.baseConnection, 168, 30);
    this.session = stmt.executor;
  }

  public TimestampValue(HiveImplConnection c, ColumnDescriptor column) {
    super(c.baseConnection, 168, 30);
    this.session = c.protocolHandler;
  }

  @Override
  public int getTypeCode() {
    return typeCode;
  }

  public int readFrom(int offset, boolean doCheck) throws SQLException {

    BinaryDecoder decoder = session.resultCursor;
    
    // a struct (12) holding field 7 of type string (11), or an empty struct for null
    if (12 != decoder.readByte()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    if (7 != decoder.readShort()) {
      ((HiveResult)session).resetToMark();
      throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
    }
    byte nullType = decoder.readByte();
    
    if (11 == nullType) {
      this.wasNull = false;
      decoder.skip(2);
      int valueLength = decoder.readInt();
      // Lengths outside 0..buffer.length are rejected before copying; dataLength is set only after
      // the terminator check passes, so a failed read keeps the previous length.
      if (valueLength < 0 || valueLength > super.buffer.length) {
        ((HiveResult)session).resetToMark();
        throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
      }
      decoder.readBytes(super.buffer, 0, valueLength);
      byte terminator = decoder.readByte();
      if (0 != terminator) {
        ((HiveResult)session).resetToMark();
        throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
      }
      this.dataLength = valueLength;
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
    if (doCheck) {
      byte nextRowTerm = decoder.readByte();
      if (0 != nextRowTerm) {
        ((HiveResult)session).resetToMark();
        throw ((HiveResult)session).session.connection.errorFactory.createException(7001);
      }
    }
    return 1;
  }
  
  @Override
  public String getString(int columnIndex, ExceptionFactory factory) throws SQLException {
    if (this.wasNull) return null;
    if (this.charBuffer == null) {
      this.charBuffer = new char[29];
    }
    // pads the fraction with zeros to nine digits
    int len = Math.min(this.dataLength, 29);
    // Copies up to 29 bytes and fills the rest with '0', then forces index 19 to '.'. A 19-byte
    // value becomes its seconds followed by .000000000, and a 21-byte value ending in .1 becomes
    // .100000000.
    for (int i = 0; i < len; i++) {
      this.charBuffer[i] = (char)super.buffer[i];
    }
    for (int i = len; i < 29; i++) {
      this.charBuffer[i] = '0';
    }
    charBuffer[19] = '.';
    return new String(this.charBuffer, 0, 29);
  }
  
  @Override
  public HiveTimestamp getTimestamp(int precision, ExceptionFactory factory) throws SQLException {
    if (this.wasNull) return null;
    String sval = this.getString(30, factory);
    // getString ignores its index argument. A precision of exactly -9999 uses
    // HiveTimestamp.valueOf on the trimmed text; any other precision goes through
    // HiveTimestamp.parse with the connection.
    if (precision != -9999) {
      return HiveTimestamp.parse(sval, this.connection);
    }
    return HiveTimestamp.valueOf(sval.trim());
  }

  @Override
  public Timestamp getTimestamp(Calendar cal, ExceptionFactory factory) throws SQLException {
    if (this.wasNull) return null;
    
    // parses yyyy-MM-dd HH:mm:ss[.fraction]
    int pos = 0;

    int year, mon, day, hr, min, sec, nanos = 0;
    int len = this.dataLength;
    
    // Digits are taken at fixed offsets (year 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15,
    // second 17-18), and the separators are not checked, so at least 19 well-formed bytes are
    // assumed.
    year = (this.buffer[pos] - '0')*1000 + (this.buffer[pos+1] - '0')*100 + (this.buffer[pos+2] - '0')*10 + (this.buffer[pos+3] - '0'); 
    mon = (this.buffer[pos+5] - '0')*10 + (this.buffer[pos+6] - '0');
    day = (this.buffer[pos+8] - '0')*10 + (this.buffer[pos+9] - '0');
    hr = (this.buffer[pos+11] - '0')*10 + (this.buffer[pos+12] - '0');
    min = (this.buffer[pos+14] - '0')*10 + (this.buffer[pos+15] - '0');
    sec = (this.buffer[pos+17] - '0')*10 + (this.buffer[pos+18] - '0');
    pos+= 19;
    // When more than 19 bytes exist, byte 19 is skipped as the separator and the rest are scaled
    // to nanoseconds; for example, fraction 123 gives 123, then six multiplications by 10 give
    // 123000000.
    if (pos < len) {
      ++pos;
      int nfrac = len - pos;
      for (int i = 1; i <= nfrac; i++) 
        nanos = nanos*10 + (this.buffer[pos++] - '0');
      for (int i = 9; i > nfrac; i--) nanos *=10;
    }

    // clear() makes the millisecond part zero, so the time comes only from the set fields and the
    // calendar's time zone; the month is reduced by one because Calendar months start at zero.
    cal.clear();
    cal.set(year, mon-1, day, hr, min, sec);
    java.sql.Timestamp ts = new java.sql.Timestamp(cal.getTimeInMillis());
    ts.setNanos(nanos);
    return ts;
  }
}
