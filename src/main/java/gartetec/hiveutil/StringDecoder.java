package gartetec.hiveutil;

/**
 * The connection codec as seen by the value readers.
 */
public interface StringDecoder extends DataStream {
}
