/*
 * Wraps an XML value held as a string. getString and the stream getters read the text and raise
 * error 6009 once it is null. The stream setters and the Source and Result accessors each raise
 * error 6003 with their method name.
 */
package gartetec.jdbc.hivebase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLXML;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * The driver's SQLXML over the text of a value; getReader reads it whatever state the object is
 * in. Only setString changes it.
 */
public class HiveSQLXML implements SQLXML {

	private String text;

	private final ExceptionFactory errors;

	public HiveSQLXML(String text, BaseConnection connection, ExceptionFactory errors) {
		this.text = text;
		this.errors = errors;
	}

	/**
	 * Returns null for freed or null text instead of raising 6009 as getString does.
	 */
	public Reader getReader() {
		return this.text == null ? null : new StringReader(this.text);
	}

	public String getString() throws SQLException {
		if (this.text == null)
			throw this.errors.createException(6009);
		return this.text;
	}

	/**
	 * Accepts null, after which getString and both stream getters raise 6009.
	 */
	public void setString(String value) throws SQLException {
		this.text = value;
	}

	public Reader getCharacterStream() throws SQLException {
		return new StringReader(getString());
	}

	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(getString().getBytes(StandardCharsets.UTF_8));
	}

	public OutputStream setBinaryStream() throws SQLException {
		throw this.errors.createException(6003, new String[] { "SQLXML.setBinaryStream" });
	}

	public Writer setCharacterStream() throws SQLException {
		throw this.errors.createException(6003, new String[] { "SQLXML.setCharacterStream" });
	}

	public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
		throw this.errors.createException(6003, new String[] { "SQLXML.getSource" });
	}

	public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
		throw this.errors.createException(6003, new String[] { "SQLXML.setResult" });
	}

	/**
	 * Only drops the text, so a later setString makes the object usable again.
	 */
	public void free() throws SQLException {
		this.text = null;
	}
}
