package gartetec.jdbc.hivebase;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;

/**
 * The property catalogue a connection declares: names, descriptions, defaults, choices and
 * whether each is required.
 */
public class PropertyRegistry {

	/**
	 * A list keeps the properties in the order they were added.
	 */
	final ArrayList<DriverPropertyInfo> properties = new ArrayList<DriverPropertyInfo>();

	public void addProperty(String name, String description, String defaultValue, String[] choices, boolean required) {
		DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
		info.description = description;
		info.choices = choices;
		info.required = required;
		properties.add(info);
	}
}
