/*
 * Per-module-id record with a queue of ProcessRef arrays paired with instances, and timestamps for
 * last use and creation.
 */
package app.modules;

import android.util.Pair;

import app.process.ProcessRef;

import java.util.LinkedList;

public class ModuleSlot {
    public final Long id;
    public final LinkedList<Pair<ProcessRef[],ModuleInstance>> queue = new LinkedList<>();
    public long lastUsed = 0;
    public long created;

    public ModuleSlot(Long id) {
        this.id = id;
    }
}
