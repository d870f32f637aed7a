// Stand-in for FML's IConfigSpec: a config's layout, filled from the values a config file holds.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Takes the values read from the file by key; missing or invalid ones get their defaults. */
    void acceptConfig(Map<String, Object> values);

    boolean isLoaded();
}
