// Stand-in for AE2's MolecularAssemblerBlockEntity: a networked crafter whose inventory slot 10 holds the pattern of the job it was pushed.
package appeng.blockentity.crafting;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MolecularAssemblerBlockEntity extends AENetworkedBlockEntity implements ICraftingMachine, IUpgradeableObject {
    /** Nine crafting slots, the output and the pattern. */
    private final AppEngInternalInventory inventory = new AppEngInternalInventory(null, 11);
    private final IUpgradeInventory upgrades;

    public MolecularAssemblerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        upgrades = UpgradeInventories.forMachine(state.getBlock(), 5, () -> {
        });
    }

    public InternalInventory getInternalInventory() {
        return inventory;
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public PatternContainerGroup getCraftingMachineInfo() {
        // The group's name is always empty here, whereas AE2 uses the assembler's item name.
        return new PatternContainerGroup(AEItemKey.of(getBlockState().getBlock()), Component.literal(""), List.of());
    }

    /** Idle while no job's pattern sits in slot 10. */
    @Override
    public boolean acceptsPlans() {
        return inventory.getStackInSlot(10).isEmpty();
    }

    /** Takes a crafting pattern when idle: the pattern goes into slot 10. */
    @Override
    public boolean pushPattern(IPatternDetails pattern, KeyCounter[] table, Direction ejectionDirection) {
        if (!(pattern instanceof AECraftingPattern) || !acceptsPlans()) return false;
        // The table and ejectionDirection arguments are ignored, so only the pattern's item lands
        // in slot 10; AE2 also fills the nine crafting slots from the table.
        inventory.setItemDirect(10, pattern.getDefinition().toStack());
        return true;
    }
}
