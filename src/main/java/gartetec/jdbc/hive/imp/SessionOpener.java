/*
 * Opens a server session and polls operation status, using the writer and cursor inherited from
 * HiveResult. startSession sends the credentials and an optional timeout setting. It then rebuilds
 * the returned handle into a byte array kept in transport.packet. readOperationState sends
 * operationHandle and maps the returned number onto HiveCommands.OperationState, and onInfoStatus
 * repeats that query until the state leaves the active values. The mark hooks are overridden as
 * empty, so a failed check in this class throws its 7001 error without rewinding the cursor.
 */
package gartetec.jdbc.hive.imp;

import java.sql.SQLException;

import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveMetaResultSet;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hive.hiveServer2.HiveResult;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hive.network.NetworkConnection;

public class SessionOpener extends HiveResult 
{
  public SessionOpener(NetworkConnection networkConnection, HiveStatement statement)
  {
    super(networkConnection, statement);
  }

  @Override
  protected void markPosition() {}

  @Override
  protected void beginPacket(int offset) throws SQLException {}

  @Override
  public void discardRows(HiveMetaResultSet rows, int ord, int max, boolean allowMany) throws SQLException
  {
    // A nonzero marker only rebinds the cursor to the connection's reader. Otherwise ord
    // column-type entries are consumed, passing true only for the last one, and then the operation
    // is closed and the connection's open result set is cleared.
    if (resultCursor.marker != 0)
    {
      setInput(resultCursor.connection.getInput());
    }
    else
    {
      while (0 < ord--)
        readColumnTypes(0 == ord);
      
      closeOperation();
        
      resultCursor.connection.connection.openResultSet = null;
    } 
  }
 
  @Override
  protected void resetToMark() throws SQLException {}

  @Override
  public void startSession() throws SQLException
  {
    HiveImplConnection connection = transport.connection.connection;
 
    transport.writeBytes(HiveCommands.openSessionRequest.length, HiveCommands.openSessionRequest);
    transport.writeSequence();
    transport.writeByte((byte)12); // struct
    transport.writeShort((short)1);
    transport.writeByte((byte)8);  // i32
    transport.writeShort((short)1);
    transport.writeInt(0);
    
    transport.writeByte((byte)11); // string
    transport.writeShort((short)2);
    
    // The length sent is the char count and each char is cast to a single byte; a null or empty
    // value is sent as a zero-length string.
    char[] user = connection.properties.getUserChars();
    
    if (user != null && user.length > 0)
    {
      transport.writeInt(user.length);
      
      for (int i = 0; i < user.length; i++)
        transport.writeByte((byte)user[i]);
    }
    else
    {
      transport.writeInt(0);
    }

    transport.writeByte((byte)11); // string
    transport.writeShort((short)3);

    char[] password = connection.properties.getPasswordChars();
    
    if (password != null && password.length > 0)
    {
      transport.writeInt(password.length);
      
      for (int i = 0; i < password.length; i++)
        transport.writeByte((byte)password[i]);
    }
    else
    {
      transport.writeInt(0);
    }    

    // A value of -1 leaves out field 4. Any other value is sent as a one-entry string map whose
    // key is queryTimeoutKey and whose value is the number in decimal ASCII, e.g. 30 becomes the
    // two bytes '3' and '0'.
    if (connection.defaultOrderByLimit != -1)
    {
      transport.writeByte((byte)13); // map
      transport.writeShort((short)4);
      transport.writeByte((byte)11); // key
      transport.writeByte((byte)11); // value
      transport.writeInt(1);
      
      transport.writeInt(HiveCommands.queryTimeoutKey.length);
      transport.writeBytes(HiveCommands.queryTimeoutKey.length, HiveCommands.queryTimeoutKey);
      
      byte[] timeout = null;
      try { timeout = String.valueOf(connection.defaultOrderByLimit).getBytes("ASCII"); } catch (Exception x) {}
      
      transport.writeInt(timeout.length);
      transport.writeBytes(timeout.length, timeout);
    }

    // finish

    transport.writeByte((byte)0); 
    transport.writeByte((byte)0);
    transport.flushBuffer();

    checkResponse(HiveCommands.openSessionReply);
    checkStatus((short)1);

    // The reply must first carry an i32 field with id 2; its value is read and discarded.
    if (8 != resultCursor.readByte() || 2 != resultCursor.readShort())
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }

    resultCursor.readInt();

    // buffer now holds the expected headers 12,0,3 then 12,0,1 then 11,0,1, which matchBytes
    // compares against the next nine received bytes. They describe a struct field with id 3
    // wrapping a struct field with id 1 wrapping a string field with id 1.
    buffer[0] = buffer[3] = 12; // cache struct header
    buffer[1] = buffer[4] = buffer[7] = 0;
    buffer[2] = 3;
    buffer[5] = buffer[8] = 1;
    buffer[6] = 11;

