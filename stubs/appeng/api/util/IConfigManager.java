// Stand-in for AE2's IConfigManager: the current value of each setting a machine has.
package appeng.api.util;

import appeng.api.config.Setting;

public interface IConfigManager {
    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T newValue);

    /** Reads saved values of the registered settings; the stand-in's settings are not saved. */
    default void readFromNBT(net.minecraft.world.level.storage.ValueInput input) {
    }
}
