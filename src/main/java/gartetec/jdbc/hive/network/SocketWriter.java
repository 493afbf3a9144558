/*
 * Buffers outgoing bytes in big-endian order and sends them over the socket's output stream. Each
 * write method flushes first when its bytes would not fit, so nothing reaches the socket until a
 * flush, an overflow or a raw write. The field writers emit a one-byte type code, a two-byte id
 * and then the value. count is the number of pending bytes in buffer and returns to zero only
 * after a successful send.
 */
package gartetec.jdbc.hive.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.sql.SQLException;

import gartetec.hiveutil.DecodeException;
import gartetec.hiveutil.StringUtil;

public class SocketWriter
{
  private static String revision = "$Revision: #2 $";

  public NetworkConnection connection;

  private OutputStream out;

  byte[] buffer;
  int count;
  int capacity;
  /**
   * SessionOpener.startSession stores the rebuilt session handle bytes here.
   */
  public byte[] packet;
  /**
   * Scratch space for strings too long for the room left in buffer; it starts at 2048 bytes and
   * grows in 1024-byte steps.
   */
  byte[] charBuffer;

  public SocketWriter(NetworkConnection networkConnection, int initialCapacity)
  {
    capacity = initialCapacity;
    buffer = new byte[initialCapacity];
    charBuffer = new byte[1024 * 2];
    connection = networkConnection;

    try { out = networkConnection.socket.getOutputStream(); } catch (Exception x) {}
  }

  public void writeByte(byte b) throws SQLException
  {
    if (capacity - count <  1)
      flushBuffer();

    buffer[count++] = b;
  }

  public void writeShort(short s) throws SQLException
  {
    if (capacity - count <  2)
      flushBuffer();

    buffer[count    ] = (byte)(s >> 8);
    buffer[count + 1] = (byte)(s);
    count += 2;
  }

  public void writeInt(int i) throws SQLException
  {
    if (capacity - count <  4)
      flushBuffer();

    buffer[count    ] = (byte)(i >> 24);
    buffer[count + 1] = (byte)(i >> 16);
    buffer[count + 2] = (byte)(i >> 8);
    buffer[count + 3] = (byte)(i);
    count += 4;
  }

  public void writeSequence() throws SQLException { writeInt(connection.sessionId); }

  public void writeBytes(int count, byte[] data) throws SQLException
  {
    // A non-empty buffer is flushed when the data does not fit. Data longer than the whole buffer
    // then goes straight to the socket through writeRaw instead of being copied.
    if (0 < this.count && capacity - this.count < count)
      flushBuffer();

    if (capacity < count)
      writeRaw(data, 0, count);
    else
    {
      System.arraycopy(data, 0, buffer, this.count, count);
      this.count += count;
    }
  }

  public void writeI32Field(short id, int value) throws SQLException
  {
    if (capacity - count <  7)
      flushBuffer();

    buffer[count    ] = 8; // i32
    buffer[count + 1] = (byte)(id >> 8);
    buffer[count + 2] = (byte)id;
    buffer[count + 3] = (byte)(value >> 24);
    buffer[count + 4] = (byte)(value >> 16);
    buffer[count + 5] = (byte)(value >> 8);
    buffer[count + 6] = (byte)value;

    count += 7;
  }

  public void writeI64Field(short id, long value) throws SQLException
  {
    // Eleven bytes are needed: type 10, two id bytes and eight value bytes, most significant
    // first.
    if (capacity - count <  11)
      flushBuffer();

    buffer[count    ] = 10; // i64
    buffer[count + 1] = (byte)(id >> 8);
    buffer[count + 2] = (byte)id;
    buffer[count + 3] = (byte)(value >> 56);
    buffer[count + 4] = (byte)(value >> 48);
    buffer[count + 5] = (byte)(value >> 40);
    buffer[count + 6] = (byte)(value >> 32);
    buffer[count + 7] = (byte)(value >> 24);
    buffer[count + 8] = (byte)(value >> 16);
    buffer[count + 9] = (byte)(value >> 8);
    buffer[count + 10] = (byte)value;

    count += 11;
  }

