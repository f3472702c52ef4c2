package commands;

import module.launch.ModuleStarter;
import requests.Request;

/**
 * Requests that command other modules.
 */
public class ModuleCommands {

    /** Starts the modules linked to the output name, each with the starter's params. */
    public static class Start extends Request {
        public final ModuleStarter starter;

        public Start(Object name, ModuleStarter starter) {
            super(name);
            this.starter = starter;
        }
    }
}
