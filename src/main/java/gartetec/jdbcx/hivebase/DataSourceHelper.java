package gartetec.jdbcx.hivebase;

import gartetec.jdbc.hivebase.BaseConnection;
import gartetec.jdbc.hivebase.BaseDataSourceUtil;

/***
 ** Helpers for finding the connection that belongs to a data source.
 **/

class DataSourceHelper extends BaseDataSourceUtil {

    private static String footprint = "$Revision: #1 $";

    protected static String getDataSourceKey(BaseDataSource dataSource){
        // The key comes from the data source's toString, so two sources with equal strings share
        // one connection entry.
        return makeKey (dataSource.toString(), "DataSource");
    } // getDataSourceKey

    /***
     ** Get the BaseConnection object associated with the data source.
     **/
    protected static BaseConnection getDataSourceConnection (BaseDataSource dataSource) {
        // Uses the same key as getDataSourceKey.
        return findConnection(getDataSourceKey (dataSource));
    } // getDataSourceConnection

} // class DataSourceHelper
