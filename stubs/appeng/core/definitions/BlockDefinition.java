// Stand-in for AE2's BlockDefinition: one of AE2's blocks.
package appeng.core.definitions;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class BlockDefinition<T extends Block> implements ItemLike {
    /**
     * Holds only the block; AE2's definition also keeps an id and an item.
     */
    private final T block;

    public BlockDefinition(T block) {
        this.block = block;
    }

    public T block() {
        return block;
    }

    @Override
    public Item asItem() {
        return block.asItem();
    }
}
