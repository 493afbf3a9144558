/*
 * Sends requests to the server and decodes its binary replies from one shared input cursor. Each
 * exchange writes a command name, a sequence, any fields and a 0 end byte, then flushes. The reply
 * is read back through readResponseHeader, readErrorDetails and expectEnd. fetchBatch leaves the
 * rows it announces unread in the cursor, so readRow, skipRow, discardRows or bufferRows must
 * consume them, with the end byte after the last row, before the next request. pendingError is
 * cleared at the start of an exchange and thrown only once the reply has been drained. rowEnd and
 * bytesRead are shared with the inner ColumnStream, which reads column bytes straight from the
 * same cursor.
 */
package gartetec.jdbc.hive.hiveServer1;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.ByteBlock;
import gartetec.jdbc.hive.BaseColumnReader;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hive.HiveMetaResultSet;
import gartetec.jdbc.hive.StatementColumn;
import gartetec.jdbc.hive.buffered.BufferedInput;
import gartetec.jdbc.hive.network.NetworkConnection;
import gartetec.jdbc.hive.network.SocketReader;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hivebase.ColumnBase;
import gartetec.jdbc.hivebase.ColumnList;
import gartetec.jdbc.hivebase.ConnectionProperties;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.hiveutil.BufferHelper;

/**
 * Statement executor over one network connection; it reuses a single scratch array, and lazily
 * creates one StringDecoder and one ColumnStream for the life of the instance.
 */
public class HiveServer1Executor extends AbstractHiveStatement {
    private static String revision = "$Revision: #5 $";
    /**
     * Receives the bytes of each column's second string field while metadata is parsed; the same
     * array is reused for every column.
     */
    private byte[] scratch;
    /**
     * Error recorded while a reply is being read; it is held rather than thrown at once, so the
     * rest of the reply can still be consumed and the stream stays aligned for the next request.
     */
    private SQLException pendingError;
    private StringDecoder rowReader;
    /**
     * Set by readLinePart when a tab ends the current field, which makes ColumnStream report end
     * of data; cleared by ColumnStream.start.
     */
    boolean rowEnd;
    ColumnStream inputStream;
    /**
     * Bytes delivered by ColumnStream since its last start; getFetchSize returns this value.
     */
    int bytesRead;

    /**
     * The cursor and transport come from the network connection, and the session supplies version,
     * sessionId and the error factory used throughout.
     */
    public HiveServer1Executor(NetworkConnection networkConnection, HiveStatement session) {
        this.session = session;
        this.resultCursor = networkConnection.getInput();
        this.transport = networkConnection.getOutput();
        this.scratch = new byte[32];
    }

    @Override
    public void setInput(SocketReader reader) {
        // The current reader is reset before it is replaced by the given one.
        this.resultCursor.reset();
        this.resultCursor = reader;
    }

    @Override
    public void closeOperation() throws SQLException {
        byte what = -1;
        this.pendingError = null;
        // Only connection versions above 7 send a close request; for lower versions this method
        // only clears pendingError.
        if (this.session.networkConnection.version > 7) {
            this.closePendingResults();
            // Request frame: command bytes, sequence, no fields (just the 0 end byte), then a
            // flush.
            this.transport.writeBytes(HiveCommands.CLEAR_REQUEST.length, HiveCommands.CLEAR_REQUEST);
            this.transport.writeSequence();
            this.transport.writeByte((byte) 0);
            this.transport.flushBuffer();
            // readResponseHeader returns only for type 2 and throws otherwise. A 12 byte here
            // means an error record: its two-byte field id is skipped, readErrorDetails stores the
            // error, and the next byte must be the 0 end marker that expectEnd checks.
            if (2 == this.readResponseHeader(HiveCommands.CLEAR_RESPONSE)) {
                what = this.resultCursor.readByte();
                if (12 == what) {
                    this.resultCursor.readShort();
                    this.readErrorDetails();
                    what = this.resultCursor.readByte();
                }
            }

            // The end marker is checked before the stored error is thrown, so the reply is fully
            // consumed in either case.
            this.expectEnd(what);
            if (null != this.pendingError) {
                throw this.pendingError;
            }
        }

    }

