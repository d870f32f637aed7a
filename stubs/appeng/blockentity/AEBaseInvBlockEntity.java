// Stand-in for AE2's AEBaseInvBlockEntity: a block entity with one internal inventory, saved under "inv".
package appeng.blockentity;

import appeng.api.inventories.InternalInventory;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Breaking the block drops nothing from the internal inventory here, because addAdditionalDrops is
 * not overridden; AE2's version adds every stack of that inventory to the drops.
 */
public abstract class AEBaseInvBlockEntity extends AEBaseBlockEntity implements InternalInventoryHost {
    public AEBaseInvBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract InternalInventory getInternalInventory();

    public abstract void onChangeInventory(AppEngInternalInventory inv, int slot);

    @Override
    public boolean isClientSide() {
        return level == null || level.isClientSide();
    }

    @Override
    public void loadTag(ValueInput data) {
        super.loadTag(data);
        var inv = getInternalInventory();
        var child = data.childOrEmpty("inv");
        for (int slot = 0; slot < inv.size(); slot++) {
            inv.setItemDirect(slot, child.read("item" + slot, null).map(s -> ((ItemStack) s).copy()).orElse(ItemStack.EMPTY));
        }
    }

    @Override
    public void saveAdditional(ValueOutput data) {
        super.saveAdditional(data);
        var inv = getInternalInventory();
        var child = data.child("inv");
        for (int slot = 0; slot < inv.size(); slot++) {
            var stack = inv.getStackInSlot(slot);
            if (!stack.isEmpty()) child.store("item" + slot, null, stack.copy());
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        getInternalInventory().clear();
    }
}
