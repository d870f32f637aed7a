// Stand-in for AE2's Settings: the settings this mod reads.
package appeng.api.config;

public final class Settings {
    public static final Setting<CondenserOutput> CONDENSER_OUTPUT = new Setting<>("condenser_output", CondenserOutput.class);
    public static final Setting<LockCraftingMode> LOCK_CRAFTING_MODE = new Setting<>("lock_crafting_mode", LockCraftingMode.class);

    private Settings() {
    }
}