    @Override
    public void discardRows(HiveMetaResultSet cursor, int numColumns, int fetchSize, boolean hasMore) throws SQLException {
        // A zero marker means the rows are still read from the live cursor and are skipped there;
        // otherwise the cursor is just replaced by the connection's own input.
        if (this.resultCursor.marker == 0) {
            while (true) {
                // numColumns serves as the count of rows left in the current batch: the
                // post-decrement makes the row with fetched == 1 the last one, and only that row
                // also consumes the end byte. With 3 it calls skipRow(false), skipRow(false),
                // skipRow(true).
                int fetched = numColumns--;
                if (fetched <= 0) {
                    while (true) {
                        if (!hasMore) {
                            this.resultCursor.connection.connection.openResultSet = null;
                            break;
                        }

                        // More batches are fetched only while the previous one came back full.
                        // With fetchSize 100 and a batch of 40, the 40 rows are skipped, hasMore
                        // turns false, and openResultSet is cleared.
                        fetched = this.fetchBatch(fetchSize);
                        hasMore = fetched == fetchSize;

                        while (true) {
                            int current = fetched--;
                            if (current <= 0) {
                                break;
                            }

                            this.skipRow(current == 1);
                        }
                    }
                    break;
                }

                this.skipRow(fetched == 1);
            }
        } else {
            this.setInput(this.resultCursor.connection.getInput());
        }

    }

    @Override
    public void executeStatement(String schema) throws SQLException {
        this.closePendingResults();
        this.pendingError = null;
        this.transport.writeBytes(HiveCommands.EXECUTE_REQUEST.length, HiveCommands.EXECUTE_REQUEST);
        this.transport.writeSequence();
        this.transport.writeString((short) 1, schema);
        this.transport.writeByte((byte) 0);
        this.transport.flushBuffer();
        byte what;
        // Same reply handling as closeOperation: an optional error record, then the 0 end marker.
        if (2 == this.readResponseHeader(HiveCommands.EXECUTE_RESPONSE)) {
            what = this.resultCursor.readByte();
            if (12 == what) {
                this.resultCursor.readShort();
                this.readErrorDetails();
                what = this.resultCursor.readByte();
            }
        } else {
            what = this.resultCursor.readByte();
        }

        this.expectEnd(what);
        if (null != this.pendingError) {
            throw this.pendingError;
        }
    }

