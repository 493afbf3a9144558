package gartetec.jdbcspyhive;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

/**
 * The spy log: one line for each call made through a spy wrapper, with its result or exception.
 */
public abstract class SpyLogger {

    /**
     * The SpyAttributes options the logger was given.
     */
    protected Properties options = new Properties();

    public void setOptions(Properties options) {
        // Replaces the whole set rather than merging into it.
        this.options = options;
    }

    /**
     * Where the lines go; null logs nothing.
     */
    protected abstract PrintWriter getWriter();

    public void println(String message) {
        // Fetched again for every line, so a writer the subclass changes later is picked up.
        PrintWriter writer = getWriter();
        if (writer != null) {
            writer.println(message);
            // Flushed after each line, so the log is complete up to the last call made.
            writer.flush();
        }
    }

    public SQLException sqlException(Throwable t) {
        // Any other throwable is wrapped in a new SQLException. A SQLException comes back as the
        // same instance.
        SQLException e = t instanceof SQLException ? (SQLException) t : new SQLException(t);
        println("*** SQLException caught: " + e.getMessage() + " (SQLState " + e.getSQLState() + ")");
        return e;
    }

    /**
     * target seen through iface, with each call logged as name.method(args) and its outcome.
     */
    <T> T logging(Class<T> iface, final Object target, final String name) {
        return iface.cast(Proxy.newProxyInstance(SpyLogger.class.getClassLoader(), new Class<?>[] {iface},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // args is null for methods without parameters. deepToString also prints the
                    // elements of array arguments, and the regex strips the outer brackets. For
                    // example, ("x", 5) logs as name.m(x, 5).
                    String call = name + "." + method.getName() + "("
                        + (args == null ? "" : Arrays.deepToString(args).replaceAll("^\\[|\\]$", "")) + ")";
                    try {
                        // A failure inside the target arrives wrapped in
                        // InvocationTargetException.
                        Object result = method.invoke(target, args);
                        println(call + (method.getReturnType() == void.class ? " OK" : " returns " + result));
                        return result;
                    } catch (InvocationTargetException e) {
                        Throwable t = e.getCause();
                        println(call + " throws " + t.getClass().getName());
                        // Rethrowing the cause keeps the exception type the interface declares.
                        // Only a SQLException gets the second log line from sqlException.
                        throw t instanceof SQLException ? sqlException(t) : t;
                    }
                }
            }));
    }
}
