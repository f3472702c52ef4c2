/*
 * Keeps a static index of start links: for each module that can start others, the start-link names
 * it fires and the ids of the modules wired to each name. checkToAddStartedModule registers a
 * module under the start links of its config, removeStartLink and deleteModule take it out again,
 * and sendToStartLinks starts every module registered under a request's name. Each method here
 * touches moduleStarts only while holding its lock, and the three update methods log exceptions
 * instead of throwing them.
 */
package app.modules;

import app.diagnostics.AppLog;
import app.diagnostics.Strings;
import app.schema.LinkColumn;
import commands.ModuleCommands;
import module.launch.ModuleStarter;
import module.link.PortKind;
import requests.Request;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import miv.libshared.core.config.objects.ConfigHash;

public class ModuleStartService {

    /**
     * The key is the id of the module whose requests fire the start links; each name maps to the
     * ids of the modules they start.
     */
    public static final HashMap<Long, StartLinks> moduleStarts = new HashMap<>();
    public static class StartLinks {
        public final HashMap<String, HashSet<Long>> linksByName = new HashMap<>();
    }

    public static void checkToAddStartedModule(Long moduleId, ConfigHash moduleHash) {
        try {
            LinkedList<ConfigHash> links = ModuleController.linksNamed(moduleHash, PortKind.Start, true);
            for (ConfigHash startLink : links) {
                String startLinkName = startLink.getStr(LinkColumn.ex);
                // Links whose name loosely equals AppLaunch are not indexed, so no request reaches
                // a module through them.
                if (Strings.looseEquals(startLinkName, "AppLaunch"))
                    continue;

                Long startLinkModuleId = startLink.getLong(LinkColumn.id);
                synchronized (moduleStarts) {
                    StartLinks startInfo = moduleStarts.get(startLinkModuleId);
                    if (startInfo == null) {
                        // Entries appear lazily here, and the removal methods drop a set or outer
                        // entry once it is empty, so none stays empty.
                        moduleStarts.put(startLinkModuleId, startInfo = new StartLinks());
                    }
                    HashSet<Long> startedIds = startInfo.linksByName.get(startLinkName);
                    if (startedIds == null) {
                        startInfo.linksByName.put(startLinkName, startedIds = new HashSet<>());
                    }
                    // A HashSet keeps one copy when the same module registers twice under a name.
                    startedIds.add(moduleId);
                }
            }
        } catch (Exception e) {
            AppLog.log("ERROR", "ModuleStartService", "checkToAddStartedModule " + moduleId, e);
        }
    }

    public static void deleteModule(Long moduleId) {
        try {
            synchronized (moduleStarts) {
                // First drops the module's own index entry, then removes it as a target everywhere
                // else.
                moduleStarts.remove(moduleId);

                Iterator<Map.Entry<Long, StartLinks>> startInfoIterator = moduleStarts.entrySet().iterator();
                while (startInfoIterator.hasNext()) {
                    StartLinks startInfo = startInfoIterator.next().getValue();
                    Iterator<Map.Entry<String, HashSet<Long>>> startedIdIterator = startInfo.linksByName.entrySet().iterator();
                    while (startedIdIterator.hasNext()) {
                        HashSet<Long> startedIds = startedIdIterator.next().getValue();
                        // A set is removed only when this call emptied it; the outer entry follows
                        // once no names remain.
                        if (startedIds.remove(moduleId) && startedIds.isEmpty()) {
                            startedIdIterator.remove();
                        }
                    }
                    if (startInfo.linksByName.isEmpty()) {
                        startInfoIterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            AppLog.log("ERROR", "ModuleStartService", "deleteModule " + moduleId, e);
        }
    }

    public static void removeStartLink(Long moduleId, ConfigHash linkHash) {
        try {
            // Only links whose in-port name loosely equals Start are handled; others return at
            // once.
            if (!Strings.looseEquals(linkHash.getStr(LinkColumn.in), "Start"))
                return;
            String startLink = linkHash.getStr(LinkColumn.ex);
            Long startLinkModuleId = linkHash.getLong(LinkColumn.id);
            synchronized (moduleStarts) {
                StartLinks startLinkedSet = moduleStarts.get(startLinkModuleId);
                if (startLinkedSet != null) {
                    boolean removed = false;
                    HashSet<Long> startedIds = startLinkedSet.linksByName.get(startLink);
                    if (startedIds != null && startedIds.remove(moduleId)) {
                        if (startedIds.isEmpty()) {
                            startLinkedSet.linksByName.remove(startLink);
                            removed = true;
                        }
                    }
                    // The outer entry can only have become empty when a name was just removed, so
                    // it is checked only then.
                    if (removed) {
                        if (startLinkedSet.linksByName.isEmpty()) {
                            moduleStarts.remove(startLinkModuleId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.log("ERROR", "ModuleStartService", "removeStartLink " + moduleId, e);
        }
    }

    public static void sendToStartLinks(Long moduleId, Request request) {
        HashSet<Long> modulesToStart = null;
        synchronized (moduleStarts) {
            StartLinks starter = moduleStarts.get(moduleId);
            if (starter != null) {
                modulesToStart = starter.linksByName.get(request.name);
                if (modulesToStart != null) {
                    // The set is copied under the lock so modules start after the lock is
                    // released, and later index changes cannot disturb the loop.
                    modulesToStart = (HashSet<Long>) modulesToStart.clone();
                }
            }
        }
        HashMap<Object, Object> startModuleParams = null;
        // A Start command's starter params go to every module started, as the same map rather than
        // copies; other requests leave each new starter's params as constructed.
        if (request instanceof ModuleCommands.Start) {
            ModuleStarter startRequest = ((ModuleCommands.Start) request).starter;
            if (startRequest != null) {
                startModuleParams = startRequest.params;
            }
        }
        if (modulesToStart != null) {
            for (Long startId : modulesToStart) {
                ModuleStarter co = new ModuleStarter(startId);
                if (startModuleParams != null) {
                    co.params = startModuleParams;
                }
                ModuleManager.startModule(co);
            }
        }
    }

}
