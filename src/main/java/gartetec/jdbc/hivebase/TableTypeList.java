package gartetec.jdbc.hivebase;

import java.util.ArrayList;

/**
 * The TABLE_TYPE values a driver reports through DatabaseMetaData.getTableTypes().
 */
public class TableTypeList extends ArrayList<String> {
}
