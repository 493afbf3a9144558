/*
 * Owns the socket to the server, together with the buffered reader and writer built on its
 * streams, the character converter and the error factory those readers and writers use. The
 * constructor opens and configures the socket from the serverName and portNumber settings and
 * wraps any failure as SQLState 08001. byteCount is shared: the reader adds each received chunk to
 * it and the writer resets it to zero before every send.
 */
package gartetec.jdbc.hive.network;

import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;

import gartetec.hiveutil.CharConverter;
import gartetec.hiveutil.CharDecoder;
import gartetec.hiveutil.DefaultCharConverter;
import gartetec.hiveutil.SocketUtil;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hivebase.ConnectionSettings;
import gartetec.jdbc.hivebase.ExceptionFactory;
import gartetec.jdbc.hivebase.TransportFactory;

public class NetworkConnection
{
  private static String revision = "$Revision: #2 $";

  public HiveImplConnection connection;
 
  Socket socket;

  public CharConverter charConverter;
  public CharDecoder charDecoder;
  public ExceptionFactory errorFactory;
  public int blockSize;

  SocketReader input;
  SocketWriter output;
  
  public int sessionId;

  public int version = 8;
  public int byteCount;

  public NetworkConnection(
        ConnectionSettings settings, TransportFactory transportFactory, ExceptionFactory errorFactory,
        HiveImplConnection connection, int timeout) throws SQLException
  {
     try
     {
        byteCount = 0;
        this.connection = connection;

        socket = SocketUtil.createSocket(
             settings.getProperty("serverName"),
             Integer.parseInt(settings.getProperty("portNumber")), settings.getProperties());

        this.errorFactory = errorFactory;

        SocketUtil.configureSocket(
            socket, settings.getProperties(), 0, 0);

        // A timeout of -1 leaves the socket's read timeout as configured.
        if (-1 != timeout)
          socket.setSoTimeout(timeout);

        charConverter = new DefaultCharConverter();
        charDecoder = charConverter.createDecoder();

        // blockSize is the converter's worst-case bytes per char; SocketWriter.writeString
        // multiplies it by the string length to size its space.
        blockSize = charConverter.getMaxBytesPerChar();

        input = new SocketReader(this, 16384);
        output = new SocketWriter(this, 65536);
 
        // SocketWriter.writeSequence writes this value after the request's command bytes, as in
        // startSession.
        sessionId = 544367985;
     }
     catch (Exception x1)
     {
        throw errorFactory.createException(x1, "08001");
     }
  }

  public void setTimeout(int ms) throws SocketException { socket.setSoTimeout(ms); }

  /**
   * After close, the reader, writer and converter fields are null, so getInput and getOutput
   * return null; a failure closing the socket is ignored.
   */
  public void close()
  {
    try { socket.close(); } catch (Exception x) {}

    input = null;
    output = null;
    charConverter = null;
  }

  public Socket getSocket() { return socket; }
  public SocketReader getInput() { return input; }
  public SocketWriter getOutput() { return output; }

}
