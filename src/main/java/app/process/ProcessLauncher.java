/*
 * Finds or creates a process instance and returns a ProcessRef to it. Callers set processName,
 * address, owner and lookupOnly before calling start. start checks the class, then under
 * ProcessRegistry.lock looks the process up by name or by class. When needed, it creates the
 * instance, gives it a unique name, indexes it in the registry maps and runs init with the start
 * message. With the registry closed, or with lookupOnly set and nothing found, the returned ref
 * holds no process.
 */
package app.process;

import app.diagnostics.AppLog;
import app.modules.ModuleInstance;
import app.modules.ModuleLinkHandler;

public class ProcessLauncher {

    /**
     * A String or a ProcessRef; anything else fails unless address is already set.
     */
    public final Object requester;
    public String processName;
    public StartProcessMsg address;
    public Class<?> processClass;
    public ModuleInstance owner;
    
    /**
     * When true, start only reports an existing instance and never creates or touches one.
     */
    public boolean lookupOnly = false;

    public ProcessLauncher(Class<?> cls, Object requester) {
        this.processClass = cls;
        this.requester = requester;
    }

    // 启动或获取一个进程实例。
    // requester 可以是 String 或 ProcessRef；address 为启动消息，缺省时按 requester 生成。
    @SuppressWarnings("unchecked")
    public ProcessRef start() {
        // A ProcessRef requester becomes the sender, or parent, of a start message the caller
        // supplied.
        if (address != null && requester instanceof ProcessRef)
            address.sender = (ProcessRef) requester; // 父地址
        if (address == null) {
            // Without an address, the start message is named after the requester: the string
            // itself, or the ref's tag.
            address = (requester instanceof String ? new StartProcessMsg((String) requester)
                    : requester instanceof ProcessRef 
                    ? new StartProcessMsg(((ProcessRef) requester).tag) 
                    : null);
            if (address == null) {
                throw new RuntimeException("wrong requester");
            }
        }
        
        // 在注册表中查找，必要时创建新实例
        Class<?> cls = processClass;
        String name = processName;
        StartProcessMsg msg = address;
        boolean lookup = lookupOnly;
        ModuleInstance module = owner;
        BaseProcess process = null;
        if (cls == null) {
            AppLog.error("Processes", "class is null", null);
            throw new RuntimeException("class is null");
        }
        if (!BaseProcess.class.isAssignableFrom(cls)) {
            AppLog.error("Processes", "this is not a process class", null);
            throw new RuntimeException("this is not a process class");
        }
        synchronized (ProcessRegistry.lock) {
            if (ProcessRegistry.open) {
                process = name != null ? ProcessRegistry.byName.get(name) : ProcessRegistry.byClass.get(cls);
                // A new instance is made when nothing is found, or when no name was given and the
                // found instance is not fixedName; so an unnamed request for a non-fixedName class
                // always creates a fresh instance.
                if (!lookup && (process == null || name == null && !process.fixedName)) {
                    BaseProcess found = process;
                    try {
                        process = (BaseProcess) cls.newInstance();
                        // The subclass constructor must set tag.
                        if (process.tag == null) {
                            throw new RuntimeException("Noname process");
                        }
                        // 去掉类名后缀 "Process"
                        if (process.tag.endsWith("Process")) {
                            // Strips the 7-character suffix; for example, AudioProcess becomes
                            // Audio.
                            process.tag = process.tag.substring(0, process.tag.length() - 7);
                        }
                        String uniqueName;
                        if (!process.fixedName) {
                            // Per-class sequence: the first instance uses count 0 and later ones
                            // increment it first, giving Audio-0, Audio-1 and so on. The number is
                            // used up even if init later fails.
                            ProcessRegistry.SeqCounter counter = ProcessRegistry.counters.get(cls);
                            if (counter == null) {
                                counter = new ProcessRegistry.SeqCounter();
                                ProcessRegistry.counters.put((Class<BaseProcess>) cls, counter);
                            } else {
                                counter.count += 1L;
                            }
                            uniqueName = process.tag + "-" + counter.count;
                        } else {
                            uniqueName = process.tag;
                        }
                        process.uniqueName = uniqueName;
                        process.parentTag = name;
                        if (name != null) {
                            ProcessRegistry.byName.put(name, process);
                        }
                        // A new instance replaces any earlier one in byClass unless skipClassIndex
                        // is set.
                        if (!process.skipClassIndex) {
                            ProcessRegistry.byClass.put((Class<BaseProcess>) cls, process);
                        }
                        ProcessRegistry.byUniqueName.put(process.uniqueName, process);
                        if (process.unusedMinutes > 0) {
                            ProcessRegistry.liveProcesses.add(process);
                        }
                        if (process instanceof ModuleLinkHandler) {
                            ((ModuleLinkHandler) process).module = module;
                        }
                        // Indexes and module are set before init, so the process can already be
                        // found and has its owner when its start message is queued.
                        process.init(msg);
                    } catch (Exception ex) {
                        AppLog.log("ERROR", "Processes", "get", ex);
                        // A new instance that failed to start leaves the registry again.
                        if (process != found) {
                            ProcessRegistry.unregister(process);
                        }
                        String message = ex.getMessage();
                        // Only the message text is kept; the exception's type and stack are not
                        // passed on.
                        throw new RuntimeException(message);
                    }
                } else if (process != null && !lookup) {
                    // Reusing an existing instance refreshes its subscription handler through
                    // touch.
                    process.config.touch();
                }
            }
        }
        
        // With the registry closed, process is null and the returned ref reports not alive.
        return new ProcessRef(process);
    }
}
