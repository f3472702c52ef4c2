package app.imagesend;

/**
 * Names of the access rules settings are placed under (AccessRules.register).
 */
public class TaskFactory {
    /** Settings that change where a module's flow comes from or goes to. */
    public static final String EDIT_FLOW = "EDIT_FLOW";
}
