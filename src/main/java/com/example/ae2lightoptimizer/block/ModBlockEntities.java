/*
 * Declares the block entity types of the "ae2lpt" namespace, each bound to the blocks that may
 * carry it. Every type is created lazily by its supplier when the register runs, and each supplier
 * reads the matching block holder from ModBlocks, so those blocks must already exist at that
 * point. Two types, the factory one and the hub one, are each shared by three blocks, and the
 * block state decides the variant at runtime.
 */
package com.example.ae2lightoptimizer.block;

import com.example.ae2lightoptimizer.factory.FactoryBlockEntity;
import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.world.WorldSimulatorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * A holder below resolves only after this register has handled block entity type registration;
     * calling get on it earlier fails.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ae2lpt");

    /**
     * The valid blocks are read from their holders inside the supplier, so each block must be
     * registered before it runs; the constructor reference builds an entity for a given position
     * and state.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LoopTickerBlockEntity>> LOOP_TICKER =
            BLOCK_ENTITIES.register("loop_ticker", () -> new BlockEntityType<>(LoopTickerBlockEntity::new, ModBlocks.LOOP_TICKER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LoopIntegratedCpuBlockEntity>> LOOP_INTEGRATED_CPU =
            BLOCK_ENTITIES.register("loop_integrated_cpu", () -> new BlockEntityType<>(LoopIntegratedCpuBlockEntity::new, ModBlocks.LOOP_INTEGRATED_CPU.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SupercomputingCraftingOptimizerInterfaceBlockEntity>> SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE =
            BLOCK_ENTITIES.register("supercomputing_crafting_optimizer_interface", () -> new BlockEntityType<>(
                    SupercomputingCraftingOptimizerInterfaceBlockEntity::new, ModBlocks.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LoopCondenserBlockEntity>> LOOP_CONDENSER =
            BLOCK_ENTITIES.register("loop_condenser", () -> new BlockEntityType<>(LoopCondenserBlockEntity::new, ModBlocks.LOOP_CONDENSER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CraftingRipperBlockEntity>> CRAFTING_RIPPER =
            BLOCK_ENTITIES.register("crafting_ripper", () -> new BlockEntityType<>(CraftingRipperBlockEntity::new, ModBlocks.CRAFTING_RIPPER.get()));
    /**
     * The registry id is "loop_world_simulator", not the field's name, and saved block entities
     * refer to that id.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorldSimulatorBlockEntity>> WORLD_SIMULATOR =
            BLOCK_ENTITIES.register("loop_world_simulator", () -> new BlockEntityType<>(WorldSimulatorBlockEntity::new, ModBlocks.WORLD_SIMULATOR.get()));
    /** One type for the factory blocks of every kind; the block says which kind. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FactoryBlockEntity>> FACTORY =
            BLOCK_ENTITIES.register("factory", () -> new BlockEntityType<>(FactoryBlockEntity::new,
                    ModBlocks.FACTORY_PROVIDER.get(), ModBlocks.FACTORY_TERMINAL.get(), ModBlocks.FACTORY_CABLE.get()));

    /** Shared by the hub's frame, glass and placeholder blocks. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HubBlockEntity>> INTEGRATION_HUB =
            BLOCK_ENTITIES.register("integration_hub", () -> new BlockEntityType<>(HubBlockEntity::new,
                    ModBlocks.HUB_FRAME.get(), ModBlocks.HUB_GLASS.get(), ModBlocks.HUB_PLACEHOLDER.get()));

    /**
     * No instances: the class only holds static holders.
     */
    private ModBlockEntities() {
    }
}
