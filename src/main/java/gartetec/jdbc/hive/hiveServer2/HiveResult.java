/*
 * Drives one statement's traffic over a framed binary request/reply protocol: it opens a session,
 * runs SQL text, reads result-column metadata and row batches, closes server operations, and sends
 * catalog requests for tables, columns and info strings. Each request is built as a beginPacket
 * length, a command name, writeSequence, typed fields and two closing zero bytes, then flushed.
 * Each reply passes checkResponse, which records the frame end in markPosition, and checkStatus
 * before its body is matched byte by byte; any byte that differs from the expected layout calls
 * resetToMark and throws error 7001. transport.packet from startSession is sent by
 * executeStatement, fetchString, getTables and getColumns, and operationHandle from executeRequest
 * is sent by closeOperation, fetchBatch and fetchResultMetadata. So startSession comes first, then
 * a request that yields a handle, then fetchResultMetadata and fetchBatch, after which readRow or
 * bufferRows consume the rows.
 */
package gartetec.jdbc.hive.hiveServer2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.AbstractHiveStatement;
import gartetec.jdbc.hive.HiveImplConnection;
import gartetec.jdbc.hive.HiveMetaResultSet;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hive.ByteBlock;
import gartetec.jdbc.hive.StatementColumn;
import gartetec.jdbc.hive.buffered.BufferedInput;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hive.network.NetworkConnection;
import gartetec.jdbc.hive.network.SocketReader;
import gartetec.jdbc.hivebase.ColumnDescriptor;
import gartetec.jdbc.hivebase.ColumnList;
import gartetec.jdbc.hivebase.MetadataArgs;
import gartetec.jdbc.hivebase.ConnectionProperties;

public class HiveResult extends AbstractHiveStatement {
	private static String revisionTag = "$Revision: #18 $";

	/**
	 * Error built while parsing a reply header; checkResponse throws it, and request methods such
	 * as executeStatement clear it before writing so an earlier error is not thrown for the next
	 * reply.
	 */
	protected SQLException pendingError;
	/**
	 * Scratch bytes shared by statement encoding, the login payload, session and handle assembly
	 * and schema matching; it starts at 128 bytes and is replaced by larger arrays in
	 * executeStatement, sendLogin and reserveBuffer, so its contents do not survive another
	 * request.
	 */
	protected byte[] buffer;

	/**
	 * Value reader for describeTable and fetchNames, created on first use with a 4096 capacity and
	 * no column descriptor, then reused for every row.
	 */
	private BinaryValue rowReader;
	/**
	 * Frame length plus the 4-byte length field, as read by markPosition; resetToMark compares it
	 * with the connection's byteCount to skip what is left of the frame.
	 */
	private int markPosition;

	/**
	 * Progress of the single ResultStream: streamDone stops reading when true, rowStream is
	 * created lazily by getAsciiStream or getBinaryStream, and streamOffset counts bytes delivered
	 * since the last startRead.
	 */
	boolean streamDone;
	ResultStream rowStream;
	int streamOffset;
	/**
	 * Byte copy of the handle returned by the last executeRequest, sent verbatim after a field
	 * header in closeOperation, fetchBatch and fetchResultMetadata; handleValid is true from
	 * executeRequest until closeOperation has sent its request.
	 */
	protected byte[] operationHandle;
	protected boolean handleValid;

	/**
	 * Takes input and output from the network connection, so replies are read from resultCursor
	 * and requests written to transport until setInput, fetchBatch or bufferRows switches the
	 * input.
	 */
	public HiveResult(NetworkConnection connection, HiveStatement statement) {
		session = statement;
		resultCursor = connection.getInput();
		transport = connection.getOutput();
		buffer = new byte[128];
	}

	/**
	 * Every request frame starts with its body length as an int; callers compute it from the same
	 * sequence of writes they then perform, so changing the writes needs the matching change to
	 * the length sum.
	 */
	protected void beginPacket(int length) throws SQLException {
		transport.writeInt(length);
	}

	/**
	 * Reads the reply's length prefix and adds 4 for the prefix itself, so a 60-byte body gives a
	 * mark of 64. It must run before any other byte of the reply is read, which is why
	 * checkResponse calls it first.
	 */
	protected void markPosition() throws SQLException {
		markPosition = (resultCursor.readInt()) + 4;
	}

	/**
	 * Hook that executeRequest calls when the session's options report mode 4; it does nothing
	 * here.
	 */
	protected void onInfoStatus() throws SQLException {
	}

	@Override
	public void setInput(SocketReader listener) {
		resultCursor = listener;
	}

	/**
	 * Asks the server to close the current operation, then expects a reply whose body after the
	 * status struct is just two zero bytes.
	 */
	@Override
	public void closeOperation() throws SQLException {
		closePendingResults();

		// Terms in write order: command name, 4 for writeSequence, 3 for the struct header (type
		// 12, id 1), the handle, and two closing zeros; a 10-byte name with a 65-byte handle gives
		// 10+4+3+65+2 = 84.
		int packetLength = HiveCommands.CLOSE_OPERATION.length + 4 + 3 + operationHandle.length + 1 + 1;
		pendingError = null;
		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.CLOSE_OPERATION.length, HiveCommands.CLOSE_OPERATION);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(operationHandle.length, operationHandle);
		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();

