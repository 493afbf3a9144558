/*
 * Hive-specific subclass of BaseLocalMessages that adds nothing beyond calling the base
 * constructor.
 */
package gartetec.jdbc.hive;

import gartetec.jdbc.hivebase.BaseLocalMessages;

public class HiveLocalMessages extends BaseLocalMessages 
{
	private static String footprint = "$Revision: #3 $";
	
	public HiveLocalMessages()
	{
		super();
	}
}
