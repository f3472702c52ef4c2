package app.process;

import app.modules.ModuleInstance;
import app.modules.ModuleLinkHandler;

/**
 * A subscription change: sent to a subscriber when it has subscribed to a process (4), and to the
 * owner when a subscriber left (6). name is the subscription's name, process the module of the
 * other side, when that side is a module.
 */
public class SubAsProcessMsg extends ProcessMsg {
    public final String name;
    public final ModuleInstance process;

    public SubAsProcessMsg(int commandProcess, String name, BaseProcess other) {
        super(commandProcess);
        this.name = name;
        this.process = other instanceof ModuleLinkHandler ? ((ModuleLinkHandler) other).module : null;
    }
}
