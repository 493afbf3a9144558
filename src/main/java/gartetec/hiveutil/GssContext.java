package gartetec.hiveutil;

/**
 * The client side of a SASL GSSAPI (Kerberos) exchange.
 */
public interface GssContext {

	/** Sets up the context before the first token. */
	public void start() throws DecodeException;

	/** The first token; in is null. */
	public byte[] nextToken(byte[] in) throws DecodeException;

	/** The answer to the server's token of len bytes. */
	public byte[] nextToken(byte[] in, int len) throws DecodeException;
}
