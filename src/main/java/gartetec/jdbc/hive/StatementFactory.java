/*
 * Rewrites JDBC escape clauses into Hive SQL text. translateFunction dispatches on the escape's
 * function id. It either returns a fixed Hive expression or splices the escape's arguments into
 * Hive function calls, and otherwise falls back to the escape's own text. translateLiteral turns
 * timestamp, time and date literals into Hive cast or quoted-string forms. Unsupported escapes and
 * expressions raise errors through the inherited exceptions factory, and the DATABASE function
 * reads the current schema from the connection given at construction.
 */
package gartetec.jdbc.hive;

import java.sql.SQLException;

import gartetec.jdbc.hivebase.EscapeExpression;
import gartetec.jdbc.hivebase.EscapeFunction;
import gartetec.jdbc.hivebase.EscapeLiteral;
import gartetec.jdbc.hivebase.EscapeProcedure;
import gartetec.jdbc.hivebase.EscapeTranslator;

public class StatementFactory extends EscapeTranslator
{
    private static String footprint = "$Revision: #2 $";

    /**
     * Connection whose currentSchema is embedded by the DATABASE translation; the constructor sets
     * it once.
     */
    HiveImplConnection connection;

    StatementFactory(HiveImplConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public int getConversionMode(int dataType)
    {
        // Only data type 8208 gets mode 1; every other type, including ones not known here, gets
        // mode 2.
        return (8208 != dataType)?2:1;
    }

    @Override
    public String translateUnsupportedEscape(EscapeProcedure procedure) throws SQLException
    {
        // Escaped procedure calls are never translated; each one raises error 7006 with SQLState
        // 42000.
        throw exceptions.createException(7006, "42000");
    }

    @Override
    public String translateFunction(EscapeFunction function) throws SQLException
    {
        // Each branch below matches one function id, builds Hive text from the escape's arguments
        // numbered from 1 and returns at once, so the order of the checks does not change the
        // result.
        if (32 == function.getFunctionId())
        {// INSERT
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            StringBuilder arg2=function.getArgument(2);
            StringBuilder arg3=function.getArgument(3);
            StringBuilder arg4=function.getArgument(4);
            // Keeps the text before position arg2, then arg4, then the rest after skipping arg3
            // characters: INSERT(s, 3, 2, 'x') becomes concat(substr(s, 0, 3-1), 'x',
            // substr(s,3+2)).
            result.append("concat(substr(");
            result.append(arg1);
            result.append(", 0, ");
            result.append(arg2);
            result.append("-1), ");
            result.append(arg4);
            result.append(", substr(");
            result.append(arg1);
            result.append(',');
            result.append(arg2);
            result.append('+');
            result.append(arg3);
            result.append("))");
            return result.toString();
        }
        if (34 == function.getFunctionId())
        {// LEFT
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            StringBuilder arg2=function.getArgument(2);
            // Takes arg2 characters from the start of arg1, using 0 as the start position.
            result.append("substr(");
            result.append(arg1);
            result.append(", 0, ");
            result.append(arg2);
            result.append(')');
            return result.toString();
        }
        if (53 == function.getFunctionId())
        {// REPLACE
            return "regexp_"+function.getText();
        }
        if (54 == function.getFunctionId())
        {// RIGHT
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            StringBuilder arg2=function.getArgument(2);
            // Starts at length+1-n so that only the last n characters remain: for a 5-character
            // string and n = 2 the start is 4, leaving characters 4 and 5.
            result.append("substr(");
            result.append(arg1);
            result.append(", length(");
            result.append(arg1);
            result.append(")+1-");
            result.append(arg2);
            result.append(')');
            return result.toString();
        }
        if (14 == function.getFunctionId())
        {// COT
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            result.append("1/tan(");
            result.append(arg1);
            result.append(')');
            return result.toString();
        }
        if (41 == function.getFunctionId())
        {// PI
            return 'p'+function.getText();
        }
        if (31 == function.getFunctionId())
        {// IFNULL
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            StringBuilder arg2=function.getArgument(2);
            // arg1 is written twice, once in the test and once as the value, so the expression is
            // evaluated in both places; arg2 is used only when arg1 is null.
            result.append("if(");
            result.append(arg1);
            result.append(" IS NOT NULL, ");
            result.append(arg1); 
            result.append(',');
            result.append(arg2);
            result.append(')');
            return result.toString();
        }
        if (20 == function.getFunctionId())
        {// DATABASE
            StringBuilder result=new StringBuilder();
            // Wrapping the schema name in single quotes makes the result a string literal rather
            // than a column reference.
            result.append('\'');
            result.append(connection.currentSchema);
            result.append('\'');
            return result.toString();
        }
        if (70 == function.getFunctionId())
        {// WEEK
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            result.append("weekofyear(");
            result.append(arg1);
            result.append(')');
            return result.toString();
        }        
        if (49 == function.getFunctionId())
        {// QUARTER
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1);
            // Month divided by 3 and rounded up gives the quarter: month 5 gives 5/3, about 1.67,
            // which ceil raises to 2 before the cast to int.
            result.append("cast(ceil(month(");
            result.append(arg1);
            result.append(")/3) as int)");
            return result.toString();
        }        
        if (44 == function.getFunctionId())
        {// CURRENT_TIMESTAMP()
            // All three current-time forms start from unix_timestamp() formatted by from_unixtime
            // as 'yyyy-MM-dd HH:mm:ss' text; the date form applies to_date to it, and the time
            // form takes the substring from position 12.
            return "cast(from_unixtime(unix_timestamp()) as timestamp)";
        }        
        if (15 == function.getFunctionId())
        {// CURRENT_DATE()
            return "to_date(from_unixtime(unix_timestamp()))";
        }        
        if (19 == function.getFunctionId())
        {// CURRENT_TIME()
            return "substr(from_unixtime(unix_timestamp()), 12)";
        }        
        if (65 == function.getFunctionId())
        {// TIMESTAMPADD(unit, count, timestamp)
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1); // unit
            StringBuilder arg2=function.getArgument(2); // count
            StringBuilder arg3=function.getArgument(3); // timestamp
            
            // Strips trailing and then leading spaces so that the first and last characters are
            // the literal's quotes and the index checks below line up.
            int sl=arg3.length()-1;
            while (' '==arg3.charAt(sl))
                arg3.deleteCharAt(sl--);
            while (' '==arg3.charAt(0))
                arg3.deleteCharAt(0);

            // looks like a timestamp or a date: 
            if ((9 < (sl=arg3.length())) && ('\''==arg3.charAt(0)) && (sl < 21))
            {
                // A quoted literal of 10 to 20 characters is classified by shape. A '-' at index 5
                // marks a 'YYYY-MM-DD' date: its first 11 characters (quote plus date) are kept,
                // and a midnight time and closing quote are appended. A ':' at index 3 marks an
                // 'HH:MM:SS' time, which is prefixed with today's date. A full quoted timestamp
                // has 21 characters, so it is left unchanged.
                if ('-'==arg3.charAt(5))
                { 
                   //date
                   arg3.setLength(11); // keep the date part only
                   // set default time for date
                   arg3.append(" 00:00:00.0'");
                }
                else if (':'==arg3.charAt(3))
                { 
                   //time
                   arg3.insert(0, "concat(to_date(from_unixtime(unix_timestamp())), ' ',");
                   // Closes the concat call that was inserted at index 0.
                   arg3.append(")");
                }
            }
            
            // The unit is checked only after the timestamp text has been reshaped; any unit other
            // than SQL_TSI_DAY, compared case-insensitively, raises error 7005.
            if (!"SQL_TSI_DAY".equalsIgnoreCase(arg1.toString()))
            { // only day units are supported
                throw exceptions.createException(7005, "42000");
            }

            // date_add shifts the date part by the count. from_unixtime with the ' HH:mm:ss.S'
            // pattern supplies the original time of day with a leading space. concat joins the two
            // parts, and the outer cast turns the text back into a timestamp; arg3 therefore
            // appears twice in the output.
            result.append("cast(concat(date_add(cast(");
            // date_add(start_date, num_days)
            // convert timestamp into string
            result.append(arg3);
            result.append(" as string), ");
            result.append(arg2);
            result.append("), from_unixtime(unix_timestamp(cast(");
            result.append(arg3);
            result.append(" as string)),' HH:mm:ss.S')) as timestamp)");
            // concat(string, string, ...)
            return result.toString();
        }
        if (66 == function.getFunctionId())
        {// TIMESTAMPDIFF(unit, timestamp1, timestamp2)
            StringBuilder result=new StringBuilder();
            StringBuilder arg1=function.getArgument(1); // unit
            StringBuilder arg2=function.getArgument(2); // timestamp1
            StringBuilder arg3=function.getArgument(3); // timestamp2
            
            // Same unit rule as TIMESTAMPADD: only day counts can be expressed, and any other unit
            // raises 7005.
            if (!"SQL_TSI_DAY".equalsIgnoreCase(arg1.toString()))
            {
                // only day units are supported
                throw exceptions.createException(7005, "42000");
            }

            // Hive datediff(end, start) counts days from its second argument to its first, so
            // timestamp2 goes first: the result is timestamp2 - timestamp1, as JDBC defines it.
            result.append("datediff(");
            // datediff(string enddate, string startdate)
            result.append(arg3);
            result.append(',');
            result.append(arg2);
            result.append(')');
            return result.toString();
        }
        // all others
        return function.getText();
    }

    @Override
    public String translateLiteral(EscapeLiteral literal) throws SQLException
    {
        // Stays null for any literal type other than the three handled below, and that null is
        // what the method returns.
        String result=null;
        
        // Type 8196 carries a timestamp value and is wrapped in a Hive cast so that it is typed as
        // a timestamp; 8194 and 8193 carry time and date values and are passed as plain quoted
        // strings.
        if (8196 == literal.getType())
        {
            // hive cast timestamp example: cast('2012-02-19 03:05:00' AS TIMESTAMP)
            result="cast('"+literal.getTimestampValue()+"' AS TIMESTAMP)";
        }
        else if (8194 == literal.getType())
        {
            result='\''+literal.getTimeValue()+'\'';
        }
        else if (8193 == literal.getType())
        {
            result='\''+literal.getDateValue()+'\'';
        }
        return result;
    }

    @Override
    public String translateUnsupportedExpression(EscapeExpression unterminatedExpression) throws SQLException
    {
        // Expressions that reach this method are rejected with the same error 7006 and SQLState
        // 42000 as unsupported procedures.
        throw exceptions.createException(7006, "42000");
    }

    @Override
    public boolean isSupported()
    {
        return false;
    }

}
