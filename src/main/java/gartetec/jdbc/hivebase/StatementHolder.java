package gartetec.jdbc.hivebase;

import java.sql.SQLException;
import java.util.ArrayList;

import gartetec.hiveutil.StatementInfo;

/**
 * The internal statement of one user statement: its parsed SQL, the rows of bound parameters,
 * the fetch size and the owning connection. The subclass runs it against the database.
 */
public abstract class StatementHolder {

	/** The owning connection, set by BaseConnection.createHolder. */
	public ConnectionHolder connection;
	/** Rows asked per fetch; 0 leaves the choice to the subclass. */
	public int fetchSize;
	/** The request being run, set by prepare. */
	protected StatementRequest parsedSql;
	/** The rows of bound parameters; the first is the one executed. */
	public final Batches batches = new Batches();

	/** The rows of parameters of a statement. */
	public static class Batches extends ArrayList<RowBatch> {

		public Object getBatch(int index) {
			// An index past the end gives null instead of throwing. A negative index still throws.
			return index < size() ? get(index) : null;
		}
	}

	public void prepare(StatementRequest request) throws SQLException {
		// Only records the request. A subclass that overrides prepare should call this so that
		// getOptions sees the request.
		parsedSql = request;
	}

	/** The options of the request being run. */
	public StatementRequest getOptions() {
		// Null until prepare has run.
		return parsedSql;
	}

	/** Whether rows are streamed on another channel while the statement runs. */
	public boolean isStreaming() {
		// False by default. A subclass that streams overrides this, and then flush may have work
		// to do.
		return false;
	}

	/** Waits for pending output; nothing is pending once execute has returned. */
	public void flush() throws SQLException {
	}

	public abstract void execute() throws SQLException;

	public abstract int consumeStatementType() throws SQLException;

	public abstract ResultHandle getResultMetadata(ResultHandle continuationCookie) throws SQLException;

	public abstract MetaDataResultSet createResultSet() throws SQLException;

	public abstract int getUpdateCount() throws SQLException;

	public abstract int getAutoKeysMode(String autoKeysAllowed);

	public abstract void beforeExecute() throws SQLException;

	public abstract boolean hasMoreResults();

	public abstract void afterExecute() throws SQLException;

	public abstract void processCancelResponse() throws SQLException;

	public abstract ResultHandle getNextResult() throws SQLException;

	public abstract boolean supportsBatch();

	public abstract boolean supportsMultipleResults();

	public abstract boolean acceptsInfo(StatementInfo info);

	public abstract MetaDataResultSet openResultSet(int requestType) throws SQLException;

	public abstract void setParametersPending() throws SQLException;

	public abstract void addBatch(RowBatch batch) throws SQLException;

	public abstract void attachResultSet(MetaDataResultSet rs) throws SQLException;
}
