package gartetec.jdbc.hivebase;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * The row source behind a result: fetchNext moves to the next row and getValue gives a cell of it.
 * BaseResultSet turns it into a java.sql.ResultSet.
 */
public abstract class MetaDataResultSet {

	/** Which kind of result this is (0 query, 1 columns, 2 table names, 3 schemas, 4 tables). */
	protected int type;
	protected int fetcherState;

	/** The statement that owns the result, set by initialize. */
	public StatementHolder statement;
	public ExceptionFactory errorFactory;

	public MetaDataResultSet() {
	}

	/**
	 * Must run before errorFactory is used; both fields stay null until then.
	 */
	public void initialize(StatementHolder statement) {
		this.statement = statement;
		this.errorFactory = statement.connection.errorFactory;
	}

	/** The cell of the current row at the 1-based column index. */
	public abstract DataValue getValue(int columnIndex, int columnType) throws SQLException;

	/** Moves to the next row; false when there is none. */
	public abstract boolean fetchNext(int direction) throws SQLException;

	/**
	 * The hooks below do nothing by default, so a subclass overrides only the ones it needs.
	 */
	public void reset() {
	}

	public void close() throws SQLException {
	}

	/** Rows are read once from the server and not cached, unless a subclass does so. */
	public void cacheRow() throws SQLException {
	}

	public int getMode() {
		return 0;
	}

	/**
	 * With no caching there are no rows or state to read back, so these give null and the writes
	 * do nothing.
	 */
	public CachedRows readRows(RandomAccessFile input) throws SQLException, IOException {
		return null;
	}

	public CachedState readState(RandomAccessFile input) throws SQLException, IOException {
		return null;
	}

	public void writeRows(RandomAccessFile file, CachedRows rows) throws SQLException, IOException {
	}

	public void writeState(RandomAccessFile file, CachedState state) throws SQLException, IOException {
	}

	public void setBatchSize(int rows) {
	}

	/**
	 * Accepts every state unless a subclass checks.
	 */
	protected boolean checkQueryState(int state) throws SQLException {
		return true;
	}

	/**
	 * A subclass that has columns must override this.
	 */
	public int getColumnCount() throws SQLException {
		return 0;
	}
}
