package gartetec.jdbc.hive;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import gartetec.jdbc.hivebase.ConnectionProperties;

/**
 * Base class whose operations do nothing by default.
 */
public abstract class AbstractHiveStatement
{
    /**
     * The revision marker is a public static field and can be changed at runtime.
     */
    public static String footprint = "$Revision: #1 $";

    /**
     * This base class does nothing by default, so subclasses override only the operations they
     * support.
     */
    InputStream inputStream = null;

    public HiveStatement session;

    public BinaryDecoder resultCursor = null;

    protected gartetec.jdbc.hive.network.SocketWriter transport = null;

    /**
     * Ends the current operation on the server and frees what it holds there.
     */
    public void closeOperation() throws SQLException
    {
    }

    /**
     * Disposes of the rows of the result that were not read, so the connection can be used again.
     */
    public void discardRows(HiveMetaResultSet results, int rowsLeft, int batchSize, boolean hasMoreBatches)
    throws SQLException
    {

    }

    /**
     * Reads the unread rows of the result into a buffer, so the connection is free for another request.
     *
     * @return the number of rows that remain to be read
     */
    public int bufferRows(HiveMetaResultSet results, int rowsLeft)
    throws SQLException
    {
        // The default return code is 0, and no row is read.
        return 0;
    }

    /**
     * Makes the given schema the current one with a "use" statement.
     *
     * @param schema the schema name
     */
    public void useSchema(String schema)
    throws SQLException
    {

    }

    /**
     * Sends a statement to the server to be executed.
     */
    public void executeStatement(String sql)
    throws SQLException
    {

    }

    /**
     * Runs "describe" or "describe formatted" on the table and adds its rows to the lists.
     */
    public int describeTable(String tableName, ArrayList<String> names,
                             ArrayList<String> types, ArrayList<String> remarks,
                             boolean formatted)
    throws SQLException
    {
        // The default returns 0 and leaves the lists passed in unchanged.
        return 0;
    }

    /**
     * Reads the column descriptions of the current result from the server.
     */
    public void fetchResultMetadata() throws SQLException
    {

    }

    /**
     * Runs "show " + objectType (tables or schemas) and adds the names it returns; returns their count.
     */
    public int fetchNames(String objectType, ArrayList<String> names)
    throws SQLException
    {
        // The default returns 0 and sends nothing to the server.
        return 0;
    }

    /**
     * Fetches the next batch of at most maxRows rows and returns its row count.
     */
    public int fetchBatch(int maxRows)
    throws SQLException
    {
        return 0;
    }

    /**
     * Returns the fetch size.
     */
    public int getFetchSize()
    {
        return 0;
    }

    /**
     * Returns the ASCII stream of the specified column.
     */
    public InputStream getAsciiStream(int index)
    {
        // There is no stream by default, so callers receive null.
        return null;
    }

    /**
     * Returns the binary stream of the specified column.
     */
    public InputStream getBinaryStream(int index)
    {
        return null;
    }

    /**
     * Opens a session on the server.
     */
    public void startSession() throws SQLException
    {
    }

    /**
     * After a cancel, reads the reply of the cancelled statement and closes its operation.
     */
    public void finishCancel()
    throws SQLException
    {

    }

    /**
     * Binds a value to a parameter on a prepared statement.
     *
     * @param dataBuffer data value to be sent to the database.
     * @param index      index identifying the placeholder for the value.
     */
    public int bindParameter(ByteBlock dataBuffer, int index)
    throws SQLException
    {
        return 0;
    }

    /**
     * Reads the reply to sendLogin and tells whether the login was accepted.
     */
    public boolean loginAccepted()
    {
        // By default the login counts as accepted.
        return true;
    }

    /**
     * Binds a value to an output parameter on a prepared statement.
     *
     * @param index - index identifying the placeholder for the value.
     */
    public int bindOutParameter(ByteBlock dataBuffer, int index)
    throws SQLException
    {
        return 0;
    }

    /**
     * Reads the next row of the current batch; lastRow is true for the batch's last row.
     */
    public void readRow(boolean lastRow)
    throws SQLException
    {
    }

    /**
     * Makes the given reader the input that results are read from.
     */
    public void setInput(gartetec.jdbc.hive.network.SocketReader input)
    {
    }

    /**
     * Sends the login request (for HiveServer1, "use default") that opens the connection.
     */
    public void sendLogin(ConnectionProperties properties)
    throws SQLException
    {
    }

    /**
     * Resets the connection's open result set unless it is the one fetching.
     */
    protected void closePendingResults()
    throws SQLException
    {
        // transport must not be null here. Its initial value is null, so it has to be set before
        // this method is called.
        HiveImplConnection owner = transport.connection.connection;
        HiveMetaResultSet current = owner.openResultSet;
        HiveMetaResultSet next = owner.fetchingResultSet;
        if (null != current) {
            // A result set that is both the open and the fetching one is left open and stays
            // in place.
            if (current != next) {
                // The open reference is cleared before resetFetch, so it is gone even if
                // resetFetch throws.
                owner.openResultSet = null;
                current.resetFetch();
            }
        }
    }
}
