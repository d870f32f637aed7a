// Stand-in for AE2's AbstractCraftingUnitBlock: a crafting CPU unit block of one unit type; its entity reads the type.
package appeng.block.crafting;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.crafting.CraftingBlockEntity;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractCraftingUnitBlock<T extends CraftingBlockEntity> extends AEBaseEntityBlock<T> {
    public final ICraftingUnitType type;

    protected AbstractCraftingUnitBlock(BlockBehaviour.Properties properties, ICraftingUnitType type) {
        super(properties);
        this.type = type;
    }
}
