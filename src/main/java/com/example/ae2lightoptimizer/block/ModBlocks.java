package com.example.ae2lightoptimizer.block;

import com.example.ae2lightoptimizer.world.WorldSimulatorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ae2lpt");

    public static final DeferredBlock<LoopTickerBlock> LOOP_TICKER =
            BLOCKS.registerBlock("loop_ticker", LoopTickerBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<WorldSimulatorBlock> WORLD_SIMULATOR =
            BLOCKS.registerBlock("loop_world_simulator", WorldSimulatorBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));

    private ModBlocks() {
    }
}
