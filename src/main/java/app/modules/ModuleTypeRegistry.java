package app.modules;

import app.config.ClassFieldRegistry;
import app.decoder.AudioDecoderEntry;
import app.module.ModuleKind;
import app.schema.ModelColumn;
import module.link.LinkKind;
import module.link.ModuleLinkParams;
import camera.DeviceCameraSettings;
import repeater.RepeatModule;
import zalverio.ZalveRioModule;

import java.util.HashMap;
import java.util.LinkedHashMap;

import miv.telegbot.R;

/**
 * The module types by name. A registered type gets its name, and its config schema
 * becomes the schema of its modules' params.
 */
public class ModuleTypeRegistry {
    public static final LinkedHashMap<String, ModuleType> moduleTypes = new LinkedHashMap<>();

    public static void register(Object name, ModuleType type) {
        type.type = name.toString();
        if (type.configSchema != null) {
            synchronized (ClassFieldRegistry.typeFields) {
                HashMap<String, Class<?>> fields = ClassFieldRegistry.typeFields.get(ModelColumn.class);
                if (fields == null)
                    ClassFieldRegistry.typeFields.put(ModelColumn.class, fields = new HashMap<>());
                fields.put(type.type, type.configSchema);
            }
        }
        moduleTypes.put(type.type, type);
    }

    /**
     * Registers every module type; run at the app's start, before the saved modules are read.
     */
    public static void registerTypes() {
        // The System module: one only, never deleted; its "AppLaunch" output starts the modules
        // linked to it when the app starts.
        ModuleType system = new ModuleType(ModuleLinkHandler.class, null);
        system.titleId = R.string.system;
        system.singleInstance = true;
        system.unremovableByUser = true;
        system.outgoingLinks.add(new ModuleLinkParams("AppLaunch", LinkKind.Signal));
        register(app.module.ModuleType.System, system);

        // A Starter starts the modules linked to its "Click" output.
        ModuleType starter = new ModuleType(ModuleLinkHandler.class, null);
        starter.titleId = R.string.starter;
        starter.outgoingLinks.add(new ModuleLinkParams("Click", LinkKind.Signal));
        register(ModuleKind.Starter, starter);

        register(app.module.ModuleType.TelegramBot, new app.telegram.TelegramBotModule());
        register(app.module.ModuleType.Repeater, new RepeatModule());
        register(app.module.ModuleType.AudioDecoder, new AudioDecoderEntry());
        register(app.module.ModuleType.VoicePlayback, new ZalveRioModule());
        register(app.module.ModuleType.DeviceCameras, new DeviceCameraSettings());
    }
}
