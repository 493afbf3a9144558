package gartetec.jdbc.hivebase;

import java.util.ArrayList;

/**
 * The ordered type records a driver reports through DatabaseMetaData.getTypeInfo().
 */
public class TypeInfoList extends ArrayList<TypeInfoRecord> {
}
