package mediaparser;

/**
 * Names a parser class and the containers it reads, comma-separated ("ogg,oga").
 */
public class ParserTag {
    public final Class<?> parserClass;
    public final String containers;

    public ParserTag(Class<?> parserClass, String containers) {
        this.parserClass = parserClass;
        this.containers = containers;
    }
}
