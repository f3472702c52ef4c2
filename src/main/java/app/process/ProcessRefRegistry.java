/*
 * Per-process map from a target's unique name to its ProcessRef. It is filled when this owner
 * subscribes to that target and emptied at the owner's end, and callers synchronize on the
 * registry around access.
 */
package app.process;

import java.util.HashMap;
import java.util.Iterator;

/**
 * ProcessRefRegistry
 * 进程引用注册表：记录其他进程对本进程的引用。
 */
public class ProcessRefRegistry {
    public final BaseProcess owner;
    public final HashMap<String, ProcessRef> refs = new HashMap<>();

    public ProcessRefRegistry(BaseProcess process) {
        this.owner = process;
    }

    public final void removeDead() {
        Iterator<ProcessRef> iter = refs.values().iterator();
        while (iter.hasNext()) {
            if (!iter.next().isAlive()) {
                iter.remove();
            }
        }
    }
}
