/*
 * A plain AE2 entity block for the optimizer interface; all of its behaviour lives in
 * SupercomputingCraftingOptimizerInterfaceBlockEntity.
 */
package com.example.ae2lightoptimizer.block;

import appeng.block.AEBaseEntityBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class SupercomputingCraftingOptimizerInterfaceBlock
        extends AEBaseEntityBlock<SupercomputingCraftingOptimizerInterfaceBlockEntity> {
    public SupercomputingCraftingOptimizerInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
