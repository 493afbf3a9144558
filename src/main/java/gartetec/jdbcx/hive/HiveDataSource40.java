package gartetec.jdbcx.hive;

/**
 * The JDBC 4 form of the Hive data source: unwrap and isWrapperFor, which it inherits.
 */
public class HiveDataSource40 extends HiveDataSource {

    /**
     * Fixed version id, so a serialized data source stays readable while its fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
}
