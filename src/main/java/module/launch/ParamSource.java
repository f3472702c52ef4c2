/*
 * Supplies the ModuleParam that ModuleStarter reads for tracking and required checks.
 */
package module.launch;

public interface ParamSource {
    ModuleParam getParams();
}