    @Override
    public void fetchResultMetadata() throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        byte what = 0;
        this.closePendingResults();
        this.pendingError = null;
        this.transport.writeBytes(HiveCommands.SCHEMA_REQUEST.length, HiveCommands.SCHEMA_REQUEST);
        this.transport.writeSequence();
        this.transport.writeByte((byte) 0);
        this.transport.flushBuffer();
        short messageType = this.readResponseHeader(HiveCommands.SCHEMA_RESPONSE);
        int malformed = 0;
        if (2 == messageType) {
            byte fieldType = reader.readByte();
            if (12 == fieldType) {
                // Skips the two-byte field id that follows each field-type byte.
                reader.skip(2);
                fieldType = reader.readByte();
                if (15 == fieldType) {
                    reader.skip(2);
                    fieldType = reader.readByte();
                    // The count is read before the element type is checked, so elements of another
                    // type can still be skipped count times.
                    int count = reader.readInt();
                    if (12 == fieldType) {
                        // A new ColumnList replaces the session's previous columns; columns are
                        // numbered from 1.
                        this.session.resultSet = new ColumnList();

                        for (int i = 0; i < count; ++i) {
                            int columnFlags = 0;
                            Object columnValue = null;
                            fieldType = reader.readByte();
                            if (11 == fieldType) {
                                reader.readShort();
                                String columnName = reader.readLengthPrefixedString();
                                // Only the part after the last dot is kept, and only when the dot
                                // is not the first character: "t.c" becomes "c", while ".c" stays
                                // as it is.
                                int dot = columnName.lastIndexOf(".");
                                if (dot > 0) {
                                    columnName = columnName.substring(dot + 1);
                                }

                                fieldType = reader.readByte();
                                if (11 == fieldType) {
                                    reader.readShort();
                                    int length = reader.readBytesWithLength(this.scratch);

                                    try {
                                        this.session.resultSet
                                                .add(new StatementColumn(i + 1, columnName, this.scratch, length, this.session, Integer.MAX_VALUE, -1));
                                    } catch (SQLException ex) {
                                        // A failure to build one column is kept in pendingError,
                                        // so the remaining columns are still read and the reply
                                        // stays aligned.
                                        this.pendingError = ex;
                                    }

                                    fieldType = reader.readByte();
                                    if (11 == fieldType) {
                                        reader.skipValue(false, fieldType);
                                        fieldType = reader.readByte();
                                    }

                                    if (0 != fieldType) {
                                        malformed = 1;
                                    }
                                } else {
                                    malformed = 1;
                                }
                            } else {
                                malformed = 1;
                            }

                            if (malformed != 0) {
                                // Skips the rest of this element up to its 0 end byte, so the next
                                // element starts at its first field.
                                while (0 != fieldType) {
                                    reader.skipValue(false, fieldType);
                                    fieldType = reader.readByte();
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < count; ++i) {
                            reader.skipValue(true, fieldType);
                        }

                        malformed = 1;
                    }
                } else {
                    malformed = 1;
                }

                // Any further field after the column list is skipped and marks the reply
                // malformed; the loop stops at the record's 0 end byte.
                for (what = reader.readByte(); 0 != what; what = reader.readByte()) {
                    malformed = 1;
                    reader.skipValue(false, what);
                }
            } else {
                reader.skipValue(false, fieldType);
                malformed = 1;
            }
        }

        // The byte after the outer record must be the 0 that ends the whole reply.
        this.expectEnd(reader.readByte());
        if (null != this.pendingError) {
            throw this.pendingError;
        } else if (malformed != 0) {
            throw this.session.networkConnection.errorFactory.createException(7001);
        }
    }

    @Override
    public int fetchBatch(int limit) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        this.closePendingResults();
        this.pendingError = null;
        this.transport.writeBytes(HiveCommands.FETCH_REQUEST.length, HiveCommands.FETCH_REQUEST);
        this.transport.writeSequence();
        this.transport.writeI32Field((short) 1, limit);
        this.transport.writeByte((byte) 0);
        this.transport.flushBuffer();
        short messageType = this.readResponseHeader(HiveCommands.FETCH_RESPONSE);
        int rowCount = 0;
        if (2 == messageType) {
            byte fieldType = reader.readByte();

            while (0 != fieldType) {
                if (15 == fieldType) {
                    reader.skip(2);
                    fieldType = reader.readByte();
                    rowCount = reader.readInt();
                    // With zero rows there is nothing to read later, so the end byte is checked
                    // here. This is why callers read the trailing byte only when the count is
                    // positive.
                    if (rowCount == 0 && 0 != reader.readByte()) {
                        throw this.session.networkConnection.errorFactory.createException(7001);
                    }
                    break;
                }

                if (12 == fieldType) {
                    reader.readShort();
                    this.readErrorDetails();
                } else {
                    reader.skipValue(false, fieldType);
                }
                fieldType = reader.readByte();
            }
        }

        if (null != this.pendingError) {
            throw this.pendingError;
        } else {
            return rowCount;
        }
    }

    @Override
    public int describeTable(String tableName, ArrayList<String> retvalNames, ArrayList<String> retvalTypes, ArrayList<String> retvalComments,
            boolean extended) throws SQLException {
        int retval = 0;
        this.closePendingResults();
        this.pendingError = null;
        // Created on first use with a 4096 size and shared with fetchNames.
        if (null == this.rowReader) {
            this.rowReader = new StringDecoder(this.session, (ColumnDescriptor) null, 4096);
        }

        this.executeStatement((extended ? "describe formatted " : "describe ") + tableName);
        retval = this.fetchBatch(Integer.MAX_VALUE);

        for (int field = 0; field < retval; ++field) {
            int length = this.resultCursor.readInt();
            int endField = this.rowReader.readField(length, false);
            retvalNames.add(this.rowReader.readString(1024, this.session.connection.errorFactory).trim());
            endField = this.rowReader.readField(endField, false);
            if (null != retvalTypes) {
                retvalTypes.add(this.rowReader.readString(1024, this.session.connection.errorFactory).trim());
            }

            this.rowReader.readField(endField, true);
            if (null != retvalComments) {
                retvalComments.add(this.rowReader.readString(1024, this.session.connection.errorFactory).trim());
            }
        }

        if (retval > 0) {
            // The end byte after the last row is read only when rows existed; for zero rows
            // fetchBatch already consumed it.
            this.resultCursor.readByte();
        }

        // Ends the server-side operation after all rows and the end byte are consumed.
        this.closeOperation();
        return retval;
    }

