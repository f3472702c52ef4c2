/*
 * Predicate over ModuleInstance that returns true for modules it accepts.
 */
package util.timing;

import app.modules.ModuleInstance;

public interface ModuleFilter {
    boolean matches(ModuleInstance module);
}
