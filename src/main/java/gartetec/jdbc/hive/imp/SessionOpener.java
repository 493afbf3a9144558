package gartetec.jdbc.hive.imp;

import java.sql.SQLException;

import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveMetaResultSet;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hive.hiveServer2.HiveResult;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hive.network.NetworkConnection;
import gartetec.jdbc.hivebase.ConnectionHolder;

/**
 * Opens a Thrift session; the mark and packet hooks are empty, so resetToMark does nothing here
 * before an error is thrown.
 */
public class SessionOpener extends HiveResult 
{
  public SessionOpener(NetworkConnection networkConnection, HiveStatement statement)
  {
    super(networkConnection, statement);
  }

  @Override
  protected void recordMark() {}

  @Override
  protected void beginPacket(int offset) throws SQLException {}

  @Override
  public void fetchRows(HiveMetaResultSet rows, int ord, int max, boolean allowMany) throws SQLException
  {
    // A nonzero marker means unread input remains, so the socket input becomes the listener
    // instead of draining column types here.
    if (reader.marker != 0)
    {
      setListener(reader.connection.getInput());
    }
    else
    {
      while (0 < ord--)
        readColumnTypes(0 == ord);
      
      clearBatch();
        
      reader.connection.connection.primarySessionState = null;
    } 
  }
 
  @Override
  protected void resetToMark() throws SQLException {}

  @Override
  public void commit() throws SQLException
  {
    // Request layout: struct field 1 is an i32 0, then string fields 2 and 3 carry user and
    // password, then an optional map field 4.
    HiveImplConnection connection = writer.connection.connection;
 
    writer.writeBytes(HiveCommands.openSessionRequest.length, HiveCommands.openSessionRequest);
    writer.writeSequence();
    writer.writeByte((byte)12); // struct
    writer.writeShort((short)1);
    writer.writeByte((byte)8);  // i32
    writer.writeShort((short)1);
    writer.writeInt(0);
    
    writer.writeByte((byte)11); // string
    writer.writeShort((short)2);
    
    char[] user = ((ConnectionHolder)connection).credentials.getUser();
    
    // Characters are narrowed to one byte each, so only characters below 256 survive; a null or
    // empty credential is sent as a zero-length string.
    if (user != null && user.length > 0)
    {
      writer.writeInt(user.length);
      
      for (int i = 0; i < user.length; i++)
        writer.writeByte((byte)user[i]);
    }
    else
    {
      writer.writeInt(0);
    }

    writer.writeByte((byte)11); // string
    writer.writeShort((short)3);

    char[] password = ((ConnectionHolder)connection).credentials.getPassword();
    
    if (password != null && password.length > 0)
    {
      writer.writeInt(password.length);
      
      for (int i = 0; i < password.length; i++)
        writer.writeByte((byte)password[i]);
    }
    else
    {
      writer.writeInt(0);
    }    

    // Minus one means no timeout, so the map field is left out entirely rather than sent empty.
    if (connection.queryTimeout != -1)
    {
      writer.writeByte((byte)13); // map
      writer.writeShort((short)4);
      writer.writeByte((byte)11); // key
      writer.writeByte((byte)11); // value
      writer.writeInt(1);
      
      writer.writeInt(HiveCommands.queryTimeoutKey.length);
      writer.writeBytes(HiveCommands.queryTimeoutKey.length, HiveCommands.queryTimeoutKey);
      
      byte[] timeout = null;
      try { timeout = String.valueOf(connection.queryTimeout).getBytes("ASCII"); } catch (Exception x) {}
      
      writer.writeInt(timeout.length);
      writer.writeBytes(timeout.length, timeout);
    }

    // finish

    writer.writeByte((byte)0); 
    writer.writeByte((byte)0);
    writer.flushBuffer();

    checkResponse(HiveCommands.openSessionReply);
    checkStatus((short)1);

    // Skips the i32 status field 2 of the reply before the session handle struct.
    if (8 != reader.readByte() || 2 != reader.readShort())
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }

    reader.readInt();

