package app.module;

/**
 * Names of the helper module types that other modules create for themselves: a Starter starts the
 * modules linked to its "Click" output.
 */
public enum ModuleKind {
    Starter
}
