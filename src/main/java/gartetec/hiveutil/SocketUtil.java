package gartetec.hiveutil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Opens and configures the socket of a connection from its properties.
 */
public final class SocketUtil {

	/** Connects to host:port, waiting at most loginTimeout seconds (0 or unset: no limit). */
	public static Socket createSocket(String host, int port, Properties props) throws IOException {
		// A missing or blank loginTimeout means no limit; text that is not an integer throws
		// NumberFormatException before any socket is made.
		String timeout = props.getProperty("loginTimeout");
		int seconds = timeout == null || timeout.trim().length() == 0 ? 0 : Integer.parseInt(timeout.trim());
		Socket socket = new Socket();
		// Zero or negative seconds give a timeout of 0, which means no limit. Above 2147483
		// seconds the millisecond int overflows, and connect rejects a negative timeout.
		socket.connect(new InetSocketAddress(host, port), seconds > 0 ? seconds * 1000 : 0);
		return socket;
	}

	/** Sends requests without delay; positive sizes set the receive and send buffers. */
	public static void configureSocket(Socket socket, Properties props, int receiveBufferSize, int sendBufferSize)
			throws IOException {
		// Buffer sizes of zero or below leave the platform defaults in place.
		socket.setTcpNoDelay(true);
		if (receiveBufferSize > 0)
			socket.setReceiveBufferSize(receiveBufferSize);
		if (sendBufferSize > 0)
			socket.setSendBufferSize(sendBufferSize);
	}
}
