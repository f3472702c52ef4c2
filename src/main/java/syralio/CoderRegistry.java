/*
 * Shared static map from a string key to lists of CoderTag entries.
 */
package syralio;

import java.util.HashMap;
import java.util.LinkedList;

public class CoderRegistry {

	public static final HashMap<String, LinkedList<CoderTag>> registry = new HashMap<>();
}
