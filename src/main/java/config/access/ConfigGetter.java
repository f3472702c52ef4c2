package config.access;

import app.config.value.Value;

/**
 * A config schema: an enum whose constants are the keys of a hash, each giving the Value that
 * types it.
 */
public interface ConfigGetter {
    Value getValue();
}
