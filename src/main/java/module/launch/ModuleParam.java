/*
 * Describes one start parameter: its name plus tracked and startable flags.
 */
package module.launch;

public class ModuleParam {
    public final String name;

    public boolean tracked;
    public boolean startable;

    public ModuleParam(Class<?> o, String name) {
        this.name = name;
    }
}
