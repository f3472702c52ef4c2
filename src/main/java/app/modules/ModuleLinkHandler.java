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

/**
 * Routes module events to linked modules, starting them on demand and caching the resulting refs
 * for one minute.
 */
public class ModuleLinkHandler extends BaseProcess {

    /**
     * Maps each connected instance to the sender of its CONNECT message; DISCONNECT removes the
     * mapping.
     */
    public final ConcurrentHashMap<ModuleInstance, ProcessRef> instanceLinks = new ConcurrentHashMap<>();
    public final HashMap<String, Pair<Long, HashSet<ProcessRef>>> typeCache = new HashMap<>();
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
        // Commands other than CONNECT and DISCONNECT are ignored here.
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

    public void dispatchModuleEvent(Long a_result, ResponseMessage a_message) {
        long currentTime = SystemClock.elapsedRealtimeNanos();
        boolean cached = true;
        Pair<Long, ProcessRef[]> es;
        // Lookup and replacement share one lock, so concurrent callers for one id create only one
        // fresh entry per expiry.
        synchronized (idCache) {
            es = idCache.get(a_result);
            // запись кэша действует одну минуту (в наносекундах)
            if (es == null || currentTime - es.first > 60000000000L) {
                // The new entry is stored before the module starts; a concurrent caller in that
                // window finds an empty slot and sends nothing.
                cached = false;
                es = new Pair<>(currentTime, new ProcessRef[1]);
                idCache.put(a_result, es);
            }
        }
        if (!cached) {
            // Only modules linked to this one are started; an unlinked id leaves the slot null for
            // the whole minute.
            Set<Long> linkeds = ModuleLinkRegistry.getLinkedModules(module.id);
            if (linkeds.contains(a_result)) {
                ModuleStarter o = new ModuleStarter(a_result);
                o.autoStart = false;
                o.running = true;
                Pair<ProcessRef,ModuleInstance> sr = ModuleManager.startModule(o);
                if (sr != null) {
                    es.second[0] = sr.first;
                }
            }
        }
        // Slot 0 stays null if the start failed or was not attempted, and then the message is
        // dropped.
        ProcessRef ch = es.second[0];
        if (ch != null) {
            ch.sendMessage(a_message, selfRef, true);
        }
    }

    /**
     * Same caching as dispatchModuleEvent, but targets every linked module whose configured type
     * equals moduleType's string form.
     */
    public void dispatchByType(Object moduleType, ResponseMessage a_message) {
        String a_result = moduleType.toString();
        long currentTime = SystemClock.elapsedRealtimeNanos();
        boolean cached = true;
        Pair<Long, HashSet<ProcessRef>> es;
        synchronized (typeCache) {
            es = typeCache.get(a_result);
            // запись кэша действует одну минуту (в наносекундах)
            if (es == null || currentTime - es.first > 60000000000L) {
                cached = false;
                es = new Pair<>(currentTime, new HashSet<>());
                typeCache.put(a_result, es);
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
                        String mode = mh.getStr(ModelColumn.type);
                        if (mode.equals(a_result)) {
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
            for (ProcessRef ch : es.second) {
                ch.sendMessage(a_message, selfRef, true);
            }
        }
    }

    /**
     * Returns the params hash of the bound module.
     */
    public ConfigHash getConfig() {
        return module.getModuleHash();
    }

}
