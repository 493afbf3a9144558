package gartetec.jdbc.hivebase;

import java.sql.NClob;

/**
 * The driver's NClob: a ClobImpl over national-character text.
 */
public class HiveNClob extends ClobImpl implements NClob {

	/**
	 * All behaviour comes from ClobImpl; this class only adds the NClob type.
	 */
	public HiveNClob(String text, BaseConnection connection, ExceptionFactory errors) {
		super(text, connection, errors);
	}
}
