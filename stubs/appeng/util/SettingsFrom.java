// Stand-in for AE2's SettingsFrom: where exported block settings go.
package appeng.util;

public enum SettingsFrom {
    DISMANTLE_ITEM, MEMORY_CARD
}