  public void writeString(short id, String value) throws SQLException
  {
    // chunk is the worst-case encoded size plus the 4-byte length, e.g. 10 chars with blockSize 3
    // gives 34. The 7-byte check below guarantees that the 3-byte header and the length fit
    // together.
    int chunk = value.length() * connection.blockSize + 4;

    if (capacity - count <  7)
      flushBuffer();

    try // record data
    {
      buffer[count    ] = 11; // string
      buffer[count + 1] = (byte)(id >> 8);
      buffer[count + 2] = (byte)id;

      count += 3;

      // When the worst case does not fit, the string is encoded into charBuffer and copied out in
      // pieces, flushing each time the buffer fills; otherwise it is encoded in place after the
      // length slot. For chunk 2500 the new charBuffer size is 3524 & 0x7ffffc00 = 3072.
      if (capacity - count < chunk)
      {
        if (charBuffer.length < chunk)
          charBuffer = new byte[(chunk + 1024) & 0x7ffffc00]; // 1k steps

        int vl = connection.charConverter.encode(
             StringUtil.getChars(value), StringUtil.getOffset(value), value.length(), charBuffer, 0);

        buffer[count    ] = (byte)(vl >> 24);
        buffer[count + 1] = (byte)(vl >> 16);
        buffer[count + 2] = (byte)(vl >> 8);
        buffer[count + 3] = (byte)vl;

        count += 4;

        int charBufferIndex = 0;

        while (true)
        {
          int fill = capacity - count > vl ? vl : capacity - count;

          System.arraycopy(charBuffer, charBufferIndex, buffer, count, fill);

          vl -= fill;
          charBufferIndex += fill;
          count += fill;

          // An empty encoding copies nothing and leaves on the first pass without a flush.
          if (0 == vl)
          {
            break;
          }

          flushBuffer();
        }
      }
      else
      {
        int vl = connection.charConverter.encode(StringUtil.getChars(value), StringUtil.getOffset(value), value.length(),
                 buffer, count + 4);

        buffer[count    ] = (byte)(vl >> 24);
        buffer[count + 1] = (byte)(vl >> 16);
        buffer[count + 2] = (byte)(vl >> 8);
        buffer[count + 3] = (byte)vl;

        count += 4 + vl;
      }
    }
    catch (DecodeException x)
    {
      throw connection.errorFactory.createException(x);
    }
  }

  /**
   * Resets byteCount before sending, so the reader counts only bytes received after this send;
   * count stays unchanged if the write throws. A timeout maps to error 1018 with message 1033, and
   * other I/O failures map to SQLState 08S01.
   */
  public void flushBuffer() throws SQLException
  {
    if (0 == this.count)
      return;

    try
    {
      connection.byteCount = 0;
      
      out.write(buffer, 0, count);
      out.flush();
    }
    catch (InterruptedIOException e)
    {
      String message = DecodeException.formatMessage(1033, (String) null);
      
      throw connection.errorFactory.createException(1018, message);
    }
    catch (IOException x)
    {
      throw connection.errorFactory.createException(x, "08S01");
    }

    count = 0;
  }

  /**
   * Flushes pending bytes first so byte order is kept, then writes the given range straight to the
   * stream; a zero count sends nothing beyond that flush.
   */
  public void writeRaw(byte[] data, int start, int count) throws SQLException
  {
    if (0 != this.count)
      flushBuffer();

    if (count == 0)
      return;

    try
    {
      connection.byteCount = 0;
      
      out.write(data, start, count);
      out.flush();
    }
    catch (InterruptedIOException e)
    {
      String message = DecodeException.formatMessage(1033, (String) null);

      throw connection.errorFactory.createException(1018, message);
    }
    catch (IOException x)
    {
      throw connection.errorFactory.createException(1018, "08S01");
    }

    this.count = 0;
  }

}
