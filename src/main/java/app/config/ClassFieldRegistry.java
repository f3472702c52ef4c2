/*
 * Holds one static, mutable map from each class to a name-to-class map.
 */
package app.config;

import java.util.HashMap;

public class ClassFieldRegistry {
	public static final HashMap<Class<?>, HashMap<String, Class<?>>> typeFields = new HashMap<>();

}
