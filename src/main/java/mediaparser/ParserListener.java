package mediaparser;

/**
 * What a parser reports to: the owner of the parse, which the parser casts to its own kind.
 */
public interface ParserListener {
}
