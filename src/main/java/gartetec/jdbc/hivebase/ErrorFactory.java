package gartetec.jdbc.hivebase;

/**
 * The error factory of one connection, over the message catalogue of its driver.
 */
public class ErrorFactory extends ExceptionFactory {

	public ErrorFactory(BaseLocalMessages messages) {
		// Adds no behaviour; errors come from the given catalogue as in ExceptionFactory.
		super(messages);
	}
}
