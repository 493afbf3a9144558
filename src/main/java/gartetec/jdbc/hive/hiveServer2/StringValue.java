/*
 * Decodes a string column value by streaming its bytes through a charset converter into a reusable
 * CharAccumulator held as the inherited value. readFrom checks the surrounding struct bytes and
 * reads the length. It then reads the stream from session.getAsciiStream in chunks of up to 512
 * bytes and converts each chunk to chars. getDate reads the accumulated text back through the
 * inherited getString. Malformed layout casts the session to HiveResult, calls resetToMark and
 * throws error 7001.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;

import gartetec.hiveutil.StringDecoder;
import gartetec.hiveutil.CharsetConverter;
import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.CharStreamColumnValue;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.CharAccumulator;
import gartetec.jdbc.hivebase.ExceptionFactory;

public class StringValue extends CharStreamColumnValue implements ColumnReader {

private static String revision = "$Revision: #3 $";

  StringDecoder decoder;
  CharsetConverter codec;
  AbstractHiveStatement session;
  char[] charBuffer = null;
  private int bufferSize = 2048;
  /**
   * Both chunk buffers hold 512 elements, so each chunk of at most 512 bytes fits its converted
   * chars as long as the codec never yields more chars than bytes.
   */
  byte[] byteBuffer;
  char[] decodeBuffer;

  public StringValue(HiveStatement stmt, ColumnDescriptor c) {
    super(stmt.networkConnection.connection.baseConnection, 160);
    decoder = stmt.networkConnection.charConverter;
    codec = stmt.networkConnection.charDecoder;
    this.session = stmt.executor;
    this.byteBuffer = new byte[512];
    this.decodeBuffer = new char[512];    
  }

  public StringValue(HiveImplConnection c, ColumnDescriptor column) {
    super(c.baseConnection, 160);
    this.session = c.protocolHandler;
    this.codec = c.networkChannel.charDecoder;
    this.byteBuffer = new byte[512];
    this.decodeBuffer = new char[512];    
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
      try {
        // value is reused across rows, cleared if it exists and created with bufferSize otherwise,
        // so the previous row's text is discarded rather than appended to.
        this.resetStream();
        if (super.value == null) {
          super.value = new CharAccumulator(this.bufferSize, this.connection.errorFactory);
        } else {
          super.value.clear();
        }
        streamed = true;
        // read the string bytes from the stream and convert them to chars in chunks
        InputStream in = session.getAsciiStream(valueLength);
        int rd, totalBytesRead = 0;
        // The codec is reset before the first chunk so that state from an earlier value cannot
        // leak in; the last call, with no input and the end flag set, closes the conversion.
        codec.reset();
        while (-1 != (rd = in.read(this.byteBuffer, 0, 512))) {
          int cb = codec.convert(this.byteBuffer, 0, rd, this.decodeBuffer, 0, 512, false);
          totalBytesRead += cb;
          super.value.append(this.decodeBuffer, 0, cb);
        }
        codec.convert(this.byteBuffer, 0, 0, this.decodeBuffer, 0, 512, true);
        
      } catch (Exception e) {
        // Any exception from the stream or the codec, an SQLException included, is wrapped by the
        // connection's error factory, and resetToMark is not called on this path.
        throw this.connection.errorFactory.createException(e);
      }
      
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
  public Date getDate(int columnIndex, ExceptionFactory factory) throws SQLException {
    if (this.wasNull) return null;
    try {
      // Only the first ten characters after trimming are parsed, so text of the form yyyy-mm-dd
      // followed by a time yields the date alone.
      String dval = this.getString(-1, factory);
      return Date.valueOf(dval.trim().substring(0, 10));
    } catch (Exception e) {
      // SQLExceptions pass through unchanged; anything else, such as text shorter than ten
      // characters or not in date form, becomes error 6024.
      if (e instanceof SQLException) {
        throw (SQLException)e;
      } else {
        throw (factory.createException(6024));
      }
    }
  }
}
