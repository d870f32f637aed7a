// Stand-in for AE2's ConfigManager: registered settings with their current values.
package appeng.util;

import java.util.LinkedHashMap;
import java.util.Map;

import appeng.api.config.Setting;
import appeng.api.util.IConfigManager;

public final class ConfigManager implements IConfigManager {
    private final Map<Setting<?>, Enum<?>> settings = new LinkedHashMap<>();
    private final Runnable changed;

    public ConfigManager(Runnable changed) {
        this.changed = changed;
    }

    public <T extends Enum<T>> void registerSetting(Setting<T> setting, T defaultValue) {
        settings.put(setting, defaultValue);
    }

    @Override
    public <T extends Enum<T>> T getSetting(Setting<T> setting) {
        Enum<?> value = settings.get(setting);
        if (value == null) throw new IllegalArgumentException("Setting " + setting.getName() + " is not registered");
        return setting.getEnumClass().cast(value);
    }

    @Override
    public <T extends Enum<T>> void putSetting(Setting<T> setting, T newValue) {
        if (!settings.containsKey(setting)) throw new IllegalArgumentException("Setting " + setting.getName() + " is not registered");
        settings.put(setting, newValue);
        changed.run();
    }
}