    // The first nine bytes hold the expected nested struct, field and string headers; byte 2 is
    // later rewritten to 1 so the cached copy is usable as field 1 in requests.
    handleBuffer[0] = handleBuffer[3] = 12; // cache struct header
    handleBuffer[1] = handleBuffer[4] = handleBuffer[7] = 0;
    handleBuffer[2] = 3;
    handleBuffer[5] = handleBuffer[8] = 1;
    handleBuffer[6] = 11;

    if (!reader.matchBytes(handleBuffer, 9))
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }

    int l = reader.readInt();
    
    // Leaves room for the 13-byte prefix, the second string header of 7 bytes and the two closing
    // STOP bytes, so the copy cannot overrun handleBuffer.
    if (l < 0 || l > handleBuffer.length - 22)
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    handleBuffer[9] = (byte)(l >> 24);
    handleBuffer[10] = (byte)(l >> 16);
    handleBuffer[11] = (byte)(l >> 8);
    handleBuffer[12] = (byte)l;
    
    reader.readBytes(handleBuffer, 13, l);
    
    int o = 13 + l;
    
    if (11 != reader.readByte() || 2 != reader.readShort())
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    handleBuffer[o++] = 11;
    handleBuffer[o++] = 0;
    handleBuffer[o++] = 2;
    
    l = reader.readInt();
    
    if (l < 0 || l > handleBuffer.length - o - 6)
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    handleBuffer[o++] = (byte)(l >> 24);
    handleBuffer[o++] = (byte)(l >> 16);
    handleBuffer[o++] = (byte)(l >> 8);
    handleBuffer[o++] = (byte)l;
    
    reader.readBytes(handleBuffer, o, l);
    
    o += l;      
    
    if (0 != reader.readByte() || 0 != reader.readByte()) // end of struct
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    handleBuffer[o++] = 0;
    handleBuffer[o++] = 0;
    
    handleBuffer[2] = 1;
    
    // keep a copy of the received handle bytes in the writer
    writer.packet = new byte[o];
    // writer.packet receives exactly o bytes, the rebuilt handle structure ready to be sent back.
    System.arraycopy(handleBuffer, 0, writer.packet, 0, o);
    
    byte fieldType = reader.readByte();

    // An optional map field 4 in the reply is skipped without being read.
    if (13 == fieldType)
    {
      if (4 != reader.readShort())
      {
        resetToMark();
        throw session.networkConnection.errorFactory.createException(7001);
      }
  
      reader.skipField(true, 13);
      
      fieldType = reader.readByte();
    }
            
    if (0 != fieldType || 0 != reader.readByte()) // end of response
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
  }

  @Override
  protected void onInfoStatus() throws SQLException
  {
    // Polls every 25 ms while the operation is running; an interrupt ends the wait quietly.
    try
    {
      HiveCommands.OperationState state = HiveCommands.OperationState.RUNNING_STATE;
      
      while (HiveCommands.OperationState.RUNNING_STATE == state)
      {
        Thread.sleep(25);
        
        state = readOperationState();
      }
    }
    catch (InterruptedException x) {}
  }

  public HiveCommands.OperationState readOperationState() throws SQLException
  {
    closePendingResults();
    
    writer.writeBytes(HiveCommands.operationStatusRequest.length, HiveCommands.operationStatusRequest);
    writer.writeSequence();
    writer.writeByte((byte)12); // struct
    writer.writeShort((short)1);
    writer.writeBytes(operationHandle.length, operationHandle);
    writer.writeByte((byte)0);
    writer.writeByte((byte)0);
    writer.flushBuffer();

    checkResponse(HiveCommands.operationStatusReply); // verify response
    checkStatus((short)1);

    if (8 != reader.readByte() || 2 != reader.readShort()) // operation state
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
   
    int state = reader.readInt();
    
    if (0 != reader.readByte() || 0 != reader.readByte()) // end of response
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    HiveCommands.OperationState[] states = HiveCommands.OperationState.values();
    
    // The wire value is used as an ordinal of OperationState, so out-of-range values are rejected
    // before indexing.
    if (state < 0 || state >= states.length)
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    return states[state];
  }

}
