package app.modules;

import app.event.ResponseMessage;
import app.process.ProcessRef;
import requests.Request;

/**
 * A module's outputs. A request (a signal) starts the modules linked to its output name by a start
 * link, and they get it as a trigger; any other message (a frame) goes to every module linked as a
 * recipient, started on demand.
 */
public class ModuleOutputs {
    public final ModuleLinkHandler process;

    public ModuleOutputs(ModuleLinkHandler process) {
        this.process = process;
    }

    public void send(ResponseMessage message, ProcessRef from) {
        Long id = process.module.id;
        if (message instanceof Request) {
            ModuleStartService.sendToStartLinks(id, (Request) message);
            return;
        }
        for (Long recipient : ModuleLinkRegistry.getLinkedModules(id))
            process.dispatchModuleEvent(recipient, message);
    }
}
