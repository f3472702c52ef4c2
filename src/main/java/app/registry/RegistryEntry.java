package app.registry;

/**
 * Ties a class (a parser or decoder) to the container it reads and the content types inside it.
 */
public class RegistryEntry {
    public final Class<?> entryClass;
    public final String container;
    public final String[] mimeTypes;

    public RegistryEntry(Class<?> entryClass, String container, String[] mimeTypes) {
        this.entryClass = entryClass;
        this.container = container;
        this.mimeTypes = mimeTypes;
    }
}
