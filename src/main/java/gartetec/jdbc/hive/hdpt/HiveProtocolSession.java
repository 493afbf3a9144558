/*
 * Sends query and operation requests to the server and parses the binary replies field by field,
 * keeping a copy of the operation handle it receives. executeStatement runs four steps in a fixed
 * order: sendQuery writes the request, openSession reads the reply and rebuilds the handle bytes,
 * readError sends a request carrying that handle, and confirmSession reads the final reply. The
 * handle in operationHandle and the handleValid flag are shared state between these steps.
 * sendOperation and readErrorStatus form a separate request and reply pair that takes a handle
 * from getSessionHandle. Any reply byte that differs from what is expected triggers resetToMark
 * and error 7001.
 */
package gartetec.jdbc.hive.hdpt;

import java.sql.SQLException;

import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.HiveStatement;
import gartetec.jdbc.hive.hiveServer2.HiveResult;
import gartetec.jdbc.hive.network.HiveCommands;
import gartetec.jdbc.hive.network.NetworkConnection;

public class HiveProtocolSession extends HiveResult
{
	private static String	revision	= "$Revision: #4 $";

	public HiveProtocolSession(final NetworkConnection networkConnection, final HiveStatement statement)
	{
		super(networkConnection, statement);
	}

	@Override
	public void useSchema(final String s) throws SQLException
	{
		executeStatement("use " + s);
	}

	@Override
	public void executeStatement(final String s) throws SQLException
	{
		sendQuery(s);
		openSession();
		readError();
		confirmSession();
	}

	/**
	 * Closes any open operation and pending results first, so that a new query never runs while an
	 * earlier handle is still active.
	 */
	public void sendQuery(final String s) throws SQLException
	{
		if (this.handleValid)
			closeOperation();
		closePendingResults();
		int len;
		// The buffer is sized for blockSize bytes per character and grows only when too small.
		// (maxBytes + 63) & 0xffffffe0 adds 63 and then clears the low five bits, giving a
		// multiple of 32; for example, 100 becomes 163 and is cut to 160.
		final int maxBytes = s.length() * this.transport.connection.blockSize;
		if ((s.length() * this.transport.connection.blockSize) > this.buffer.length)
			this.buffer = new byte[(maxBytes + 63) & 0xffffffe0];
		try
		{
			len = this.transport.connection.charConverter.encode(s, this.buffer, 0);
		}
		catch (final DecodeException ex)
		{
			throw this.transport.connection.errorFactory.createException(ex);
		}
		// Each term matches one write below, in order: the command bytes, 4 for the sequence, byte
		// 12 and short 1, the packet, byte 11, short 2, int len, the encoded text, and two zero
		// terminators. Any change to the writes must also change this sum.
		final int totalLength = HiveCommands.SEND_QUERY.length + 4 + 1 + 2 + this.transport.packet.length + 1 + 2 + 4 + len + 1 + 1;
		this.pendingError = null;
		beginPacket(totalLength);
		this.transport.writeBytes(HiveCommands.SEND_QUERY.length, HiveCommands.SEND_QUERY);
		this.transport.writeSequence();
		this.transport.writeByte((byte) 12);
		this.transport.writeShort((short) 1);
		this.transport.writeBytes(this.transport.packet.length, this.transport.packet);
		this.transport.writeByte((byte) 11);
		this.transport.writeShort((short) 2);
		this.transport.writeInt(len);
		this.transport.writeBytes(len, this.buffer);
		this.transport.writeByte((byte) 0);
		this.transport.writeByte((byte) 0);
		this.transport.flushBuffer();
	}

