/*
 * Holds the list of choices as label and filter pairs, built once from string resources, plus a
 * set of the same labels for membership tests. containsLabel and getLabels call ensureInitialized
 * first, and the options monitor makes that build happen once even across threads.
 */
package app.core;

import android.util.Pair;

import java.util.HashSet;
import java.util.LinkedList;

import miv.telegbot.R;

public class SortOptions {
    public static final LinkedList<Pair<String, util.timing.ModuleFilter>> options = new LinkedList<>();
    public static final HashSet<String> optionLabels = new HashSet<>();

    public static boolean initialized = false;

    /**
     * The label is compared through toString, so it must not be null, and any object whose text
     * equals a label matches.
     */
    public static boolean containsLabel(Object label) {
        ensureInitialized();
        synchronized (optionLabels) {
            return optionLabels.contains(label.toString());
        }
    }

    /**
     * Returns a new list of the labels in the order the options were added; changing it leaves
     * options untouched.
     */
    public static LinkedList<String> getLabels() {
        ensureInitialized();

        LinkedList<String> list = new LinkedList<>();
        synchronized (options) {
            for (Pair<String, util.timing.ModuleFilter> pair : options) {
                list.add(pair.first);
            }
        }

        return list;
    }

    /**
     * initialized is set inside the lock before the list is filled, so a concurrent caller waits
     * on options until both collections are complete, and every later call returns at once.
     * optionLabels is filled under its own lock because containsLabel reads it without holding
     * options.
     */
    public static void ensureInitialized() {
        synchronized (options) {
            if (initialized) {
                return;
            }

            initialized = true;

            options.add(new Pair<>(App.getStringById(R.string.all), ModuleFilter.ALL));
            options.add(new Pair<>(App.getStringById(R.string.launched), StartupFilter.ENABLED));
            options.add(new Pair<>(App.getStringById(R.string.top), ModuleFilter.WITHOUT_LINKS));
            options.add(new Pair<>(App.getStringById(R.string.bottom), StartupFilter.UNLINKED));
            synchronized (optionLabels) {
                for (Pair<String, util.timing.ModuleFilter> pair : options) {
                    optionLabels.add(pair.first);
                }
            }
        }
    }
}
