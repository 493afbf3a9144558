/*
 * Decodes one nullable single-byte column value from the statement's result cursor and keeps the
 * result in the inherited byteValue and wasNull fields. Both constructors pass the same type code
 * to the base class. They differ only in where they take the protocol object whose resultCursor
 * supplies the bytes. Every layout mismatch rewinds through HiveResult.resetToMark and throws the
 * 7001 error.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.sql.SQLException;

import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ColumnValue;

public class ByteValue extends ColumnValue implements ColumnReader
{
  private static String revision = "$Revision: #1 $";

  AbstractHiveStatement protocol;
  
  public ByteValue(HiveStatement stmt, ColumnDescriptor storage)
  {
    super(((HiveImplConnection)stmt.connection).baseConnection, 164);
    protocol = stmt.executor;
  }

  public ByteValue(HiveImplConnection connection, ColumnDescriptor storage)
  {
    super(connection.baseConnection, 164);
    protocol = connection.protocolHandler;
  }

  @Override
  public int getTypeCode() { return typeCode; }

  /**
   * Expects a struct field header with id 2. That header is followed either by a value field of
   * type 3 and the STOP byte that closes it, or by an immediate STOP, which means null. Returns 1
   * on success.
   */
  public int readFrom(int pipeline, boolean allowMany) throws SQLException
  {
    BinaryDecoder reader = protocol.resultCursor;

    if (12 != reader.readByte()) // struct
    {
      ((HiveResult)protocol).resetToMark();
      throw protocol.session.networkConnection.errorFactory.createException(7001);
    }
    
    if (2 != reader.readShort())
    {
      ((HiveResult)protocol).resetToMark();
      throw protocol.session.networkConnection.errorFactory.createException(7001);
    }
   
    byte fieldType = reader.readByte();
    
    if (3 == fieldType)
    {
      wasNull = false;
      reader.skip(2); // field id
      byteValue = reader.readByte();
      
      if (0 != reader.readByte())
      {
        ((HiveResult)protocol).resetToMark();
        throw protocol.session.networkConnection.errorFactory.createException(7001);
      }
    }
    else if (0 == fieldType) // STOP field
    {
      wasNull = true;
    }
    else
    {      
      ((HiveResult)protocol).resetToMark();
      throw protocol.session.networkConnection.errorFactory.createException(7001);
    }

    // One more zero byte must close the enclosing struct, and when allowMany is set a second zero
    // byte must follow it.
    if (0 != reader.readByte() || (allowMany && 0 != reader.readByte()))
    {
      ((HiveResult)protocol).resetToMark();
      throw protocol.session.networkConnection.errorFactory.createException(7001);
    }

    return 1;
  }
}