    @Override
    public int fetchNames(String objectType, ArrayList<String> retvalNames) throws SQLException {
        int retval = 0;
        this.closePendingResults();
        this.pendingError = null;
        if (null == this.rowReader) {
            this.rowReader = new StringDecoder(this.session, (ColumnDescriptor) null, 4096);
        }

        this.executeStatement("show " + objectType);
        retval = this.fetchBatch(Integer.MAX_VALUE);

        for (int field = 0; field < retval; ++field) {
            int length = this.resultCursor.readInt();
            this.rowReader.readField(length, true);
            retvalNames.add(this.rowReader.readString(1023, this.session.connection.errorFactory));
        }

        if (retval > 0) {
            this.resultCursor.readByte();
        }

        this.closeOperation();
        return retval;
    }

    @Override
    public void useSchema(String schema) throws SQLException {
        // Goes through executeStatement, so server errors surface the same way as for any
        // statement.
        this.executeStatement("use " + schema);
    }

    @Override
    public void finishCancel() throws SQLException {
        byte what;
        if (2 == this.readResponseHeader(HiveCommands.EXECUTE_RESPONSE)) {
            what = this.resultCursor.readByte();
            if (12 == what) {
                this.resultCursor.readShort();
                this.readErrorDetails();
                what = this.resultCursor.readByte();
            }
        } else {
            what = this.resultCursor.readByte();
        }

        if (null != this.pendingError) {
            throw this.pendingError;
        }

        this.closeOperation();
    }

    @Override
    public void readRow(boolean lastRow) throws SQLException {
        ColumnList v = this.session.resultSet;
        int cols = v.getCount(0) - 1;
        ColumnBase[] columns = v.toArray();
        this.pendingError = null;
        int offset = this.resultCursor.readInt();

        int len;
        for (len = 0; len < cols; ++len) {
            offset = ((StatementColumn) columns[len]).handler.readFrom(offset, false);
        }

        ((StatementColumn) columns[cols]).handler.readFrom(offset, true);
        if (lastRow && 0 != this.resultCursor.readByte()) {
            throw this.session.networkConnection.errorFactory.createException(7001);
        }
    }

    /**
     * Skips one length-prefixed row without decoding it; when terminate is set, the byte after the
     * row must be the 0 end marker.
     */
    public void skipRow(boolean terminate) throws SQLException {
        int length = this.resultCursor.readInt();
        this.pendingError = null;
        this.resultCursor.skip(length);
        if (terminate && 0 != this.resultCursor.readByte()) {
            throw this.session.networkConnection.errorFactory.createException(7001);
        }
    }

    // Reads the reply header; type 2 must carry the expected command name and session id, type 3 carries an error.
    private final short readResponseHeader(byte[] command) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        // A wrong first short only records error 7001; the message type is still read, so a type 3
        // reply can overwrite it with the server's error.
        if (-32767 != reader.readShort()) {
            this.pendingError = this.session.networkConnection.errorFactory.createException(7001);
        }

        short type = reader.readShort();

        int value;
        if (3 == type) {
            value = reader.readInt();
            // For type 3, the int gives the length of the command name; that name is skipped along
            // with the four bytes that sit where type 2 carries the sessionId.
            reader.skip(value + 4);
            this.readErrorDetails();
        } else if (2 == type) {
            value = reader.readInt();
            // A type 2 reply is accepted only when the command name matches in length and bytes
            // and the following int equals the connection's sessionId.
            if (command.length == value && reader.matchBytes(command, command.length)
                    && reader.readInt() == this.session.networkConnection.sessionId) {
                return type;
            }

            this.pendingError = this.session.networkConnection.errorFactory.createException(7001);
        }

