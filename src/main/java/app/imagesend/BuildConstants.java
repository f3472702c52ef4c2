package app.imagesend;

/**
 * Build facts and reflection helpers shared by the app.
 */
public class BuildConstants {
    public static final String VERSION_NAME = "1.0";
}
