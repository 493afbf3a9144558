package gartetec.jdbc.hivebase;

/**
 * The resolved property set of one connection: the values of the URL, the Properties and the
 * registered defaults, with the user and password kept apart as characters.
 */
public class ConnectionProperties extends ConnectionSettings {

	private char[] user;
	private char[] password;

	/** The value as a number, 0 when it is missing or not a number. */
	public int getIntProperty(String key) {
		try {
			// A missing key gives null, and its NullPointerException is caught like a parse
			// failure, so both read as 0. Surrounding spaces are trimmed first.
			return Integer.parseInt(getProperty(key).trim());
		}
		catch (RuntimeException e) {
			return 0;
		}
	}

	public char[] getUserChars() {
		return user;
	}

	public char[] getPasswordChars() {
		return password;
	}

	public void setUser(char[] user) {
		this.user = user;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}
}
