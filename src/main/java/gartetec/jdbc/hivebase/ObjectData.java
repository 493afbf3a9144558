/*
 * Stores a data value as the Java object it was set with. It resolves stream, reader and LOB
 * holders to bytes or text only when value() is called. A null value and the isNull flag are kept
 * in step by each setter.
 */
package gartetec.jdbc.hivebase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A data value held as the Java object it was set with (value-format codes at BaseDataFactory).
 * Streams, readers and LOBs are read as their bytes or text.
 */
public class ObjectData extends BaseData {

	private Object value;

	@Override
	public void populateFromData(BaseData data) throws SQLException {
		super.populateFromData(data);
		this.type = data.type;
		// Copies the other value's type and its getObject result, skipping the call when the
		// copied null flag is set.
		this.value = this.isNull ? null : data.getObject();
	}

	@Override
	protected void convertRawValues() throws SQLException {
		// The first raw value is taken as the whole value.
		this.value = this.rawValues[0];
		this.isNull = this.value == null;
	}

	@Override
	public void clearValues() {
		this.isNull = true;
		this.value = null;
		this.valuesPending = false;
		this.rawValues = null;
	}

	@Override
	public void setValue(int type, Object value) throws SQLException {
		this.type = type;
		this.valuesPending = false;
		this.rawValues = null;
		this.isNull = value == null;
		// A BigInteger is widened to BigDecimal, so later numeric conversions see a decimal.
		this.value = value instanceof BigInteger ? new BigDecimal((BigInteger) value) : value;
	}

	@Override
	public Object getObject() throws SQLException {
		return this.isNull ? null : value();
	}

	@Override
	public String getStringValue() throws SQLException {
		return getString(-1, this.connection.errorFactory);
	}

	@Override
	protected Object value() throws SQLException {
		Object v = this.value;
		if (v instanceof StreamValue) {
			byte[] b = ((StreamValue) v).data;
			// Type 15 decodes the bytes as ISO-8859-1, one character per byte; every other type
			// returns the bytes unchanged.
			return this.type == 15 ? new String(b, StandardCharsets.ISO_8859_1) : b;
		}
		if (v instanceof ReaderValue)
			return ((ReaderValue) v).text;
		if (v instanceof Blob)
			return ((Blob) v).getBytes(1L, (int) ((Blob) v).length());
		if (v instanceof Clob)
			return ((Clob) v).getSubString(1L, (int) ((Clob) v).length());
		return v;
	}
}
