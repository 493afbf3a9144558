package gartetec.jdbc.hivebase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One {fn name(arguments)} escape. The function id is the position of the name in the sorted list
 * of JDBC scalar functions (ABS = 0 ... YEAR = 71); an unknown name has id -1.
 */
public class EscapeFunction {

	/**
	 * Must stay sorted in String order for binarySearch; CHARACTER_LENGTH precedes CHAR_LENGTH
	 * because 'A' sorts before '_'. Adding a name shifts the ids of every name after it.
	 */
	static final String[] FUNCTIONS = { "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2",
		"BIT_LENGTH", "CEILING", "CHAR", "CHARACTER_LENGTH", "CHAR_LENGTH", "CONCAT", "CONVERT",
		"COS", "COT", "CURDATE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME",
		"DATABASE", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE",
		"EXP", "EXTRACT", "FLOOR", "HOUR", "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE",
		"LOG", "LOG10", "LTRIM", "MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "PI",
		"POSITION", "POWER", "QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE", "RIGHT", "ROUND",
		"RTRIM", "SECOND", "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN",
		"TIMESTAMPADD", "TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR" };

	private final String text;
	private final int functionId;
	private final ArrayList<StringBuilder> arguments = new ArrayList<StringBuilder>();

	/**
	 * text is the call as written inside the escape, such as "LEFT(s, 3)".
	 */
	public EscapeFunction(String text) {
		this.text = text;
		int open = text.indexOf('(');
		String name = (open < 0 ? text : text.substring(0, open)).trim().toUpperCase();
		int id = Arrays.binarySearch(FUNCTIONS, name);
		functionId = id < 0 ? -1 : id;
		int close = text.lastIndexOf(')');
		// With no ')' after the '(', no arguments are parsed and getArgument returns empty
		// builders.
		if (open < 0 || close < open)
			return;
		// Arguments are split at the commas outside parentheses and quotes.
		int depth = 0;
		int start = open + 1;
		char quote = 0;
		for (int i = start; i <= close; i++) {
			char c = text.charAt(i);
			if (0 != quote) {
				// A backslash inside quotes skips the next character, so an escaped quote does not
				// end the string.
				if ('\\' == c)
					i++;
				else if (quote == c)
					quote = 0;
			} else if ('\'' == c || '"' == c)
				quote = c;
			else if ('(' == c)
				depth++;
			else if (')' == c && depth > 0)
				depth--;
			else if ((',' == c && 0 == depth) || i == close) {
				String arg = text.substring(start, i).trim();
				// An empty last argument is kept only after a comma or other arguments, so "NOW()"
				// has none and "F(a,)" has two, the second empty.
				if (arg.length() > 0 || ',' == c || !arguments.isEmpty())
					arguments.add(new StringBuilder(arg));
				start = i + 1;
			}
		}
	}

	public int getFunctionId() {
		return functionId;
	}

	/**
	 * Returns argument index (from 1), trimmed; changes to it are kept for later calls.
	 */
	public StringBuilder getArgument(int index) {
		// An index past the parsed count pads with empty builders, so getArgument(3) on a
		// one-argument call grows the list to three.
		while (arguments.size() < index)
			arguments.add(new StringBuilder());
		return arguments.get(index - 1);
	}

	public String getText() {
		return text;
	}
}