	private final void openSession() throws SQLException
	{
		byte status;
		int pos = 0;
		checkResponse(HiveCommands.OPEN_SESSION);
		// Fills in the expected reply prefix 12 0 1 12 0 1 11 0 1 for matchBytes. These nine bytes
		// also become the start of operationHandle, so byte 2 holds 1 there.
		this.buffer[0] = (this.buffer[3] = 12);
		this.buffer[1] = (this.buffer[4] = this.buffer[7] = 0);
		this.buffer[2] = 1;
		this.buffer[5] = (this.buffer[8] = 1);
		this.buffer[6] = 11;
		if (!this.resultCursor.matchBytes(this.buffer, 9))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		final int bodyLen = this.resultCursor.readInt();
		// Leaves room in the buffer for the 13 bytes already placed and the fixed bytes still to
		// come, so readBytes cannot overrun it.
		checkBodyLength(bodyLen, 13, 20);
		// The length is stored big-endian next to its body, so the handle keeps the bytes exactly
		// as they were received.
		this.buffer[9] = (byte) (bodyLen >> 24);
		this.buffer[10] = (byte) (bodyLen >> 16);
		this.buffer[11] = (byte) (bodyLen >> 8);
		this.buffer[12] = (byte) bodyLen;
		this.resultCursor.readBytes(this.buffer, 13, bodyLen);
		pos = 13 + bodyLen;
		if (11 != this.resultCursor.readByte() || 2 != this.resultCursor.readShort())
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		this.buffer[pos++] = 11;
		this.buffer[pos++] = 0;
		this.buffer[pos++] = 2;
		final int bodyLen2 = this.resultCursor.readInt();
		// The offset includes the four length bytes that are written before this body.
		checkBodyLength(bodyLen2, pos + 4, 13);
		this.buffer[pos++] = (byte) (bodyLen2 >> 24);
		this.buffer[pos++] = (byte) (bodyLen2 >> 16);
		this.buffer[pos++] = (byte) (bodyLen2 >> 8);
		this.buffer[pos++] = (byte) bodyLen2;
		this.resultCursor.readBytes(this.buffer, pos, bodyLen2);
		pos += bodyLen2;
		if (0 != this.resultCursor.readByte() || 8 != this.resultCursor.readByte() || 2 != this.resultCursor.readShort())
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		this.buffer[pos++] = 0;
		this.buffer[pos++] = 8;
		this.buffer[pos++] = 0;
		this.buffer[pos++] = 2;
		final int bodyLen3 = this.resultCursor.readInt();
		this.buffer[pos++] = (byte) (bodyLen3 >> 24);
		this.buffer[pos++] = (byte) (bodyLen3 >> 16);
		this.buffer[pos++] = (byte) (bodyLen3 >> 8);
		this.buffer[pos++] = (byte) bodyLen3;
		if (2 != this.resultCursor.readByte() || 3 != this.resultCursor.readShort())
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		this.buffer[pos++] = 2;
		this.buffer[pos++] = 0;
		this.buffer[pos++] = 3;
		this.buffer[pos++] = this.resultCursor.readByte();
		// An ack of 4 means a 2-byte skip and a double come before the real status byte; any other
		// value is itself the status, and only 0 is accepted.
		final byte ack = this.resultCursor.readByte();
		if (4 == ack)
		{
			this.resultCursor.skip(2);
			this.resultCursor.readDouble();
			status = this.resultCursor.readByte();
		}
		else
			status = ack;
		if (0 != status)
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		this.buffer[pos++] = status;
		// Reuses the existing handle array when its length matches; otherwise it allocates a new
		// one of size pos.
		if ((null == this.operationHandle) || (this.operationHandle.length != pos))
			this.operationHandle = new byte[pos];
		System.arraycopy(this.buffer, 0, this.operationHandle, 0, pos);
		this.handleValid = true;
		checkStatus((short) 2);
		// The reply must end with two zero bytes.
		if ((0 != this.resultCursor.readByte()) || (0 != this.resultCursor.readByte()))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
	}

	private void checkBodyLength(final int length, final int offset, final int trailing) throws SQLException
	{
		// For example, with a 64-byte buffer, offset 13 and trailing 20, lengths from 0 to 31 are
		// accepted.
		if ((length < 0) || (length > (this.buffer.length - offset - trailing)))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
	}

	public void readError() throws SQLException
	{
		if (!this.handleValid)
			closeOperation();
		closePendingResults();
		final int totalLength = HiveCommands.READ_ERROR.length + 4 + 1 + 2 + this.transport.packet.length + this.operationHandle.length + 9 + 1 + 1;
		this.pendingError = null;
		beginPacket(totalLength);
		this.transport.writeBytes(HiveCommands.READ_ERROR.length, HiveCommands.READ_ERROR);
		this.transport.writeSequence();
		this.transport.writeByte((byte) 12);
		this.transport.writeShort((short) 1);
		this.transport.writeBytes(this.transport.packet.length, this.transport.packet);
		// Byte 2 of the handle is set to 2 only for the bytes sent and is then put back to 1, so
		// the stored handle still matches the prefix built in openSession.
		this.operationHandle[2] = 2;
		this.transport.writeBytes(this.operationHandle.length, this.operationHandle);
		this.operationHandle[2] = 1;
		writeHeader((short) 3);
		this.transport.writeByte((byte) 0);
		this.transport.writeByte((byte) 0);
		this.transport.flushBuffer();
	}

