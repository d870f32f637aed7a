// Stand-in for FML's ModConfigs: the registered configs by type, for the loader (the host) to load.
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.List;

public final class ModConfigs {
    private static final List<ModConfig> CONFIGS = new ArrayList<>();

    private ModConfigs() {
    }

    public static void register(ModConfig config) {
        CONFIGS.add(config);
    }

    public static List<ModConfig> getConfigSet(ModConfig.Type type) {
        return CONFIGS.stream().filter(config -> config.getType() == type).toList();
    }
}