		// The handle is marked invalid before the reply is checked, so even when the check throws,
		// a later executeStatement will not send a second close for it.
		handleValid = false;
		checkResponse(HiveCommands.CLOSE_OPERATION_REPLY);
		checkStatus((short) 1);
		// With && the second zero byte is read only if the first was zero; any other content drops
		// the frame and throws 7001.
		if (0 == resultCursor.readByte() && 0 == resultCursor.readByte()) {
			return;
		} else {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}
	}

	/**
	 * When resultCursor.marker is 0 the rest of the reply frame is dropped, the operation closed
	 * and the connection's open result set cleared; otherwise reading returns to the connection's
	 * own input, replacing any buffered input installed by bufferRows.
	 */
	@Override
	public void discardRows(HiveMetaResultSet resultSet, int pending, int discardRows, boolean hasExtendBuffer)
			throws SQLException {
		if (resultCursor.marker == 0) {
			resetToMark();
			closeOperation();
			resultCursor.connection.connection.openResultSet = null;
		} else {
			setInput(resultCursor.connection.getInput());
		}
	}

	/**
	 * Sends SQL text for execution and parses the reply through sendStatus, which stores the new
	 * operation handle; a previous handle that is still valid is closed first.
	 */
	@Override
	public void executeStatement(String schema) throws SQLException {
		if (handleValid) {
			closeOperation();
		}
		closePendingResults();

		// blockSize bytes are reserved per character and then rounded: 100 characters at blockSize
		// 3 need 300 bytes, above the 128-byte start, so (300 + 63) & ~0x1f gives a 352-byte
		// buffer.
		int strBuffSize = schema.length() * transport.connection.blockSize;
		if (schema.length() * transport.connection.blockSize > buffer.length) {
			buffer = new byte[(strBuffSize + 63) & ~0x1f];
		}

		int schemaLength;
		try {
			schemaLength = (transport.connection.charConverter
					.encode(schema, buffer, 0));
		} catch (DecodeException e) {
			throw transport.connection.errorFactory.createException(e);
		}

		// Terms in write order: name, 4, struct header 1+2, the session bytes from startSession,
		// string field header 1+2, its 4-byte length, the encoded text, 9 for writeHeader, and two
		// closing zeros.
		int packetLength = HiveCommands.EXECUTE_STATEMENT.length + 4 + 1 + 2 + transport.packet.length + 1 + 2 + 4
				+ schemaLength + 9 + 1 + 1;
		pendingError = null;
		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.EXECUTE_STATEMENT.length, HiveCommands.EXECUTE_STATEMENT);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(transport.packet.length, transport.packet);
		transport.writeByte((byte) 11);
		transport.writeShort((short) 2);
		transport.writeInt(schemaLength);
		transport.writeBytes(schemaLength, buffer);
		// Field 3 is sent as an empty entry list, the 9 bytes counted above.
		writeHeader((short) 3);
		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();

		// The execute reply is parsed at once; checkStatus inside it throws when the server's
		// result code is 3 or 4.
		sendStatus();
	}

	/**
	 * Runs a describe statement and copies each three-column row into the lists: the first value
	 * trimmed into procName, the second into procType and the third into procRemarks, with "" for
	 * nulls. The lists are appended to, not cleared, and procType or procRemarks may be null,
	 * though their values are still read so the stream stays aligned. Returns the row count.
	 */
	@Override
	public int describeTable(String tableName, ArrayList<String> procName, ArrayList<String> procType,
							  ArrayList<String> procRemarks, boolean extended) throws SQLException {
		closePendingResults();
		pendingError = null;

		if (null == rowReader) {
			rowReader = new BinaryValue(session, (ColumnDescriptor) null, 4096);
		}

		// extended selects "describe formatted "; the table name is appended as given.
		executeStatement((extended ? "describe formatted " : "describe ") + tableName);
		// Integer.MAX_VALUE asks for every row in one batch; the method reads only this one batch.
		int fetchSize = fetchBatch(Integer.MAX_VALUE);
		for (int i = 0; i < fetchSize; ++i) {
			// Each row must open with a list of exactly 3 values (type 15, id 1, element type 12,
			// count 3); anything else drops the frame and throws 7001.
			if (15 != resultCursor.readByte() || 1 != resultCursor.readShort()
					|| 12 != resultCursor.readByte() || 3 != resultCursor.readInt()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			// As in readRow, only the last value of the row is read with true.
			rowReader.readFrom(1, false);
			// Strings are limited to 1024 and trimmed, so padded names come back without
			// surrounding spaces.
			procName.add(rowReader.getString(1024, session.connection.errorFactory).trim());
			rowReader.readFrom(1, false);
			if (null != procType) {
				if (rowReader.isNull()) {
					procType.add("");
				} else {
					procType.add(rowReader.getString(1024, session.connection.errorFactory).trim());
				}
			}

			rowReader.readFrom(1, true);
			if (null != procRemarks) {
				if (rowReader.isNull()) {
					procRemarks.add("");
				} else {
					procRemarks.add(rowReader.getString(1024, session.connection.errorFactory).trim());
				}
			}
		}

		// Three zero bytes end the batch; the operation is then closed before the count is
		// returned.
		if (0 == resultCursor.readByte() && 0 == resultCursor.readByte() && 0 == resultCursor.readByte()) {
			closeOperation();
			return fetchSize;
		} else {
			throw session.networkConnection.errorFactory.createException(7001);
		}
	}

	/**
	 * Requests up to fetchSize rows for the current handle and returns the count the reply
	 * announces, leaving resultCursor at the first row for readRow, bufferRows or a row loop.
	 */
	@Override
	public int fetchBatch(int fetchSize) throws SQLException {
		int fetchRows = 0;
		HiveImplConnection connection = transport.connection.connection;
		HiveMetaResultSet openResults = connection.openResultSet;
		HiveMetaResultSet fetchingResults = connection.fetchingResultSet;
		// An open result set other than the fetching one is passed to closePendingResults before
		// this request.
		if (null != openResults && openResults != fetchingResults) {
			closePendingResults();
		}

		// Reads switch back to the connection's own input, replacing any buffered input left by
		// bufferRows, and the fetching result set becomes the open one.
		resultCursor = connection.networkChannel.getInput();
		connection.openResultSet = connection.fetchingResultSet;

		// Terms in write order: name, 4, struct header 3, handle, 7 for the int field with id 2,
		// 11 for the field written by writeI64Field with id 3 carrying fetchSize, and two closing
		// zeros.
		int packetLength = HiveCommands.FETCH_RESULTS.length + 4 + 3 + operationHandle.length + 7 + 11 + 2;
		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.FETCH_RESULTS.length, HiveCommands.FETCH_RESULTS);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(operationHandle.length, operationHandle);
		transport.writeI32Field((short) 2, 0);
		transport.writeI64Field((short) 3, fetchSize);
		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();

		checkResponse(HiveCommands.FETCH_RESULTS_REPLY);
		checkStatus((short) 1);

		// An optional leading field of type 2 is skipped (3 bytes: its id and one value byte)
		// before the row struct is looked for.
		byte typeCode = resultCursor.readByte();
		if (2 == typeCode) {
			resultCursor.skip(3);
			typeCode = resultCursor.readByte();
		}

		// If no type-12 struct follows, 0 rows are returned without reading further.
		if (12 == typeCode) {
			if (3 != resultCursor.readShort() || 10 != resultCursor.readByte()
					|| 1 != resultCursor.readShort()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			// The 8-byte value of the type-10 field is skipped, then a list header with id 2 and
			// element type 12 must follow.
			resultCursor.skip(8);
			if (15 != resultCursor.readByte() || 2 != resultCursor.readShort()
					|| 12 != resultCursor.readByte()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			// With 0 rows the batch's three closing zero bytes are consumed here; with rows they
			// stay after the last row for the caller to check.
			fetchRows = resultCursor.readInt();
			if (0 == fetchRows && (0 != resultCursor.readByte() || 0 != resultCursor.readByte()
					|| 0 != resultCursor.readByte())) {
				throw session.networkConnection.errorFactory.createException(7001);
			}
		}

		return fetchRows;
	}

	/**
	 * Asks for the column descriptions of the current operation and rebuilds session.resultSet
	 * from them through readResultSchema.
	 */
	@Override
	public void fetchResultMetadata() throws SQLException {
		closePendingResults();
		int packetLength = HiveCommands.GET_RESULT_METADATA.length + 4 + 1 + 2 + operationHandle.length + 1 + 1;
		pendingError = null;
		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.GET_RESULT_METADATA.length, HiveCommands.GET_RESULT_METADATA);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(operationHandle.length, operationHandle);
		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();

		checkResponse(HiveCommands.GET_RESULT_METADATA_REPLY);
		checkStatus((short) 1);

		// Reply body: a struct with id 2, a list with id 1 of element type 12, then the column
		// count; after the columns three zero bytes must follow, or the frame is dropped and 7001
		// thrown.
		if (12 == resultCursor.readByte() && 2 == resultCursor.readShort()
				&& 15 == resultCursor.readByte() && 1 == resultCursor.readShort()
				&& 12 == resultCursor.readByte()) {

			int columnCount = resultCursor.readInt();
			readResultSchema(columnCount);
			if (0 == resultCursor.readByte() && 0 == resultCursor.readByte()
					&& 0 == resultCursor.readByte()) {
				return;
			}
		}

		resetToMark();
		throw session.networkConnection.errorFactory.createException(7001);
	}

	/**
	 * Runs "show" plus objectType and appends the single string column of each row to procNames,
	 * untrimmed and limited to 1023; returns the row count.
	 */
	@Override
	public int fetchNames(String objectType, ArrayList<String> procNames) throws SQLException {
		int dataCount = 0;
		String colName;

		if (null == rowReader) {
			rowReader = new BinaryValue(session, (ColumnDescriptor) null, 4096);
		}

		executeStatement("show " + objectType);
		dataCount = fetchBatch(Integer.MAX_VALUE);
		for (int i = 0; i < dataCount; ++i) {
			if (15 == resultCursor.readByte() && 1 == resultCursor.readShort()
					&& 12 == resultCursor.readByte() && 1 == resultCursor.readInt()) {
				rowReader.readFrom(1, true);
				colName = rowReader.getString(1023, session.connection.errorFactory);
				procNames.add(colName);
			} else {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}
		}

		// For 0 rows fetchBatch has already read the closing zero bytes, so the check is skipped;
		// the operation is closed in both cases.
		if (dataCount <= 0 || (0 == resultCursor.readByte() && 0 == resultCursor.readByte()
				&& 0 == resultCursor.readByte())) {
			closeOperation();
			return dataCount;
		} else {
			throw session.networkConnection.errorFactory.createException(7001);
		}
	}

	@Override
	public void useSchema(String schema) throws SQLException {
		executeStatement("use " + schema);
	}

	/**
	 * Parses the pending execute reply, which itself closes the operation unless the statement
	 * type is 2, and then sends closeOperation.
	 */
	@Override
	public void finishCancel() throws SQLException {
		sendStatus();
		closeOperation();
	}

	/**
	 * Reads one row into the column handlers of session.resultSet; lastRow also requires the three
	 * zero bytes that end the batch.
	 */
	@Override
	public void readRow(boolean lastRow) throws SQLException {
		ColumnList resultSet = session.resultSet;
		int size = resultSet.getCount(0);
		int length = 1;
		pendingError = null;

		// The list count must equal the column count from getCount(0); a 5-column result needs a
		// count of 5.
		if (15 == resultCursor.readByte() && 1 == resultCursor.readShort()
				&& 12 == resultCursor.readByte() && size == resultCursor.readInt()) {
			// Columns are 1-based and each handler returns the value passed to the next, starting
			// from 1; only the last column is read with true, so the loop stops one short and that
			// column is handled below.
			for (int i = 1; i < size; i++) {
				StatementColumn statementColumn = (StatementColumn) resultSet.get(i);
				length = statementColumn.handler.readFrom(length, false);
			}

			StatementColumn statementColumn = (StatementColumn) resultSet.get(size);
			statementColumn.handler.readFrom(length, true);
			if (lastRow && (0 != resultCursor.readByte() || 0 != resultCursor.readByte()
					|| 0 != resultCursor.readByte())) {
				throw session.networkConnection.errorFactory.createException(7001);
			}
			return;
		}

		resetToMark();
		throw session.networkConnection.errorFactory.createException(7001);
	}

	/**
	 * Walks one row without keeping values, checking that each column carries the field id and
	 * type byte its handler's type code calls for; readComplete also requires the batch's closing
	 * zero bytes.
	 */
	public void readColumnTypes(boolean readComplete) throws SQLException {
		ColumnList resultSet = session.resultSet;
		int size = resultSet.getCount(0);
		int valueSize = 0;
		int fieldId = 0;
		int wireType = 0;
		// row header: list of structs holding one value per column
		if ((0xf00010c00000000L | size) != resultCursor.readLong()) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		for (int i = 1; i <= size; i++) {
			StatementColumn statementColumn = (StatementColumn) resultSet.get(i);
			// field id, wire type and fixed value size (-1 for length-prefixed) of each column type
			switch (statementColumn.handler.getTypeCode()) {
				case 160:
					valueSize = -1;
					fieldId = 7;
					wireType = 11;
					break;
				case 161:
					valueSize = 8;
					fieldId = 4;
					wireType = 8;
					break;
				case 162:
					valueSize = 12;
					fieldId = 5;
					wireType = 10;
					break;
				case 163:
					valueSize = 6;
					fieldId = 3;
					wireType = 6;
					break;
				case 164:
					valueSize = 5;
					fieldId = 2;
					wireType = 3;
					break;
				case 165:
				case 166:
					valueSize = 12;
					fieldId = 6;
					wireType = 4;
					break;
				case 167:
					valueSize = 5;
					fieldId = 1;
					wireType = 2;
					break;
				case 168:
					valueSize = -1;
					fieldId = 7;
					wireType = 11;
					break;
			}

			// Each column is a struct (type 12) whose id must equal the fieldId chosen above.
			if (12 != resultCursor.readByte() || fieldId != resultCursor.readShort()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}
			byte typeCode = resultCursor.readByte();
			if (wireType == typeCode) {
				// Fixed-size values are skipped whole; for length-prefixed ones 2 bytes are
				// skipped, the length read and length + 2 more skipped, so a 10-byte string skips
				// 12 after its length.
				if (0 < valueSize) {
					resultCursor.skip(valueSize);
				} else {
					resultCursor.skip(2);
					int bufferLength = resultCursor.readInt();
					valueSize = bufferLength + 2;
					resultCursor.skip(valueSize);
				}
			} else if (0 != typeCode) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			} else {
				// A type byte of 0 means the column's struct holds no field; one more zero byte
				// must follow before the next column.
				if (0 != resultCursor.readByte()) {
					resetToMark();
					throw session.networkConnection.errorFactory.createException(7001);
				}
				continue;
			}
		}
		// One zero byte ends the row after the last column.
		if (0 != resultCursor.readByte()) {
			throw session.networkConnection.errorFactory.createException(7001);
		}
		if (readComplete && (0 != resultCursor.readByte() || 0 != resultCursor.readByte()
				|| 0 != resultCursor.readByte())) {
			throw session.networkConnection.errorFactory.createException(7001);
		}
	}

	/**
	 * Parses the reply to an execute request.
	 */
	protected void sendStatus() throws SQLException {
		executeRequest(HiveCommands.EXECUTE_STATEMENT_REPLY);
	}

	/**
	 * Checks a reply that carries an operation handle, rebuilds the handle in buffer as bytes
	 * ready to be sent again, and stores a copy in operationHandle. The copy is a 9-byte header,
	 * two length-prefixed byte fields, an int field, the success byte and the closing result byte;
	 * with both byte fields 16 long it is 9+4+16+3+4+16+4+4+3+1+1 = 65 bytes.
	 */
	protected void executeRequest(byte[] request) throws SQLException {
		int length;
		checkResponse(request);
		checkStatus((short) 1);

		// The 9 bytes expected are a struct with id 2, a nested struct with id 1 and a type-11
		// field with id 1.
		buffer[3] = buffer[0] = 12;
		buffer[7] = buffer[4] = buffer[1] = 0;
		buffer[2] = 2;
		buffer[8] = buffer[5] = 1;
		buffer[6] = 11;
		if (!resultCursor.matchBytes(buffer, 9)) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}
		// After the match the copy's first header gets id 1 where the reply carried id 2.
		buffer[2] = 1;
		length = resultCursor.readInt();
		// Each length is checked and room reserved before its bytes are copied; a negative or
		// oversized length throws 7001.
		reserveBuffer(13, length);
		// The length is stored big-endian in 4 bytes, so 16 becomes 0, 0, 0, 16.
		buffer[9] = (byte) (length >> 24);
		buffer[10] = (byte) (length >> 16);
		buffer[11] = (byte) (length >> 8);
		buffer[12] = (byte) (length);
		int i = 13;
		resultCursor.readBytes(buffer, i, length);
		i += length;
		if (11 != resultCursor.readByte() || 2 != resultCursor.readShort()) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		buffer[i++] = 11;
		buffer[i++] = 0;
		buffer[i++] = 2;
		length = resultCursor.readInt();
		// The 32 spare bytes reserved here also hold the 13 fixed bytes written after this copy (4
		// header, 4 value, 3 header, success, result), which get no reservation of their own.
		reserveBuffer(i + 4, length);
		buffer[i++] = (byte) (length >> 24);
		buffer[i++] = (byte) (length >> 16);
		buffer[i++] = (byte) (length >> 8);
		buffer[i++] = (byte) (length);
		resultCursor.readBytes(buffer, i, length);
		i += length;
		if (0 != resultCursor.readByte() || 8 != resultCursor.readByte()
				|| 2 != resultCursor.readShort()) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		buffer[i++] = 0;
		buffer[i++] = 8;
		buffer[i++] = 0;
		buffer[i++] = 2;
		length = resultCursor.readInt();
		buffer[i++] = (byte) (length >> 24);
		buffer[i++] = (byte) (length >> 16);
		buffer[i++] = (byte) (length >> 8);
		buffer[i++] = (byte) (length);
		if (2 != resultCursor.readByte() || 3 != resultCursor.readShort()) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		buffer[i++] = 2;
		buffer[i++] = 0;
		buffer[i++] = 3;
		// The success byte is kept in the handle and in successCode, which decides the statement
		// type below.
		byte successCode = buffer[i++] = resultCursor.readByte();
		byte resultCode = resultCursor.readByte();
		// An optional type-4 field is skipped: its id and an 8-byte double are read and discarded
		// before the next type byte.
		if (4 == resultCode) {
			resultCursor.skip(2);
			resultCursor.readDouble();
			resultCode = resultCursor.readByte();
		}

		// Only a 0 may end the handle struct; it becomes the last handle byte.
		if (0 != resultCode) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		buffer[i++] = resultCode;
		// The array is reused when the new handle has the same length and replaced otherwise.
		if (null == operationHandle || operationHandle.length != i) {
			operationHandle = new byte[i];
		}

		System.arraycopy(buffer, 0, operationHandle, 0, i);
		handleValid = true;
		// Two zero bytes end the reply; handleValid is already true here, so a failure at this
		// point still leaves the handle to be closed later.
		if (0 != resultCursor.readByte() || 0 != resultCursor.readByte()) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		// With options mode 0 and success byte 1 the statement becomes type 2, and mode 4 runs
		// onInfoStatus; without options infoCode stays -1 and neither applies.
		int infoCode = -1;
		if (session.getOptions() != null) {
			infoCode = session.getOptions().getMode();
		}
		if (infoCode == 0 && successCode == 1) {
			session.statementType = 2;
		}
		if (infoCode == 4) {
			onInfoStatus();
		}
		// Unless statementType is 2 the operation is closed at once, so only type-2 statements
		// keep a handle for fetchResultMetadata and fetchBatch.
		if (2 != session.statementType) {
			closeOperation();
		}
	}

	/**
	 * Validates the start of a reply frame: the mark is taken, then the reply name, session id and
	 * a struct header are matched against the request; on a mismatch or an error reply the frame
	 * is dropped and pendingError is thrown.
	 */
	protected void checkResponse(byte[] requestString) throws SQLException {
		markPosition();

		// A first short other than -32767 records error 7001 in pendingError; it is thrown only if
		// the status is not 2 or the status-2 checks below fail.
		if (-32767 != resultCursor.readShort()) {
			pendingError = session.networkConnection.errorFactory.createException(7001);
		}

		int status = resultCursor.readShort();
		// Status 3 carries an error: a length-prefixed name plus 4 more bytes are skipped, and
		// readError builds pendingError from the fields that follow.
		if (3 == status) {
			resultCursor.skip(resultCursor.readInt() + 4);
			readError();
		} else if (2 == status) {
			if (requestString.length == resultCursor.readInt()
					&& resultCursor.matchBytes(requestString, requestString.length)
					&& resultCursor.readInt() == session.networkConnection.sessionId
					&& resultCursor.readByte() == 12 && resultCursor.readShort() == 0) {
				return;
			}
			pendingError = session.networkConnection.errorFactory.createException(7001);
		}

		// Reached for status 3, a failed status-2 check, or any other status.
		resetToMark();
		throw pendingError;
	}

	/**
	 * Reads error fields until a type byte of 0: id 1 gives the message, id 2 the error code and
	 * id 3 the SQL state; it stores error 6001 in pendingError instead of throwing.
	 */
	private final void readError() throws SQLException {
		String sqlState = "HY000";
		String message = null;
		int errorCode = 0;

		for (byte typeCode = resultCursor.readByte(); 0 != typeCode; typeCode = resultCursor.readByte()) {
			switch (resultCursor.readShort()) {
				case 1:
					message = resultCursor.readLengthPrefixedString();
					break;
				case 2:
					errorCode = resultCursor.readInt();
					break;
				case 3:
					sqlState = resultCursor.readLengthPrefixedString();
					// State 08S01 is reported as 01000, here and in checkStatus.
					if (sqlState.equals("08S01")) {
						sqlState = "01000";
					}
					break;
			}
		}

		String[] messageArgs = {message};
		// sqlState starts as HY000, so the 40003 fallback applies only if it is null after the
		// loop.
		pendingError = session.networkConnection.errorFactory.createException(6001, messageArgs, null == sqlState ? "40003" : sqlState, errorCode);
	}

	/**
	 * Reads size column descriptions into a new session.resultSet, adding a StatementColumn for
	 * each description whose type field has id 1; descriptions with ids 2 to 6 are checked and
	 * consumed but not added, so the list can hold fewer than size entries.
	 */
	private final void readResultSchema(int size) throws SQLException {
		int typeCode = 0;
		String name;

		// The 12 fixed bytes every description must contain after its name, compared through
		// matchBytes; they are set once because nothing in the loop writes to buffer.
		buffer[0] = 12;
		buffer[1] = 0;
		buffer[2] = 2;
		buffer[3] = 15;
		buffer[4] = 0;
		buffer[5] = 1;
		buffer[6] = 12;
		buffer[9] = buffer[8] = buffer[7] = 0;
		buffer[10] = 1;
		buffer[11] = 12;

		// The old column list is replaced before parsing, so a failure leaves session.resultSet
		// partly filled.
		session.resultSet = new ColumnList();
		int i = 0;
		while (i < size) {
			name = null;
			byte curType = 0;
			int totalPrecision = -1;
			int length = -1;
			if (11 == resultCursor.readByte() && 1 == resultCursor.readShort()) {
				name = resultCursor.readLengthPrefixedString();
				// Only the part after the last dot is kept: "t.col" becomes "col", while ".col"
				// stays as is because the index must be above 0.
				int index = name.lastIndexOf(".");
				if (index > 0) {
					name = name.substring(index + 1);
				}
			} else {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}
			if (!resultCursor.matchBytes(buffer, 12)) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			// The next field id selects the type form: id 1 carries the type code used to index
			// TYPE_NAMES, and ids 2 to 6 are skipped field by field with typeCode set to -1.
			switch (resultCursor.readShort()) {
				case 1:
					if (8 != resultCursor.readByte() || 1 != resultCursor.readShort()) {
						resetToMark();
						throw session.networkConnection.errorFactory.createException(7001);
					}
					typeCode = resultCursor.readInt();
					curType = resultCursor.readByte();
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					curType = resultCursor.readByte();
					while (0 != curType) {
						resultCursor.skipValue(false, curType);
						curType = resultCursor.readByte();
					}
					typeCode = -1;
					break;
			}

			// A type-12 field carries type options: after a type-13 header with key type 11 and
			// value type 12, each key must be PRECISION_KEY, PRECISION_KEY_ALT or SCALE_KEY with
			// an int value, and any other key throws 7001.
			if (12 == curType) {
				resultCursor.skip(2);
				if (13 != resultCursor.readByte()) {
					resetToMark();
					throw session.networkConnection.errorFactory.createException(7001);
				}

				resultCursor.skip(2);
				byte fieldType = resultCursor.readByte();
				byte schemaType = resultCursor.readByte();
				if (11 != fieldType || 12 != schemaType) {
					resetToMark();
					throw session.networkConnection.errorFactory.createException(7001);
				}

				int fieldNum = resultCursor.readInt();
				for (int optionCount = 0; optionCount < fieldNum; ++optionCount) {
					int optionSize = resultCursor.readInt();
					if (optionSize == HiveCommands.PRECISION_KEY.length && resultCursor.matchBytes(HiveCommands.PRECISION_KEY, HiveCommands.PRECISION_KEY.length)) {
						if (8 != resultCursor.readByte() || 1 != resultCursor.readShort()) {
							resetToMark();
							throw session.networkConnection.errorFactory.createException(7001);
						}
						// Both precision keys fill totalPrecision and the scale key fills length,
						// which becomes StatementColumn's last argument; without them both stay
						// -1.
						totalPrecision = resultCursor.readInt();
					} else if (optionSize == HiveCommands.PRECISION_KEY_ALT.length && resultCursor.matchBytes(HiveCommands.PRECISION_KEY_ALT, HiveCommands.PRECISION_KEY_ALT.length)) {
						if (8 != resultCursor.readByte() || 1 != resultCursor.readShort()) {
							resetToMark();
							throw session.networkConnection.errorFactory.createException(7001);
						}
						totalPrecision = resultCursor.readInt();
					} else if (optionSize == HiveCommands.SCALE_KEY.length && resultCursor.matchBytes(HiveCommands.SCALE_KEY, HiveCommands.SCALE_KEY.length)) {
						if (8 != resultCursor.readByte() || 1 != resultCursor.readShort()) {
							resetToMark();
							throw session.networkConnection.errorFactory.createException(7001);
						}
						length = resultCursor.readInt();
					} else {
						resetToMark();
						throw session.networkConnection.errorFactory.createException(7001);
					}

					fieldType = resultCursor.readByte();
					if (0 != fieldType) {
						resetToMark();
						throw session.networkConnection.errorFactory.createException(7001);
					}
				}

				// 4 bytes after the option entries are skipped unchecked.
				resultCursor.skip(4);
			} else if (0 != curType || 0 != resultCursor.readByte() || 0 != resultCursor.readByte()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			// Then an int field with id 3 gives sqlType, optionally followed by a string field
			// that is skipped, and a closing zero byte.
			if (8 == resultCursor.readByte() && 3 == resultCursor.readShort()) {
				int sqlType = resultCursor.readInt();
				byte strOrNul = resultCursor.readByte();
				if (11 == strOrNul) {
					resultCursor.skip(2);
					int strLen = resultCursor.readInt();
					resultCursor.skip(strLen);
					strOrNul = resultCursor.readByte();
				}

				if (0 != strOrNul) {
					resetToMark();
					throw session.networkConnection.errorFactory.createException(7001);
				}

				try {
					// StatementColumn's SQLException is rethrown after dropping the rest of the
					// frame.
					if (-1 != typeCode) {
						StatementColumn statementColumn = new StatementColumn(sqlType, name,
								HiveCommands.TYPE_NAMES[typeCode], HiveCommands.TYPE_NAMES[typeCode].length, session,
								totalPrecision, length);
						session.resultSet.add(statementColumn);
					}
				} catch (SQLException e) {
					resetToMark();
					throw e;
				}


				++i;
				continue;
			}
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}
	}

	@Override
	public int bindParameter(ByteBlock block, int i) throws SQLException {
		return 0;
	}

	private final int readChunkCounted(byte[] target, int offset, int length, int limit) throws SQLException {
		return 0;
	}

	@Override
	public int bindOutParameter(ByteBlock block, int i) throws SQLException {
		return i;
	}

	/**
	 * Copies exactly len bytes from resultCursor's internal buffer, calling fill whenever it runs
	 * dry, each fill limited to the smaller of the bytes still needed and the buffer's capacity;
	 * for len 10000 with 1000 bytes buffered and a 4096-byte buffer, fills of 4096, 4096 and 808
	 * are requested. Returns len.
	 */
	private final int readBytes(byte[] buffer, int off, int len) throws SQLException {
		int length;
		// An empty buffer is filled first so the single-copy path below can succeed.
		if (resultCursor.position == resultCursor.limit) {
			length = len < resultCursor.buffer.length ? len : resultCursor.buffer.length;
			resultCursor.fill(length);
		}

		// When the whole request is already buffered it is copied in one step.
		if (len <= resultCursor.limit - resultCursor.position) {
			System.arraycopy(resultCursor.buffer, resultCursor.position, buffer, off, len);
			resultCursor.position = resultCursor.position + len;
			return len;
		} else {
			length = len;

			int bytesRead = 0;
			while (length > 0) {
				int finish = resultCursor.limit - resultCursor.position;
				if (length > finish) {
					System.arraycopy(resultCursor.buffer, resultCursor.position, buffer, off + bytesRead, finish);
					length -= finish;
					bytesRead += finish;
					resultCursor.position += finish;
					finish = length < resultCursor.buffer.length ? length : resultCursor.buffer.length;
					resultCursor.fill(finish);
				} else {
					System.arraycopy(resultCursor.buffer, resultCursor.position, buffer, off + bytesRead, length);
					bytesRead += length;
					resultCursor.position += length;
					length = 0;
				}
			}

			return len;
		}
	}

	/**
	 * Both stream getters share one ResultStream, so a new call restarts the previous stream;
	 * ascii mode reads through readBytes and binary mode through readChunkCounted.
	 */
	@Override
	public ResultStream getAsciiStream(int length) {
		if (rowStream == null) {
			rowStream = new ResultStream();
		}

		rowStream.startRead(length, false);
		return rowStream;
	}

	@Override
	public ResultStream getBinaryStream(int length) {
		if (rowStream == null) {
			rowStream = new ResultStream();
		}

		rowStream.startRead(length, true);
		return rowStream;
	}

	/**
	 * Reports streamOffset, the bytes the ResultStream has delivered since its last startRead.
	 */
	@Override
	public int getFetchSize() {
		return streamOffset;
	}

	/**
	 * Sends AUTH_PREFIX, a 4-byte length, then a zero byte, the encoded user, a zero byte and the
	 * encoded password; no reply is read here, loginAccepted does that.
	 */
	@Override
	public void sendLogin(ConnectionProperties properties) throws SQLException {
		int length;
		closePendingResults();
		transport.writeBytes(HiveCommands.AUTH_PREFIX.length, HiveCommands.AUTH_PREFIX);
		char[] key = properties.getUserChars();
		char[] value = properties.getPasswordChars();
		// blockSize bytes are reserved per character plus the two zero bytes, then rounded: 5 + 8
		// characters at blockSize 3 need 41 bytes, and (41 + 32) & ~0xf gives 64.
		int bufLen = (key.length + value.length) * session.networkConnection.blockSize + 2;
		if (buffer.length < bufLen) {
			buffer = new byte[(bufLen + 32) & ~0xf];
		}

		// payload: 0, key, 0, value
		buffer[0] = 0;
		try {
			// encode returns the bytes it wrote; the +1 counts the leading zero, so a 5-byte user
			// gives 6, the separator makes it 7, and the password bytes are added after it.
			length = session.networkConnection.charConverter.encode(key, 0, key.length, buffer, 1) + 1;
			buffer[length++] = 0;
			length += session.networkConnection.charConverter.encode(value, 0, value.length, buffer, length);
		} catch (Exception e) {
			throw session.networkConnection.errorFactory.createException(e);
		}
		transport.writeInt(length);
		transport.writeBytes(length, buffer);
		transport.flushBuffer();
	}

	/**
	 * Sends header, then length as an int and the first length bytes of buffer, without a frame
	 * length or any reply check.
	 */
	public void sendBytes(byte[] header, int length, byte[] buffer) throws SQLException {
		closePendingResults();
		transport.writeBytes(header.length, header);
		transport.writeInt(length);
		transport.writeBytes(length, buffer);
		transport.flushBuffer();
	}

	/**
	 * Reads a one-byte status and an int length; a length above 0 has its payload skipped and
	 * counts as refusal, as does any read failure, and only status 5 without payload is accepted.
	 */
	@Override
	public boolean loginAccepted() {
		byte typeOrNul;
		try {
			typeOrNul = resultCursor.readByte();
			int length = resultCursor.readInt();
			if (0 < length) {
				resultCursor.skip(length);
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return 5 == typeOrNul;
	}

	/**
	 * Returns the next int, or 0 when reading fails, and drops the rest of the current frame after
	 * the read; errors are swallowed.
	 */
	public int readInt() {
		int result = 0;

		try {
			result = resultCursor.readInt();
			resetToMark();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns the next byte, or 0 if the read throws.
	 */
	public byte readByte() {
		byte result = 0;

		try {
			result = resultCursor.readByte();
		} catch (SQLException e) {
		}

		return result;
	}

	/**
	 * Opens the session and keeps the server's session bytes in transport.packet for later
	 * requests; the 12-byte body is a struct with id 1 holding a type-8 field with id 1 and value
	 * 0, then two closing zero bytes.
	 */
	@Override
	public void startSession() throws SQLException {
		buffer[0] = 12;
		buffer[1] = 0;
		buffer[2] = 1;
		buffer[3] = 8;
		buffer[4] = 0;
		buffer[5] = 1;
		buffer[6] = buffer[7] = buffer[8] = buffer[9] = buffer[10] = buffer[11] = 0;

		// 4 for writeSequence, plus the name and the 12 body bytes.
		beginPacket(4 + HiveCommands.OPEN_SESSION.length + 12);
		transport.writeBytes(HiveCommands.OPEN_SESSION.length, HiveCommands.OPEN_SESSION);
		transport.writeSequence();
		transport.writeBytes(12, buffer);
		transport.flushBuffer();

		checkResponse(HiveCommands.OPEN_SESSION_REPLY);
		checkStatus((short) 1);

		// An int field with id 2 leads the reply body; its value is read and discarded.
		if (8 == resultCursor.readByte() && 2 == resultCursor.readShort()) {
			resultCursor.readInt();
			// The expected 9 bytes are a struct with id 3, a nested struct with id 1 and a type-11
			// field with id 1; the bytes assembled in buffer from here on become transport.packet.
			buffer[3] = buffer[0] = 12;
			buffer[1] = buffer[4] = buffer[7] = 0;
			buffer[2] = 3;
			buffer[5] = buffer[8] = 1;
			buffer[6] = 11;
			if (!resultCursor.matchBytes(buffer, 9)) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			// Each length is checked by reserveBuffer before its bytes are read; the 32 spare
			// bytes cover the two zero bytes appended after the second copy.
			int length = resultCursor.readInt();
			reserveBuffer(13, length);
			buffer[9] = (byte) (length >> 24);
			buffer[10] = (byte) (length >> 16);
			buffer[11] = (byte) (length >> 8);
			buffer[12] = (byte) (length);
			resultCursor.readBytes(buffer, 13, length);
			int i = 13 + length;
			if (11 != resultCursor.readByte() || 2 != resultCursor.readShort()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}
			buffer[i++] = 11;
			buffer[i++] = 0;
			buffer[i++] = 2;
			length = resultCursor.readInt();
			reserveBuffer(i + 4, length);
			buffer[i++] = (byte) (length >> 24);
			buffer[i++] = (byte) (length >> 16);
			buffer[i++] = (byte) (length >> 8);
			buffer[i++] = (byte) (length);
			resultCursor.readBytes(buffer, i, length);
			i += length;
			if (0 != resultCursor.readByte() || 0 != resultCursor.readByte()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}

			buffer[i++] = 0;
			buffer[i++] = 0;
			// Byte 2 becomes 1, so the stored session bytes open with id 1 instead of the reply's
			// 3; with two 16-byte fields the stored copy is 9+4+16+3+4+16+2 = 54 bytes.
			buffer[2] = 1;
			transport.packet = new byte[i];
			System.arraycopy(buffer, 0, transport.packet, 0, i);
			// An optional type-13 field with id 4 is skipped whole; the reply must then end with
			// two zero bytes.
			byte fieldType = resultCursor.readByte();
			if (13 == fieldType) {
				if (4 != resultCursor.readShort()) {
					resetToMark();
					throw session.networkConnection.errorFactory.createException(7001);
				}
				resultCursor.skipValue(true, 13);
				fieldType = resultCursor.readByte();
			}
			if (0 != fieldType || 0 != resultCursor.readByte()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}
		} else {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}
	}

	/**
	 * Reads the status struct with the given id: its int field with id 1 holds the result code,
	 * then optional fields follow until a zero type byte, with ids 1 and 2 skipped, 3 the SQL
	 * state, 4 the error code and 5 the message.
	 */
	protected void checkStatus(short statusCode) throws SQLException {
		int errorCode = 0;
		String message = null;
		String sqlState = null;

		if ((12 != resultCursor.readByte()) || (statusCode != resultCursor.readShort()) || (8 != resultCursor.readByte()) || (1 != resultCursor.readShort())) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		int resultCode = resultCursor.readInt();
		byte fieldType = resultCursor.readByte();
		while (0 != fieldType) {
			switch (resultCursor.readShort()) {
				case 1:
				case 2:
					resultCursor.skipValue(true, fieldType);
					break;
				case 3:
					sqlState = resultCursor.readLengthPrefixedString();
					if (sqlState.equals("08S01")) {
						sqlState = "01000";
					}
					break;
				case 4:
					errorCode = resultCursor.readInt();
					break;
				case 5:
					message = resultCursor.readLengthPrefixedString();
					break;
			}
			fieldType = resultCursor.readByte();
		}

		// Result codes other than 3 and 4 return normally, leaving the reader right after the
		// status fields; 3 and 4 need two more zero bytes and then throw error 6001 with the
		// message, code and state.
		if (3 != resultCode && 4 != resultCode) {
			return;
		}

		if (0 != resultCursor.readByte() || 0 != resultCursor.readByte()) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}

		String[] messageArgs = {message};
		throw session.networkConnection.errorFactory.createException(6001, messageArgs, null == sqlState ? "40003" : sqlState, errorCode);
	}

	/**
	 * Makes sure buffer can hold length more bytes after the first used ones, with 32 to spare;
	 * growing copies the array, keeping the bytes already assembled.
	 */
	private void reserveBuffer(int used, int length) throws SQLException {
		// Negative lengths, and lengths that would push used + length + 64 past Integer.MAX_VALUE,
		// drop the frame and throw 7001, so needed below cannot overflow.
		if (length < 0 || length > Integer.MAX_VALUE - 64 - used) {
			resetToMark();
			throw session.networkConnection.errorFactory.createException(7001);
		}
		int needed = used + length + 32;
		if (needed > buffer.length) {
			buffer = Arrays.copyOf(buffer, needed);
		}
	}

	/**
	 * Drops what is left of the current reply: buffered bytes are discarded by moving position to
	 * limit, and if the connection's byteCount is still below markPosition the difference is
	 * skipped. It relies on the mark from the latest checkResponse.
	 */
	protected void resetToMark() throws SQLException {
		int remains = resultCursor.connection.byteCount;
		resultCursor.position = resultCursor.limit;
		if (remains < markPosition) {
			resultCursor.skip(markPosition - remains);
		}
	}

	/**
	 * Writes an empty entry-list field: type 13, the field id, element types 11 and 11, and a
	 * count of 0, 9 bytes in all.
	 */
	protected void writeHeader(short property) throws SQLException {
		transport.writeByte((byte) 13);
		transport.writeShort(property);
		transport.writeByte((byte) 11);
		transport.writeByte((byte) 11);
		transport.writeInt(0);
	}

	/**
	 * Copies requestRows rows from the reply into the cache of a BufferedInput in the same layout,
	 * appends the batch's three closing zero bytes, and makes that BufferedInput the resultCursor
	 * so rows are then read from memory. Returns the requested count; a request for 0 reads
	 * nothing.
	 */
	@Override
	public int bufferRows(HiveMetaResultSet resultSet, int requestRows) throws SQLException {
		// This local 256-byte array hides the buffer field; it carries column headers and chunks
		// of long values.
		byte[] buffer = new byte[256];
		int length = 0;

		BufferedInput bufferCursor;
		ColumnList resultSetColumns = session.resultSet;
		int columnCount = resultSetColumns.getCount(0);
		int fieldId = 0;
		int wireType = 0;
		int valueSize = 0;

		int returnRows;
		if (0 == requestRows) return 0;

		HiveImplConnection connection = (HiveImplConnection) session.connection;
		// The connection's spare BufferedInput is reused and detached from the connection; without
		// one, a new one sized like resultCursor's buffer is created.
		if (null == connection.spareInput) {
			bufferCursor = new BufferedInput(session.networkConnection, resultCursor.buffer.length);
		} else {
			bufferCursor = (BufferedInput) connection.spareInput;
			connection.spareInput = null;
		}

		try {
			returnRows = requestRows;
			// The same 8-byte row header readColumnTypes expects, also written to the cache for
			// each row.
			long version = (0xf00010c00000000L | columnCount);
			for (; requestRows > 0; requestRows--) {
				if (version != resultCursor.readLong()) {
					resetToMark();
					throw session.networkConnection.errorFactory.createException(7001);
				}

				bufferCursor.cache.writeLong(version);
				for (int i = 1; i <= columnCount; ++i) {
					StatementColumn statementColumn = (StatementColumn) resultSetColumns.get(i);
					// field id, wire type and fixed value size (-1 for length-prefixed) of each column type
					switch (statementColumn.handler.getTypeCode()) {
						case 160:
							fieldId = 7;
							wireType = 11;
							valueSize = -1;
							break;
						case 161:
							fieldId = 4;
							wireType = 8;
							valueSize = 8;
							break;
						case 162:
							fieldId = 5;
							wireType = 10;
							valueSize = 12;
							break;
						case 163:
							fieldId = 3;
							wireType = 6;
							valueSize = 6;
							break;
						case 164:
							fieldId = 2;
							wireType = 3;
							valueSize = 5;
							break;
						case 165:
						case 166:
							fieldId = 6;
							wireType = 4;
							valueSize = 12;
							break;
						case 167:
							fieldId = 1;
							wireType = 2;
							valueSize = 5;
							break;
						case 168:
							fieldId = 7;
							wireType = 11;
							valueSize = -1;
							break;
						default:
							break;
					}

					if (12 != resultCursor.readByte() || fieldId != resultCursor.readShort()) {
						resetToMark();
						throw session.networkConnection.errorFactory.createException(7001);
					}
					// Header bytes are 12 and the two bytes of fieldId, then the type byte read
					// next, which replaces buffer[3].
					buffer[3] = buffer[0] = 12;
					buffer[1] = (byte) (fieldId >> 8);
					buffer[2] = (byte) (fieldId);
					byte typeCode = resultCursor.readByte();
					buffer[3] = typeCode;
					if (wireType == typeCode) {
						if (0 < valueSize) {
							resultCursor.readBytes(buffer, 4, valueSize);
							bufferCursor.cache.write(buffer, 0, 4 + valueSize);
						} else {
							// For length-prefixed values 10 header bytes are cached (struct
							// header, type, 2 bytes, 4-byte length), then length + 2 bytes are
							// copied in chunks of up to 256: 600 plus 2 go as 256, 256 and 90.
							short length_short = resultCursor.readShort();
							buffer[4] = (byte) (length_short >> 8);
							buffer[5] = (byte) (length_short);
							valueSize = resultCursor.readInt();
							buffer[6] = (byte) (valueSize >> 24);
							buffer[7] = (byte) (valueSize >> 16);
							buffer[8] = (byte) (valueSize >> 8);
							buffer[9] = (byte) (valueSize);
							bufferCursor.cache.write(buffer, 0, 10);
							valueSize += 2;

							while (0 < valueSize) {
								length = valueSize < 256 ? valueSize : 256;
								resultCursor.readBytes(buffer, 0, length);
								bufferCursor.cache.write(buffer, 0, length);
								valueSize -= length;
							}
						}
					} else if (0 != typeCode) {
						resetToMark();
						throw session.networkConnection.errorFactory.createException(7001);
					} else {
						// A 0 type byte is cached with the zero byte after it, 5 bytes in all.
						buffer[4] = resultCursor.readByte();
						bufferCursor.cache.write(buffer, 0, 5);
					}
				}

				// The row's closing byte goes into the cache through putByte at the current
				// position.
				bufferCursor.cache.putByte(bufferCursor.cache.getPosition(), resultCursor.readByte());
			}

			// Three zero bytes must end the batch, and three zeros are cached so a reader of the
			// cache sees the same ending.
			if (0 != resultCursor.readByte() || 0 != resultCursor.readByte() || 0 != resultCursor.readByte()) {
				resetToMark();
				throw session.networkConnection.errorFactory.createException(7001);
			}
			buffer[0] = buffer[1] = buffer[2] = 0;
			bufferCursor.cache.write(buffer, 0, 3);
		} catch (DecodeException serr) {
			// A DecodeException becomes error 6017 with state HY000.
			throw session.networkConnection.errorFactory.createException(6017, "HY000");
		}

		// From here row reads use the cached copy until setInput or fetchBatch restores the
		// network input.
		resultCursor = bufferCursor;
		return returnRows;
	}

	/**
	 * Requests the info string for type i, sent as an int field with id 2 after the session bytes,
	 * and returns the string from the reply's struct with id 2.
	 */
	public String fetchString(int i) throws SQLException {
		String result = null;
		closePendingResults();

		int packetLength = HiveCommands.GET_INFO.length + 4 + 1 + 2 + transport.packet.length + 1 + 2 + 4 + 1 + 1;
		pendingError = null;
		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.GET_INFO.length, HiveCommands.GET_INFO);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(transport.packet.length, transport.packet);
		transport.writeByte((byte) 8);
		transport.writeShort((short) 2);
		transport.writeInt(i);
		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();
		checkResponse(HiveCommands.GET_INFO_REPLY);
		checkStatus((short) 1);

		if (12 != resultCursor.readByte() || 2 != resultCursor.readShort()) {
			throw session.networkConnection.errorFactory.createException(7001);
		}
		if (11 != resultCursor.readByte() || 1 != resultCursor.readShort()) {
			throw session.networkConnection.errorFactory.createException(7001);
		}
		// i is reused for the string's byte length.
		i = resultCursor.readInt();
		result = resultCursor.readString(i);
		if (0 != resultCursor.readByte() || 0 != resultCursor.readByte()
				|| 0 != resultCursor.readByte()) {
			throw session.networkConnection.errorFactory.createException(7001);
		}

		return result;
	}

	/**
	 * Starts a table-listing operation; returns false without sending anything for a non-empty
	 * catalog or when no requested type is recognised, and true after executeRequest has stored
	 * the handle.
	 */
	public boolean getTables(MetadataArgs args) throws SQLException {
		closePendingResults();
		HiveImplConnection connection = (HiveImplConnection) session.connection;
		String catalog = (String) args.get(1);
		if (null != catalog && catalog.length() != 0) {
			return false;
		}

		String schema = (String) args.get(2);
		// With useCurrentSchema, a null or "%" schema is replaced by the connection's current
		// schema; a schema or table name still null or empty becomes the pattern "%".
		if (connection.useCurrentSchema && ((null == schema) || schema.equals("%")))
			schema = connection.getCurrentSchema();
		if (null == schema || schema.length() == 0) {
			schema = "%";
		}

		String tableName = (String) args.get(3);
		if (null == tableName || tableName.length() == 0) {
			tableName = "%";
		}

		byte[] schemaBytes = schema.getBytes(StandardCharsets.UTF_8);
		byte[] tableBytes = tableName.getBytes(StandardCharsets.UTF_8);
		String[] types = (String[]) args.get(4);
		int incTABLE = 0;
		int incVIEW = 0;
		int incSYSTEM = 0;
		int incGTEMP = 0;
		int incLTEMP = 0;
		int incALIAS = 0;
		int incSYNONYM = 0;
		int typeCount = 0;
		int packetLength = -1;

		// When connection.isImpalaServer is set, packetLength stays -1 and none of the additions
		// below apply, so beginPacket writes -1.
		if (!connection.isImpalaServer) {
			packetLength = HiveCommands.GET_TABLES.length + 4 + 1 + 2 + transport.packet.length + 1 + 2 + 4 + 1 + 2 + 4
					+ schemaBytes.length + 1 + 2 + 4 + tableBytes.length + 1 + 2 + 1 + 4 + 1 + 1;
		}
		pendingError = null;

		// With no types every kind is requested: 11 names normally (3 table, 2 view, 2 system and
		// 4 single names), or 7 when isImpalaServer is set, since only the first name of each kind
		// is sent then.
		if (types == null) {
			incSYNONYM = 1;
			incALIAS = 1;
			incLTEMP = 1;
			incGTEMP = 1;
			incSYSTEM = 1;
			incVIEW = 1;
			incTABLE = 1;
			typeCount += connection.isImpalaServer ? 7 : 11;
			if (!connection.isImpalaServer) {
				packetLength += 4 + HiveCommands.TABLE_TYPE_TABLE.length + 4
						+ HiveCommands.TABLE_TYPE_TABLE_ALT1.length + 4
						+ HiveCommands.TABLE_TYPE_TABLE_ALT2.length + 4
						+ HiveCommands.TABLE_TYPE_VIEW.length + 4
						+ HiveCommands.TABLE_TYPE_VIEW_ALT.length + 4
						+ HiveCommands.TABLE_TYPE_SYSTEM.length + 4
						+ HiveCommands.TABLE_TYPE_SYSTEM_ALT.length + 4
						+ HiveCommands.TABLE_TYPE_GLOBAL_TEMPORARY.length + 4
						+ HiveCommands.TABLE_TYPE_LOCAL_TEMPORARY.length + 4
						+ HiveCommands.TABLE_TYPE_ALIAS.length + 4
						+ HiveCommands.TABLE_TYPE_SYNONYM.length;
			}
		} else {
			// Without isImpalaServer, TABLE adds 2 more names and VIEW and SYSTEM 1 more each, so
			// {"TABLE", "VIEW"} gives typeCount 3 + 2 = 5; "SYSTEM TABLE" counts as SYSTEM and
			// unknown names are ignored.
			for (int i = 0; i < types.length; i++) {
				if (types[i].equals("TABLE")) {
					incTABLE = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						typeCount += 2;
						packetLength += 4 + HiveCommands.TABLE_TYPE_TABLE.length + 4
								+ HiveCommands.TABLE_TYPE_TABLE_ALT1.length + 4
								+ HiveCommands.TABLE_TYPE_TABLE_ALT2.length;
					}
				} else if (types[i].equals("VIEW")) {
					incVIEW = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						typeCount++;
						packetLength += 4 + HiveCommands.TABLE_TYPE_VIEW.length + 4
								+ HiveCommands.TABLE_TYPE_VIEW_ALT.length;
					}
				} else if (types[i].equals("SYSTEM") || types[i].equals("SYSTEM TABLE")) {
					incSYSTEM = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						typeCount++;
						packetLength += 4 + HiveCommands.TABLE_TYPE_SYSTEM.length + 4
								+ HiveCommands.TABLE_TYPE_SYSTEM_ALT.length;
					}
				} else if (types[i].equals("GLOBAL TEMPORARY")) {
					incGTEMP = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						packetLength += 4 + HiveCommands.TABLE_TYPE_GLOBAL_TEMPORARY.length;
					}
				} else if (types[i].equals("LOCAL TEMPORARY")) {
					incLTEMP = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						packetLength += 4 + HiveCommands.TABLE_TYPE_LOCAL_TEMPORARY.length;
					}
				} else if (types[i].equals("ALIAS")) {
					incALIAS = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						packetLength += 4 + HiveCommands.TABLE_TYPE_ALIAS.length;
					}
				} else if (types[i].equals("SYNONYM")) {
					incSYNONYM = 1;
					typeCount++;
					if (!connection.isImpalaServer) {
						packetLength += 4 + HiveCommands.TABLE_TYPE_SYNONYM.length;
					}
				}
			}
		}

		if (incTABLE == 0 && incVIEW == 0 && incSYSTEM == 0 && incGTEMP == 0 && incLTEMP == 0 && incALIAS == 0 && incSYNONYM == 0) {
			return false;
		}

		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.GET_TABLES.length, HiveCommands.GET_TABLES);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(transport.packet.length, transport.packet);
		transport.writeByte((byte) 11);
		transport.writeShort((short) 2);
		// Field 2 is sent as an empty string.
		transport.writeInt(0);
		transport.writeByte((byte) 11);
		transport.writeShort((short) 3);
		transport.writeInt(schemaBytes.length);

		int i;
		for (i = 0; i < schemaBytes.length; ++i) {
			transport.writeByte(schemaBytes[i]);
		}

		transport.writeByte((byte) 11);
		transport.writeShort((short) 4);
		transport.writeInt(tableBytes.length);

		for (i = 0; i < tableBytes.length; ++i) {
			transport.writeByte(tableBytes[i]);
		}

		// Types go as a list field with id 5 and element type 11, each written as a 4-byte length
		// and its bytes; the 1 + 2 + 1 + 4 in the length sum is this list header.
		transport.writeByte((byte) 15);
		transport.writeShort((short) 5);
		transport.writeByte((byte) 11);
		transport.writeInt(typeCount);
		if (incTABLE != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_TABLE.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_TABLE.length, HiveCommands.TABLE_TYPE_TABLE);
			if (!connection.isImpalaServer) {
				transport.writeInt(HiveCommands.TABLE_TYPE_TABLE_ALT1.length);
				transport.writeBytes(HiveCommands.TABLE_TYPE_TABLE_ALT1.length, HiveCommands.TABLE_TYPE_TABLE_ALT1);
				transport.writeInt(HiveCommands.TABLE_TYPE_TABLE_ALT2.length);
				transport.writeBytes(HiveCommands.TABLE_TYPE_TABLE_ALT2.length, HiveCommands.TABLE_TYPE_TABLE_ALT2);
			}
		}

		if (incVIEW != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_VIEW.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_VIEW.length, HiveCommands.TABLE_TYPE_VIEW);
			if (!connection.isImpalaServer) {
				transport.writeInt(HiveCommands.TABLE_TYPE_VIEW_ALT.length);
				transport.writeBytes(HiveCommands.TABLE_TYPE_VIEW_ALT.length, HiveCommands.TABLE_TYPE_VIEW_ALT);
			}
		}

		if (incSYSTEM != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_SYSTEM.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_SYSTEM.length, HiveCommands.TABLE_TYPE_SYSTEM);
			if (!connection.isImpalaServer) {
				transport.writeInt(HiveCommands.TABLE_TYPE_SYSTEM_ALT.length);
				transport.writeBytes(HiveCommands.TABLE_TYPE_SYSTEM_ALT.length, HiveCommands.TABLE_TYPE_SYSTEM_ALT);
			}
		}

		if (incGTEMP != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_GLOBAL_TEMPORARY.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_GLOBAL_TEMPORARY.length, HiveCommands.TABLE_TYPE_GLOBAL_TEMPORARY);
		}

		if (incLTEMP != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_LOCAL_TEMPORARY.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_LOCAL_TEMPORARY.length, HiveCommands.TABLE_TYPE_LOCAL_TEMPORARY);
		}

		if (incALIAS != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_ALIAS.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_ALIAS.length, HiveCommands.TABLE_TYPE_ALIAS);
		}

		if (incSYNONYM != 0) {
			transport.writeInt(HiveCommands.TABLE_TYPE_SYNONYM.length);
			transport.writeBytes(HiveCommands.TABLE_TYPE_SYNONYM.length, HiveCommands.TABLE_TYPE_SYNONYM);
		}

		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();
		executeRequest(HiveCommands.GET_TABLES_REPLY);
		return true;
	}

	/**
	 * Starts a column-listing operation; schema, table and column patterns default as in
	 * getTables, and false is returned only for a non-empty catalog.
	 */
	public boolean getColumns(MetadataArgs args) throws SQLException {
		closePendingResults();
		HiveImplConnection connection = (HiveImplConnection) session.connection;
		String catalog = (String) args.get(1);
		if (null != catalog && catalog.length() != 0) {
			return false;
		}

		String schema = (String) args.get(2);
		if (connection.useCurrentSchema && ((null == schema) || schema.equals("%")))
			schema = connection.getCurrentSchema();
		if (null == schema || schema.length() == 0) {
			schema = "%";
		}

		String tableName = (String) args.get(3);
		if (null == tableName || tableName.length() == 0) {
			tableName = "%";
		}

		String columnName = (String) args.get(4);
		if (null == columnName || columnName.length() == 0) {
			columnName = "%";
		}

		byte[] schemaBytes = schema.getBytes(StandardCharsets.UTF_8);
		byte[] tableBytes = tableName.getBytes(StandardCharsets.UTF_8);
		byte[] columnBytes = columnName.getBytes(StandardCharsets.UTF_8);
		int packetLength = -1;
		// As in getTables, isImpalaServer leaves the length at -1.
		if (!connection.isImpalaServer) {
			packetLength = HiveCommands.GET_COLUMNS.length + 4 + 1 + 2 + transport.packet.length + 1 + 2 + 4 + 1 + 2 + 4
					+ schemaBytes.length + 1 + 2 + 4 + tableBytes.length + 1 + 2 + 4 + columnBytes.length + 1 + 1;
		}
		pendingError = null;
		beginPacket(packetLength);
		transport.writeBytes(HiveCommands.GET_COLUMNS.length, HiveCommands.GET_COLUMNS);
		transport.writeSequence();
		transport.writeByte((byte) 12);
		transport.writeShort((short) 1);
		transport.writeBytes(transport.packet.length, transport.packet);
		transport.writeByte((byte) 11);
		transport.writeShort((short) 2);
		transport.writeInt(0);
		transport.writeByte((byte) 11);
		transport.writeShort((short) 3);
		transport.writeInt(schemaBytes.length);

		int i;
		for (i = 0; i < schemaBytes.length; ++i) {
			transport.writeByte(schemaBytes[i]);
		}

		transport.writeByte((byte) 11);
		transport.writeShort((short) 4);
		transport.writeInt(tableBytes.length);

		for (i = 0; i < tableBytes.length; ++i) {
			transport.writeByte(tableBytes[i]);
		}

		transport.writeByte((byte) 11);
		transport.writeShort((short) 5);
		transport.writeInt(columnBytes.length);

		for (i = 0; i < columnBytes.length; ++i) {
			transport.writeByte(columnBytes[i]);
		}
		transport.writeByte((byte) 0);
		transport.writeByte((byte) 0);
		transport.flushBuffer();
		executeRequest(HiveCommands.GET_COLUMNS_REPLY);
		return true;
	}


	/**
	 * InputStream over value bytes, limited to limit bytes per startRead; its progress lives in
	 * the outer fields streamOffset and streamDone, so only one stream per instance can be read at
	 * a time.
	 */
	public class ResultStream extends InputStream {
		int limit;
		boolean blockMode;

		/**
		 * Resets the shared progress so each getter call starts a fresh read.
		 */
		final void startRead(int limit, boolean blockMode) {
			this.limit = limit;
			streamOffset = 0;
			this.blockMode = blockMode;
			streamDone = false;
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
		public int read(byte[] buf) {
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
			int rc = 0;
			if (streamOffset != limit && !streamDone) {
				int toRead = len;
				// The read is clamped to the bytes left: with limit 100, 90 delivered and len 50,
				// only 10 are asked for, and once streamOffset equals limit -1 is returned.
				if (streamOffset + len > limit) {
					toRead = limit - streamOffset;
				}

				try {
					if (!blockMode) {
						rc = readBytes(b, off, toRead);
					} else {
						rc = readChunkCounted(b, off, len, toRead);
						if (0 == rc) {
							return -1;
						}
					}

					streamOffset += rc;
					return rc;
				} catch (Exception err) {
					throw new IOException(err);
				}
			}

			return -1;
		}
	}
}
