package gartetec.jdbc.hive;

import java.sql.SQLException;

import gartetec.jdbc.hivebase.BaseSqlFactory;

public class SqlFactory extends BaseSqlFactory
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Creates a factory bound to the given Hive connection.
     *
     * @param connection the Hive connection
     */
    public SqlFactory(HiveImplConnection connection)
    {
        super(connection.baseConnection);
    }

    /**
     * Bulk load is not supported for Hive.
     *
     * @throws SQLException always
     */
    @Override
    protected long executeBulkLoad() throws SQLException
    {
        // Always throws 6003, naming DDBulkLoad.load() as the error parameter.
        throw baseConnection.session.errorFactory.createException(6003, new String[] { "DDBulkLoad.load()" });

    }

    @Override
    public void close()
    {
        super.close();
    }

}
