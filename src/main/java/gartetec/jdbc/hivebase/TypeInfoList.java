package gartetec.jdbc.hivebase;

import java.util.ArrayList;

/**
 * The ordered type records a driver reports through DatabaseMetaData.getTypeInfo().
 */
public class TypeInfoList extends ArrayList<TypeInfoRecord> {

	private static final long serialVersionUID = 1L;
}
