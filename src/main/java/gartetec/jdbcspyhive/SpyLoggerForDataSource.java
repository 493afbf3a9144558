package gartetec.jdbcspyhive;

import java.io.PrintWriter;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * The spy logger of a data source: it writes to that data source's log writer.
 */
public class SpyLoggerForDataSource extends SpyLogger {

    private DataSource dataSource;

    public void init(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    protected PrintWriter getWriter() {
        try {
            // With no data source, or a log writer that cannot be read, nothing is logged and the
            // spied call goes on.
            return dataSource == null ? null : dataSource.getLogWriter();
        } catch (SQLException e) {
            return null;
        }
    }
}