        throw this.pendingError;
    }

    /**
     * The reply must end here: the given byte must be 0 and the reader must have consumed exactly
     * up to limit. position and limit are then both reset to 0, so the next reply starts in an
     * empty buffer. A nonzero byte makes the remaining fields get skipped up to the 0 before the
     * error is thrown.
     */
    public void expectEnd(byte what) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        if (0 != what) {
            do {
                reader.skipValue(false, what);
                what = reader.readByte();
            } while (0 != what);

            throw this.session.networkConnection.errorFactory.createException(7001);
        } else if (reader.position != reader.limit) {
            throw this.session.networkConnection.errorFactory.createException(7001);
        } else {
            reader.limit = 0;
            reader.position = 0;
        }
    }

    /**
     * Field ids 1, 2 and 3 carry message, integer code and SQL state. The defaults are "HY000" and
     * 0, and a state of "08S01" is reported as "01000".
     */
    private final void readErrorDetails() throws SQLException {
        String sqlState = "HY000";
        String errorMsg = null;
        int errorCode = 0;

        for (byte fieldType = this.resultCursor.readByte(); 0 != fieldType; fieldType = this.resultCursor.readByte()) {
            short type = this.resultCursor.readShort();
            switch (type) {
            case 1:
                errorMsg = this.resultCursor.readLengthPrefixedString();
                break;
            case 2:
                errorCode = this.resultCursor.readInt();
                break;
            case 3:
                sqlState = this.resultCursor.readLengthPrefixedString();
                if (sqlState.equals("08S01")) {
                    sqlState = "01000";
                }
            }
        }

        String[] args = new String[] { errorMsg };
        // The error is only stored; callers throw it after the rest of the reply has been read.
        this.pendingError = this.session.networkConnection.errorFactory.createException(6001, args, sqlState, errorCode);
    }

    @Override
    public int bindParameter(ByteBlock buffer, int chunk) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        byte[] source = reader.buffer;

        int terminator;
        int value;
        int cursor;
        // Fields are separated by tab characters
        for (terminator = reader.position; terminator < reader.limit; ++terminator) {
            if (source[terminator] == 9) {
                value = terminator - reader.position;
                if (value > buffer.bytes.length) {
                    cursor = BaseColumnReader.extraCapacity;
                    buffer.bytes = new byte[value + cursor & ~(cursor - 1)];
                }

                System.arraycopy(source, reader.position, buffer.bytes, 0, value);
                buffer.length = value;
                reader.position = terminator + 1;
                return value;
            }
        }

        // When no tab is buffered, one fill of at most min(chunk, 4096) is requested. The scan
        // then resumes at the count of bytes held before the fill, and the copy starts at index 0.
        // If still no tab is found, error 7001 is raised with state "HY000".
        value = reader.limit - reader.position;
        reader.fill(chunk < 4096 ? chunk : 4096);

        for (cursor = value; cursor < reader.limit; ++cursor) {
            if (source[cursor] == 9) {
                if (cursor > buffer.bytes.length) {
                    terminator = BaseColumnReader.extraCapacity;
                    buffer.bytes = new byte[cursor + terminator & ~(terminator - 1)];
                }

                reader.position = cursor + 1;
                System.arraycopy(source, 0, buffer.bytes, 0, cursor);
                buffer.length = cursor;
                return cursor;
            }
        }

        throw reader.connection.errorFactory.createException(7001, "HY000");
    }

    /**
     * Fills only when the buffer is empty, asking for min(chunk, len), then copies at most len
     * bytes. A tab stops the copy, sets rowEnd and consumes the tab. The returned count can be 0
     * when the tab is the first byte, and ColumnStream treats that as end of stream.
     */
    private final int readLinePart(byte[] b, int off, int len, int chunk) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        byte[] source = reader.buffer;
        int start = reader.position;
        if (reader.limit == start) {
            reader.fill(chunk < len ? chunk : len);
            start = reader.position;
        }

        int bytesAvailable = reader.limit - start;
        len = len < bytesAvailable ? len : bytesAvailable;
        int limit = start + len;

        int cursor;
        for (cursor = start; cursor < limit; ++cursor) {
            if (source[cursor] == 9) {
                bytesAvailable = cursor - start;
                System.arraycopy(source, start, b, off, bytesAvailable);
                reader.position = cursor + 1;
                this.rowEnd = true;
                return bytesAvailable;
            }
        }

        System.arraycopy(source, start, b, off, len);
        reader.position += len;
        return len;
    }

    @Override
    public int bindOutParameter(ByteBlock buffer, int limit) throws SQLException {
        byte[] destination = buffer.bytes;
        if (limit > destination.length) {
            int factor = BaseColumnReader.extraCapacity;
            buffer.bytes = destination = new byte[limit + factor & ~(factor - 1)];
        }

        this.copyBytes(destination, 0, limit);
        buffer.length = limit;
        return limit;
    }

    /**
     * Copies count bytes across as many fills as needed, each asking for min(remaining, buffer
     * length). With count 10000, a 4096 buffer and 1000 bytes available, and each fill supplying
     * what it asks, the copies are 1000, 4096, 4096 and 808. Always returns count.
     */
    private final int copyBytes(byte[] destination, int offset, int count) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        byte[] source = reader.buffer;
        if (reader.limit == reader.position) {
            reader.fill(count < source.length ? count : source.length);
        }

        int cursor;
        if (count <= reader.limit - reader.position) {
            System.arraycopy(source, reader.position, destination, offset, count);
            reader.position += count;
        } else {
            cursor = 0;

            int byteCount = count;
            while (byteCount > 0) {
                int available = reader.limit - reader.position;
                if (byteCount > available) {
                    System.arraycopy(source, reader.position, destination, offset + cursor, available);
                    byteCount -= available;
                    cursor += available;
                    reader.position += available;
                    reader.fill(byteCount < source.length ? byteCount : source.length);
                } else {
                    System.arraycopy(source, reader.position, destination, offset + cursor, byteCount);
                    cursor += byteCount;
                    reader.position += byteCount;
                    byteCount = 0;
                }
            }
        }

        return count;
    }

    @Override
    public ColumnStream getAsciiStream(int chunk) {
        if (this.inputStream == null) {
            this.inputStream = new ColumnStream();
        }

        this.inputStream.start(chunk, false);
        return this.inputStream;
    }

    @Override
    public ColumnStream getBinaryStream(int chunk) {
        if (this.inputStream == null) {
            this.inputStream = new ColumnStream();
        }

        // true means reads go through readLinePart and also stop at the first tab.
        this.inputStream.start(chunk, true);
        return this.inputStream;
    }

    @Override
    public int getFetchSize() {
        return this.bytesRead;
    }

    @Override
    public void sendLogin(ConnectionProperties properties) throws SQLException {
        this.pendingError = null;
        this.transport.writeBytes(HiveCommands.EXECUTE_REQUEST.length, HiveCommands.EXECUTE_REQUEST);
        this.transport.writeSequence();
        this.transport.writeString((short) 1, "use default");
        this.transport.writeByte((byte) 0);
        this.transport.flushBuffer();
    }

    @Override
    public boolean loginAccepted() {
        try {
            short type = this.readResponseHeader(HiveCommands.EXECUTE_RESPONSE);
            byte what;
            this.pendingError = null;
            if (2 == type) {
                what = this.resultCursor.readByte();
                if (12 == what) {
                    this.resultCursor.readShort();
                    this.readErrorDetails();
                    what = this.resultCursor.readByte();
                }
            } else {
                what = this.resultCursor.readByte();
            }

            this.expectEnd(what);
            if (null != this.pendingError) {
                throw this.pendingError;
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    @Override
    public void startSession() throws SQLException {
    }

    @Override
    public int bufferRows(HiveMetaResultSet metaResultSet, int fetchSizeparam) throws SQLException {
        BinaryDecoder reader = this.resultCursor;
        HiveImplConnection connection = (HiveImplConnection) this.session.connection;
        BufferedInput data;
        if (null == connection.spareInput) {
            data = new BufferedInput(this.session.networkConnection, reader.buffer.length);
        } else {
            data = (BufferedInput) connection.spareInput;
            connection.spareInput = null;
        }

        int fetched = 0;
        try {
            do {
                fetched += fetchSizeparam;

                while (true) {
                    int remaining = fetchSizeparam--;
                    if (remaining <= 0) {
                        break;
                    }

                    int length = reader.readInt();
                    data.cache.writeInt(length);
                    // A row longer than the bytes buffered is copied in pieces, refilling with
                    // min(remaining, buffer length) each time.
                    while (0 < length) {
                        int available = reader.limit - reader.position;
                        if (length <= available) {
                            data.cache.write(reader.buffer, reader.position, length);
                            reader.position += length;
                            length = 0;
                        } else {
                            data.cache.write(reader.buffer, reader.position, available);
                            reader.position = reader.limit;
                            length -= available;
                            reader.fill(length < reader.buffer.length ? length : reader.buffer.length);
                        }
                    }
                }

                // Every pass with rows consumes the end byte after its last row; for a batch of 0
                // rows, fetchBatch already read it.
                if (0 < fetched) {
                    reader.readByte();
                }

                fetchSizeparam = this.fetchBatch(Integer.MAX_VALUE);
            } while (fetchSizeparam != 0);

            BufferHelper cache = data.cache;
            // A 0 byte is written at the cache's current position after the last row, which is
            // where the end-byte check for a last row reads.
            cache.putByte(cache.getPosition(), (byte) 0);
            metaResultSet.hasMoreBatches = false;
        } catch (DecodeException ex) {
            // Decoding failures while copying are reported as error 6017 with state "HY000".
            throw this.session.networkConnection.errorFactory.createException(6017, "HY000");
        }

        this.closeOperation();
        // The swap happens after closeOperation, so the close reply is still read from the network
        // input.
        this.resultCursor = data;
        return fetched;
    }

    /**
     * InputStream over one column value, read directly from the executor's cursor and bounded by
     * limit. Only read(byte[], int, int) delivers data; the other overrides return 0 or do
     * nothing.
     */
    public class ColumnStream extends InputStream {
        int limit;
        boolean lineMode;

        /**
         * Resets the shared byte count and end-of-field flag, so each new value starts from zero.
         */
        final void start(int limit, boolean lineMode) {
            this.limit = limit;
            HiveServer1Executor.this.bytesRead = 0;
            this.lineMode = lineMode;
            HiveServer1Executor.this.rowEnd = false;
        }

        @Override
        public int available() {
            return 0;
        }

        @Override
        public void close() {
        }

        @Override
        public void mark(int readlimit) {
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public int read() {
            return 0;
        }

        @Override
        public int read(byte[] b) {
            return 0;
        }

        @Override
        public void reset() {
        }

        @Override
        public long skip(long n) {
            return 0L;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Returns -1 once limit bytes are delivered or a tab has ended the field. Requests are
            // clamped to what remains: with limit 100, 90 bytes read and len 50, only 10 are
            // requested.
            if (HiveServer1Executor.this.bytesRead != this.limit && !HiveServer1Executor.this.rowEnd) {
                int rbytes = 0;
                int targetLen = len;
                if (HiveServer1Executor.this.bytesRead + len > this.limit) {
                    targetLen = this.limit - HiveServer1Executor.this.bytesRead;
                }

                try {
                    if (!this.lineMode) {
                        rbytes = HiveServer1Executor.this.copyBytes(b, off, targetLen);
                    } else {
                        // len, not the clamped length, is passed on as the fill size cap.
                        rbytes = HiveServer1Executor.this.readLinePart(b, off, targetLen, len);
                        if (0 == rbytes) {
                            return -1;
                        }
                    }
                } catch (Exception ex) {
                    // Decoder and SQL failures are wrapped in IOException to fit the InputStream
                    // contract.
                    throw new IOException(ex);
                }

                HiveServer1Executor.this.bytesRead += rbytes;
                return rbytes;
            } else {
                return -1;
            }
        }
    }
}
