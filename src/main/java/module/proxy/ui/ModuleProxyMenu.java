package module.proxy.ui;

import android.util.Pair;

import java.util.ArrayList;

/**
 * The existing modules that can take a link from a module's out link, as OptionHandler's default
 * visit finds them: their labels and their keys (module id, in link name), parallel by index.
 */
public class ModuleProxyMenu {
    public final ArrayList<Pair<String, String>> existingModules = new ArrayList<>();
    public final ArrayList<Pair<Long, String>> existingModuleKeys = new ArrayList<>();
}
