/*
 * Registers the mod's blocks under "ae2lpt", each paired with a factory taking properties and a
 * supplier of those properties. The registrar calls the properties supplier and then the factory
 * when block registration runs, and ModBlockEntities later reads these holders to bind block
 * entity types. Factory and hub blocks share one class per family and differ only by the Kind
 * passed in, which their block entities read back from the block state.
 */
package com.example.ae2lightoptimizer.block;

import com.example.ae2lightoptimizer.factory.FactoryBlock;
import com.example.ae2lightoptimizer.hub.HubBlock;
import com.example.ae2lightoptimizer.world.WorldSimulatorBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Same namespace as ModBlockEntities, so block and block entity ids line up, e.g.
     * ae2lpt:loop_ticker for both.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ae2lpt");

    /**
     * Every block here uses strength 2.2f, which sets both destroy time and explosion resistance
     * to 2.2.
     */
    public static final DeferredBlock<LoopTickerBlock> LOOP_TICKER =
            BLOCKS.registerBlock("loop_ticker", LoopTickerBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<LoopIntegratedCpuBlock> LOOP_INTEGRATED_CPU =
            BLOCKS.registerBlock("loop_integrated_cpu", LoopIntegratedCpuBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<SupercomputingCraftingOptimizerInterfaceBlock> SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE =
            BLOCKS.registerBlock("supercomputing_crafting_optimizer_interface", SupercomputingCraftingOptimizerInterfaceBlock::new,
                    () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<LoopCondenserBlock> LOOP_CONDENSER =
            BLOCKS.registerBlock("loop_condenser", LoopCondenserBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<CraftingRipperBlock> CRAFTING_RIPPER =
            BLOCKS.registerBlock("crafting_ripper", CraftingRipperBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<WorldSimulatorBlock> WORLD_SIMULATOR =
            BLOCKS.registerBlock("loop_world_simulator", WorldSimulatorBlock::new, () -> BlockBehaviour.Properties.of().strength(2.2f));
    /**
     * Three blocks, one class: the Kind fixed here is what FactoryBlockEntity.kind() later reads
     * to decide whether it is a provider, terminal or cable.
     */
    public static final DeferredBlock<FactoryBlock> FACTORY_PROVIDER = BLOCKS.registerBlock("factory_provider",
            properties -> new FactoryBlock(FactoryBlock.Kind.PROVIDER, properties), () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<FactoryBlock> FACTORY_TERMINAL = BLOCKS.registerBlock("factory_terminal",
            properties -> new FactoryBlock(FactoryBlock.Kind.TERMINAL, properties), () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<FactoryBlock> FACTORY_CABLE = BLOCKS.registerBlock("factory_cable",
            properties -> new FactoryBlock(FactoryBlock.Kind.CABLE, properties), () -> BlockBehaviour.Properties.of().strength(2.2f));

    /**
     * HubBlock takes properties first and kind second, the reverse of FactoryBlock's constructor.
     */
    public static final DeferredBlock<HubBlock> HUB_FRAME =
            BLOCKS.registerBlock("integration_hub_frame", p -> new HubBlock(p, HubBlock.Kind.FRAME), () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<HubBlock> HUB_GLASS =
            BLOCKS.registerBlock("integration_hub_glass", p -> new HubBlock(p, HubBlock.Kind.GLASS), () -> BlockBehaviour.Properties.of().strength(2.2f));
    public static final DeferredBlock<HubBlock> HUB_PLACEHOLDER =
            BLOCKS.registerBlock("integration_hub_placeholder", p -> new HubBlock(p, HubBlock.Kind.PLACEHOLDER),
                    () -> BlockBehaviour.Properties.of().strength(2.2f));

    /**
     * Static holders only; never instantiated.
     */
    private ModBlocks() {
    }
}