    if (!resultCursor.matchBytes(buffer, 9))
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }

    int l = resultCursor.readInt();
    
    // Leaves room for the 13-byte prefix, the second string header of 7 bytes and the two closing
    // STOP bytes, so the copy cannot overrun buffer.
    if (l < 0 || l > buffer.length - 22)
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    buffer[9] = (byte)(l >> 24);
    buffer[10] = (byte)(l >> 16);
    buffer[11] = (byte)(l >> 8);
    buffer[12] = (byte)l;
    
    resultCursor.readBytes(buffer, 13, l);
    
    int o = 13 + l;
    
    if (11 != resultCursor.readByte() || 2 != resultCursor.readShort())
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    buffer[o++] = 11;
    buffer[o++] = 0;
    buffer[o++] = 2;
    
    l = resultCursor.readInt();
    
    // Four length bytes plus the two STOP bytes written after the string must still fit, hence the
    // 6. With a 100-byte buffer and o at 30, l may be at most 64.
    if (l < 0 || l > buffer.length - o - 6)
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    buffer[o++] = (byte)(l >> 24);
    buffer[o++] = (byte)(l >> 16);
    buffer[o++] = (byte)(l >> 8);
    buffer[o++] = (byte)l;
    
    resultCursor.readBytes(buffer, o, l);
    
    o += l;      
    
    if (0 != resultCursor.readByte() || 0 != resultCursor.readByte()) // end of struct
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    buffer[o++] = 0;
    buffer[o++] = 0;
    
    // Changes the outermost field id in the copy from 3 to 1, so the stored handle starts 12,0,1
    // while the nested content stays as received.
    buffer[2] = 1;
    
    // keep a copy of the received handle bytes in the writer
    transport.packet = new byte[o];
    // transport.packet receives exactly o bytes, the rebuilt handle structure ready to be sent back.
    System.arraycopy(buffer, 0, transport.packet, 0, o);
    
    // An optional map field with id 4 may follow and is skipped whole. After it, a STOP for the
    // result struct and another for the reply must be present.
    byte fieldType = resultCursor.readByte();

    if (13 == fieldType)
    {
      if (4 != resultCursor.readShort())
      {
        resetToMark();
        throw session.networkConnection.errorFactory.createException(7001);
      }
  
      resultCursor.skipValue(true, 13);
      
      fieldType = resultCursor.readByte();
    }
            
    if (0 != fieldType || 0 != resultCursor.readByte()) // end of response
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
  }

  @Override
  protected void onInfoStatus() throws SQLException
  {
    // Polls every 25 ms while the operation is initialized, pending or running; an interrupt keeps
    // the thread's flag and fails the wait.
    try
    {
      // Starting in RUNNING_STATE makes the loop sleep and query at least once; any state other
      // than running, initialized or pending ends the wait.
      HiveCommands.OperationState state = HiveCommands.OperationState.RUNNING_STATE;
      
      while (HiveCommands.OperationState.RUNNING_STATE == state || HiveCommands.OperationState.INITIALIZED_STATE == state
          || HiveCommands.OperationState.PENDING_STATE == state)
      {
        Thread.sleep(25);
        
        state = readOperationState();
      }
    }
    catch (InterruptedException x)
    {
      Thread.currentThread().interrupt();
      throw session.networkConnection.errorFactory.createException(x, "HY008");
    }
  }

  public HiveCommands.OperationState readOperationState() throws SQLException
  {
    // Closes pending results first, then sends the operation handle as struct field 1 and expects
    // back an i32 field with id 2 holding the state.
    closePendingResults();
    
    transport.writeBytes(HiveCommands.operationStatusRequest.length, HiveCommands.operationStatusRequest);
    transport.writeSequence();
    transport.writeByte((byte)12); // struct
    transport.writeShort((short)1);
    transport.writeBytes(operationHandle.length, operationHandle);
    transport.writeByte((byte)0);
    transport.writeByte((byte)0);
    transport.flushBuffer();

    checkResponse(HiveCommands.operationStatusReply); // verify response
    checkStatus((short)1);

    if (8 != resultCursor.readByte() || 2 != resultCursor.readShort()) // operation state
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
   
    int state = resultCursor.readInt();
    
    if (0 != resultCursor.readByte() || 0 != resultCursor.readByte()) // end of response
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    // The state number is used as an ordinal into OperationState.values(), so the enum's
    // declaration order decides the mapping, e.g. 0 maps to the first constant; a number outside 0
    // to length-1 fails with 7001.
    HiveCommands.OperationState[] states = HiveCommands.OperationState.values();
    
    if (state < 0 || state >= states.length)
    {
      resetToMark();
      throw session.networkConnection.errorFactory.createException(7001);
    }
    
    return states[state];
  }

}
