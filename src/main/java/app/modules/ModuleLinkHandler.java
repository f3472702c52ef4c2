/*
 * Process for one module that tracks which instances subscribed to it and forwards
 * ResponseMessages to linked modules, starting them on demand. onStart keeps instanceLinks in step
 * with CONNECT and DISCONNECT. Both dispatch methods ask ModuleLinkRegistry for this module's
 * links, start matching modules through ModuleManager with autoStart off, and cache the refs for
 * one minute, by id or by type name. The module field must be set before any dispatch or getConfig
 * call.
 */
package app.modules;

import android.os.SystemClock;
import android.util.Pair;

import app.process.BaseProcess;
import app.process.ProcessRef;
import app.process.ProcessMsg;
import app.process.SubAsProcessMsg;
import app.schema.ModelColumn;
import module.launch.ModuleStarter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.event.ResponseMessage;

import miv.libshared.core.config.objects.ConfigHash;

public class ModuleLinkHandler extends BaseProcess {

    /**
     * Maps each subscribed instance to the sender of its CONNECT message; a repeat CONNECT
     * replaces the sender.
     */
    public final ConcurrentHashMap<ModuleInstance, ProcessRef> instanceLinks = new ConcurrentHashMap<>();
    /**
     * Maps each type name to its build time in nanoseconds and the refs started for it; each set
     * is guarded by its own lock.
     */
    public final HashMap<String, Pair<Long, HashSet<ProcessRef>>> typeCache = new HashMap<>();
    /**
     * Maps each module id to its build time and a one-slot array whose ref stays null if nothing
     * was started.
     */
    public final HashMap<Long, Pair<Long, ProcessRef[]>> idCache = new HashMap<>();
    public ModuleInstance module;
    /** Where the module sends what it makes: it reaches the modules linked as its recipients. */
    public final ModuleOutputs outputs = new ModuleOutputs(this);

    /** The tag of a module that has no process class of its own (System, Starter). */
    public ModuleLinkHandler() {
        tag = "Module";
    }

    /**
     * Command codes of the SubAsProcessMsg a process gets: it has subscribed to a process (4), or
     * a subscriber of it left (6).
     */
    public static final int CONNECT = 4;
    public static final int DISCONNECT = 6;

    @Override
    public void onStart(ProcessMsg m) {
        switch (m.commandProcess) {
            case CONNECT: {
                ModuleInstance sp = ((SubAsProcessMsg) m).process;
                if (sp != null) {
                    instanceLinks.put(sp, m.sender);
                }
                break;
            }
            case DISCONNECT: {
                ModuleInstance sp = ((SubAsProcessMsg) m).process;
                if (sp != null) {
                    instanceLinks.remove(sp);
                }
                break;
            }
        }
    }

    /**
     * Sends message to the process of moduleId if that module is linked to this one. A missing or
     * stale entry is replaced under the lock, then filled by starting the module outside it; an
     * unlinked id keeps an empty slot, so its messages are dropped until the entry is rebuilt.
     */
    public void dispatchModuleEvent(Long moduleId, ResponseMessage message) {
        long currentTime = SystemClock.elapsedRealtimeNanos();
        boolean cached = true;
        Pair<Long, ProcessRef[]> es;
        synchronized (idCache) {
            es = idCache.get(moduleId);
            // запись кэша действует одну минуту (в наносекундах)
            if (es == null || currentTime - es.first > 60000000000L) {
                // Example: an entry built at 10 s serves calls until 70 s; the next call after
                // that rebuilds it.
                cached = false;
                es = new Pair<>(currentTime, new ProcessRef[1]);
                idCache.put(moduleId, es);
            }
        }
        if (!cached) {
            Set<Long> linkeds = ModuleLinkRegistry.getLinkedModules(module.id);
            if (linkeds.contains(moduleId)) {
                ModuleStarter o = new ModuleStarter(moduleId);
                o.autoStart = false;
                o.running = true;
                Pair<ProcessRef,ModuleInstance> sr = ModuleManager.startModule(o);
                if (sr != null) {
                    es.second[0] = sr.first;
                }
            }
        }
        ProcessRef ch = es.second[0];
        if (ch != null) {
            ch.sendMessage(message, selfRef, true);
        }
    }

    /**
     * Sends message to every started process of linked modules whose config type equals
     * moduleType.toString(). Only the caller that replaced a missing or stale entry fills its set;
     * other callers reuse the set until it ages out.
     */
    public void dispatchByType(Object moduleType, ResponseMessage message) {
        String typeName = moduleType.toString();
        long currentTime = SystemClock.elapsedRealtimeNanos();
        boolean cached = true;
        Pair<Long, HashSet<ProcessRef>> es;
        synchronized (typeCache) {
            es = typeCache.get(typeName);
            // запись кэша действует одну минуту (в наносекундах)
            if (es == null || currentTime - es.first > 60000000000L) {
                cached = false;
                es = new Pair<>(currentTime, new HashSet<>());
                typeCache.put(typeName, es);
            }
        }
        // The set is filled and read under its own lock, so a concurrent caller never reads it
        // while it changes.
        synchronized (es.second) {
            if (!cached) {
                Set<Long> linkeds = ModuleLinkRegistry.getLinkedModules(module.id);
                for (Long l : linkeds) {
                    ConfigHash mh = ModuleManager.getModuleConfig(l);
                    if (mh != null) {
                        String type = mh.getStr(ModelColumn.type);
                        if (type.equals(typeName)) {
                            ModuleStarter o = new ModuleStarter(l);
                            o.autoStart = false;
                            o.running = true;
                            Pair<ProcessRef,ModuleInstance> sr = ModuleManager.startModule(o);
                            if (sr != null) {
                                es.second.add(sr.first);
                            }
                        }
                    }
                }
            }
            // Sends run under the set's lock, so callers dispatching to the same type wait on each
            // other.
            for (ProcessRef ch : es.second) {
                ch.sendMessage(message, selfRef, true);
            }
        }
    }

    public ConfigHash getConfig() {
        return module.getModuleHash();
    }

}
