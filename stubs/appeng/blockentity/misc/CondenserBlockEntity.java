// Stand-in for AE2's CondenserBlockEntity: stored power, the output setting and the storage-component slot.
package appeng.blockentity.misc;

import java.util.List;

import appeng.api.config.CondenserOutput;
import appeng.api.config.Settings;
import appeng.api.inventories.InternalInventory;
import appeng.api.util.IConfigManager;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.util.ConfigManager;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CondenserBlockEntity extends AEBaseBlockEntity implements InternalInventoryHost {
    private final AppEngInternalInventory storageSlot = new AppEngInternalInventory(this, 1);
    private final ConfigManager cm = new ConfigManager(this::saveChanges);
    /**
     * Here the stored power and the output setting are never saved or loaded, and nothing raises
     * the power; AE2 saves both and adds power for each item or fluid the condenser voids.
     */
    private double storedPower;

    public CondenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        cm.registerSetting(Settings.CONDENSER_OUTPUT, CondenserOutput.TRASH);
    }

    public double getStoredPower() {
        return storedPower;
    }

    private void setStoredPower(double storedPower) {
        this.storedPower = storedPower;
    }

    /** The power one output item costs under the current setting. */
    public double getRequiredPower() {
        return switch (cm.getSetting(Settings.CONDENSER_OUTPUT)) {
            case TRASH -> 0;
            case MATTER_BALLS -> 256;
            case SINGULARITY -> 256_000;
        };
    }

    public IConfigManager getConfigManager() {
        return cm;
    }

    /** The storage-component slot, as the condenser menu shows it. */
    public InternalInventory getInternalInventory() {
        return storageSlot;
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inventory, int slot) {
        saveChanges();
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        for (ItemStack stack : storageSlot) drops.add(stack.copy());
    }
}
