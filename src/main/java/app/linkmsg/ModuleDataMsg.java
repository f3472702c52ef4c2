package app.linkmsg;

import app.event.ResponseMessage;
import module.link.ModuleLinkParams;

/**
 * A request that reaches a module through one of its links; a process gets it in onData. command
 * less one is 0 for a trigger, and link is the link it came through.
 */
public class ModuleDataMsg extends ResponseMessage {
    public final int command;
    public final ModuleLinkParams link;

    public ModuleDataMsg(int command, ModuleLinkParams link) {
        this.command = command;
        this.link = link;
    }
}