	private final void confirmSession() throws SQLException
	{
		checkResponse(HiveCommands.CONFIRM_SESSION);
		checkStatus((short) 1);
		int pos = 0;
		if ((2 != this.resultCursor.readByte()) || (2 != this.resultCursor.readShort()))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		// Rebuilds the confirm fields into the buffer from position 0, overwriting what
		// openSession placed there. operationHandle is a separate copy and is not affected.
		this.buffer[pos++] = 2;
		this.buffer[pos++] = 0;
		this.buffer[pos++] = 2;
		byte status;
		// This status is kept for the statement type decision below.
		status = (this.buffer[pos++] = this.resultCursor.readByte());
		if ((11 != this.resultCursor.readByte() || (3 != this.resultCursor.readShort())))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		final int bodyLen = this.resultCursor.readInt();
		// The body of field 11/3 is skipped without being stored.
		this.resultCursor.skip(bodyLen);
		if ((2 != this.resultCursor.readByte()) || (4 != this.resultCursor.readShort()))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		this.buffer[pos++] = 2;
		this.buffer[pos++] = 0;
		this.buffer[pos++] = 4;
		this.buffer[pos++] = this.resultCursor.readByte();
		if ((0 != this.resultCursor.readByte()) || (0 != this.resultCursor.readByte()))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		// Statement type 2 is set only when the request mode is 0 and the confirm status is 1;
		// otherwise the batch is cleared.
		if ((this.session.getOptions() != null) && (this.session.getOptions().getMode() == 0) && (status == 1))
			this.session.statementType = 2;
		// Every statement type except 2 ends by closing the operation.
		if (2 != this.session.statementType)
			closeOperation();
	}

	/**
	 * Returns the stored array itself. It is null until openSession has succeeded, and
	 * sendOperation changes byte 2 of whatever array it is given while it is being sent.
	 */
	public byte[] getSessionHandle()
	{
		return this.operationHandle;
	}

	public void sendOperation(final byte[] bs) throws SQLException
	{
		// Unlike sendQuery, nothing is closed first. The size is the command, 4 for the sequence,
		// 3 for byte 12 and short 1, the packet, the handle and two terminators.
		final int totalLength = HiveCommands.SEND_OPERATION.length + 4 + 1 + 2 + this.transport.packet.length + bs.length + 1 + 1;
		this.pendingError = null;
		beginPacket(totalLength);
		this.transport.writeBytes(HiveCommands.SEND_OPERATION.length, HiveCommands.SEND_OPERATION);
		this.transport.writeSequence();
		this.transport.writeByte((byte) 12);
		this.transport.writeShort((short) 1);
		this.transport.writeBytes(this.transport.packet.length, this.transport.packet);
		bs[2] = 2;
		this.transport.writeBytes(bs.length, bs);
		bs[2] = 1;
		this.transport.writeByte((byte) 0);
		this.transport.writeByte((byte) 0);
		this.transport.flushBuffer();
	}

	public void readErrorStatus() throws SQLException
	{
		int errorCode = 0;
		String sqlState = null;
		String flattened = null;
		checkResponse(HiveCommands.READ_ERROR_STATUS);
		if (12 != this.resultCursor.readByte() || (1 != this.resultCursor.readShort()))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		if (8 != this.resultCursor.readByte() || (1 != this.resultCursor.readShort()))
		{
			resetToMark();
			throw this.session.networkConnection.errorFactory.createException(7001);
		}
		final int count = this.resultCursor.readInt();
		// Reads typed fields until a type byte of 0 is found. Field ids 1 and 2 are skipped
		// according to their type.
		for (byte field = this.resultCursor.readByte(); 0 != field; field = this.resultCursor.readByte())
			switch (this.resultCursor.readShort())
			{
			case 1:
			case 2:
			{
				this.resultCursor.skipValue(true, field);
				break;
			}
			case 3:
			{
				// sql state
				sqlState = this.resultCursor.readLengthPrefixedString();
				// SQL state 08S01 is reported as 01000.
				if (sqlState.equals("08S01"))
					sqlState = "01000";
				break;
			}
			case 5:
			{
				flattened = this.resultCursor.readLengthPrefixedString();
				break;
			}
			case 4:
			{
				// error code
				errorCode = this.resultCursor.readInt();
				break;
			}
			}
		// An exception is raised only when the message starts with 150005 and count is 3 or 4; in
		// every other case the method returns normally. When no SQL state was sent, 40003 is used.
		if ((null != flattened) && flattened.startsWith("150005") && ((3 == count) || (4 == count)))
		{
			resetToMark();
			final String[] args =
			{ flattened };
			throw this.session.networkConnection.errorFactory.createException(6001, args, ((null == sqlState) ? "40003" : sqlState), errorCode);
		}
	}
}
