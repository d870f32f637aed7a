// Stand-in for AE2's MolecularAssemblerBlockEntity: a networked crafter whose inventory slot 10 holds its pattern.
package appeng.blockentity.crafting;

import appeng.api.inventories.InternalInventory;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MolecularAssemblerBlockEntity extends AENetworkedBlockEntity {
    /** Nine crafting slots, the output and the pattern. */
    private final AppEngInternalInventory inventory = new AppEngInternalInventory(null, 11);

    public MolecularAssemblerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public InternalInventory getInternalInventory() {
        return inventory;
    }
}
