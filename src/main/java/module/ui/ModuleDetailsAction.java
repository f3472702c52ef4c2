/*
 * Runs one module command chosen by the kind code: 1 builds a text report of the module and shows
 * it full screen, 3 opens the timestamp window, 4 starts the module by id, and 0, 2, 5 and any
 * other code open the settings window. The report gathers the id, the type parameters, the process
 * description and registry count, the incoming links and, when the type has a schema, the module
 * config.
 */
package module.ui;

import miv.libshared.ui.w.common.FullScreenTextW;
import miv.libshared.ui.w.module.ModuleSettingsW;
import miv.mod_telegbot.modules.send_image.ui.sub.TelegramBotSendImageTimestampW;

import app.config.ConfigGson;
import app.diagnostics.JsonPrinter;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.process.ProcessLauncher;
import app.process.ProcessRef;
import app.process.ProcessRegistry;
import app.schema.ModelColumn;
import module.launch.ModuleStarter;
import util.timing.Action;

public final class ModuleDetailsAction implements Action {
    public final int kind;
    public final ModuleInstance module;

    public ModuleDetailsAction(ModuleInstance moduleInstance, int type) {
        this.kind = type;
        this.module = moduleInstance;
    }

    @Override
    public final void onAction() {
        switch (this.kind) {
            case 0: {
                new ModuleSettingsW(module);
                break;
            }
            case 1: {
                ModuleInstance moduleInstance = this.module;
                StringBuffer info = new StringBuffer();
                info.append("Module Id: " + moduleInstance.id + "\n");
                {
                    // The request is marked lookupOnly before start() to get the process reference
                    // that describe() reads below.
                    ProcessLauncher launch = moduleInstance.createRequest();
                    launch.lookupOnly = true;
                    ProcessRef ref = launch.start();
                    // Commas become line breaks with indentation, so each comma-separated part of
                    // the type text prints on its own line.
                    info.append("Params: \n   " + moduleInstance.type.toString().replace(",", "\n  ") + "\n");
                    // An exception from describe or the registry lookup is written into the report
                    // in place of the process lines, and the report still goes on with links and
                    // config.
                    try {
                        String descr = ref.describe().replace(",", "\n  ");
                        info.append("Process: \n   " + descr + "\n");
                        Class moduleClass = moduleInstance.type.moduleClass;
                        long count;
                        // -1 when no process of this class is registered
                        synchronized (ProcessRegistry.lock) {
                            ProcessRegistry.SeqCounter entry = ProcessRegistry.counters.get(moduleClass);
                            // The count is copied while the registry lock is held, so one read of
                            // the entry is printed.
                            count = entry == null ? -1L : entry.count;
                        }
                        info.append("Process count: " + count + "\n");
                    } catch (Exception e) {
                        info.append("Process: " + e + "\n");
                    }
                    String inLinks = ConfigGson.modelNullGson.toJson(moduleInstance.moduleConfig.get(ModelColumn.inLinks));
                    info.append("In links: " + JsonPrinter.prettyPrintJson(inLinks) + "\n");

                    // Types without a config schema get no Config section.
                    if (moduleInstance.type.configSchema != null) {
                        String config = ConfigGson.nullGson.toJson(moduleInstance.getModuleHash());
                        info.append("Config: " + JsonPrinter.prettyPrintJson(config) + "\n");
                    }

                    String text = info.toString();
                    new FullScreenTextW(text);
                }
                break;
            }
            case 2: {
                new ModuleSettingsW(module);
                break;
            }
            case 3: {
                new TelegramBotSendImageTimestampW(module);
                break;
            }
            case 4: {
                // Built from the id alone, so the starter's module field stays null, unlike the
                // start path in ModuleActionHandler.
                ModuleStarter starter = new ModuleStarter(module.id);
                starter.putParam("Start immediately", Boolean.TRUE);
                ModuleManager.startModule(starter);
                break;
            }
            case 5: {
                new ModuleSettingsW(module);
                break;
            }
            default: {
                new ModuleSettingsW(module);
                break;
            }
        }
    }
}
