package gartetec.jdbc.hivebase;

/**
 * One row of DatabaseMetaData.getTypeInfo(); also the type descriptor used to fill getColumns rows.
 */
public class TypeInfoRecord {

	/**
	 * Boxed types let any field stay null when the type has no such attribute.
	 */
	public String typeName;
	public Short dataType;
	public Integer precision;
	public String literalPrefix;
	public String literalSuffix;
	public Short nullable;
	public Boolean caseSensitive;
	public Short searchable;
	public Boolean unsignedAttribute;
	public Boolean fixedPrecScale;
	public Boolean autoIncrement;
	public String localTypeName;
	public Short minimumScale;
	public Short maximumScale;
	public Integer numPrecRadix;
}
