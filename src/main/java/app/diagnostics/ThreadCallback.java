package app.diagnostics;

/**
 * The tracker of a module start: a ModuleStarter creates one when a tracked parameter is put.
 */
public class ThreadCallback {
}
