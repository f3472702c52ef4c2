package config.model;

/**
 * Has the messager that new nested hashes and arrays report their changes to.
 */
public interface HasMessager {
    ConfigMessager getMessager();
}
