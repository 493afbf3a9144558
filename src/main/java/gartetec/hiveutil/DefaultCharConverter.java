package gartetec.hiveutil;

import java.nio.charset.StandardCharsets;

/**
 * The UTF-8 codec that Thrift strings use.
 */
public class DefaultCharConverter extends CharConverter {

	public DefaultCharConverter() {
		// UTF-8 encodes each Java char in at most three bytes, so getMaxBytesPerChar gives 3.
		super(StandardCharsets.UTF_8);
	}
}
