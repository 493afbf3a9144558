/*
 * Refills the BinaryDecoder buffer from the socket's input stream and turns stream failures into
 * SQL exceptions through the connection's error factory. Each chunk read is added to the
 * connection's byteCount.
 */
package gartetec.jdbc.hive.network;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.BinaryDecoder;

public class SocketReader extends BinaryDecoder
{
  private static String revision = "$Revision: #2 $";

  boolean timedOut;

  protected SocketReader(NetworkConnection networkConnection, int initialCapacity)
  {
    marker = 0;
    // The buffer is never smaller than 4096 bytes; NetworkConnection asks for 16384.
    buffer = new byte[4096 > initialCapacity ? 4096 : initialCapacity];
    connection = networkConnection;

    try { input = networkConnection.socket.getInputStream(); } catch (Exception x) {}
  }

  @Override
  public void fill(int amount) throws SQLException
  {
    // Unread bytes are moved to the front and counted toward amount. E.g. with position 90, limit
    // 100 and amount 30, ten bytes move to index 0 and at least 20 more are read. A single read
    // may take more than asked, up to the free space.
    int remains = limit - position;

    if (remains > 0) // move remaining bytes to start of buffer
    {
      System.arraycopy(buffer, position, buffer, 0, remains);

      limit = remains;
      position = 0;

      amount -= remains;
    }
    else
    {
      limit = 0;
      position = 0;
    }

    while (amount > 0)
    {
      try
      {
        int size = input.read(buffer, limit, buffer.length - limit);

        if (-1 == size)
        {
          // When the stream ends, lenient mode is switched off in favour of strict mode before the
          // 1001 error is thrown.
          if (lenientMode)
          {
            strictMode = true;
            lenientMode = false;
          }

          throw connection.errorFactory.createException(new DecodeException(1001, true));
        }
        else
        {
          amount -= size;
          limit += size;
          
          connection.byteCount += size;
        }
      }
      catch (InterruptedIOException e)
      {
        int socketTimeout = -1;

        try { socketTimeout = connection.socket.getSoTimeout(); } catch (Exception x) {}

        // A timeout equal to the configured socketTimeout raises 1069. Any other timeout value,
        // for instance one set through setTimeout, marks timedOut and raises 1029.
        if (socketTimeout == connection.connection.options.socketTimeout)
          throw connection.errorFactory.createException(new DecodeException(1069));

        timedOut = true;

        throw connection.errorFactory.createException(new DecodeException(1029));
      }
      catch (IOException x)
      {
        if (lenientMode)
        {
          strictMode = true;
          lenientMode = false;
        }

        String message = x.getMessage();

        if (message != null
         && (message.indexOf("recv failed") != -1
          || message.indexOf("Connection reset") != -1))
        {
          throw connection.errorFactory.createException(new DecodeException(1032, message, true));
        }

        throw connection.errorFactory.createException(new DecodeException(1001, true));
      }
    }
  }
}
