package gartetec.hiveutil;

/**
 * A converter between text and the bytes of a charset, as handed to the data values.
 */
public interface CharacterConverter {
}
