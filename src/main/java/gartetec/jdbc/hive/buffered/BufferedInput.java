package gartetec.jdbc.hive.buffered;

import java.io.IOException;
import java.sql.SQLException;

import gartetec.hiveutil.BufferHelper;
import gartetec.hiveutil.DecodeException;
import gartetec.jdbc.hive.BinaryDecoder;
import gartetec.jdbc.hive.network.NetworkConnection;

public class BufferedInput extends BinaryDecoder
{
	public BufferHelper	cache;

	{
		marker = 1;
	}

	/**
	 * Constructs a new buffered reader around the specified network connection.
	 *
	 * @param networkConnection
	 *        network connection to read incoming responses from the server.
	 * @param bufferSize
	 *        size of the buffer to hold intermediate values, at least 4096 bytes.
	 */
	public BufferedInput(final NetworkConnection networkConnection, final int bufferSize)
	{
		super();
		this.connection = networkConnection;
		cache = new BufferHelper();
		// Buffer size is clamped to at least 4096 bytes; a request of 100 gives 4096, a request of
		// 8192 is kept.
		buffer = new byte[bufferSize < (4 * 1024) ? (4 * 1024) : bufferSize];
	}

	/**
	 * Resets the internal buffer of the buffered reader.
	 */
	@Override
	public void reset()
	{
		try
		{
			limit = 0;
			position = 0;
			cache.setActive(true);
			this.connection.connection.spareInput = this;
			input = null;
		}
		catch (final DecodeException ex)
		{}
	}

	/**
	 * Fills the internal buffer. Unread bytes are moved to the start of the buffer before more bytes are read from the
	 * input stream.
	 *
	 * @param needed
	 *        number of bytes that must be available in the buffer.
	 * @throws SQLException
	 */
	@Override
	public void fill(int needed) throws SQLException
	{
		// Unread bytes are shifted to index 0 so the whole tail of the buffer is free for the next
		// read; only the shortfall is then requested.
		final int remaining = limit - position;
		if (remaining > 0)
		{
			System.arraycopy(buffer, position, buffer, 0, remaining);
			limit = remaining;
			position = 0;
			needed -= remaining;
		}
		else
			limit = position = 0;
		// The stream is opened lazily on the first fill after construction or reset, and marked so
		// it can later be rewound to this point.
		if (null == input)
		{
			try
			{
				input = cache.openStream();
				this.input.mark(Integer.MAX_VALUE);
			}
			catch (final Exception e)
			{
				throw this.connection.errorFactory.createException(6017, "HY000");
			}
		}
		// Loops until the requested count has arrived; the end of the stream before that is an error.
		while (needed > 0)
			try
			{
				final int read = input.read(buffer, limit, buffer.length - limit);
				if (read < 0)
					throw this.connection.errorFactory.createException(6017, "HY000");
				needed -= read;
				limit += read;
				this.connection.byteCount += read;
			}
			catch (final IOException e)
			{
				// Any I/O failure while reading is reported as error 6017 with SQL state HY000.
				throw this.connection.errorFactory.createException(6017, "HY000");
			}
	}
}
