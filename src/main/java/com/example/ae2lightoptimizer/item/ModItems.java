/*
 * Registers the mod's items under ae2lpt through one deferred register. Each block listed here
 * gets a block item, and the loop ticker part, the infinite loop storage cell and the factory
 * encoder are items of their own. The creative tab walks ITEMS.getEntries(), so the order of these
 * fields is the order in which the tab lists them.
 */
package com.example.ae2lightoptimizer.item;

import appeng.items.parts.PartItem;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.factory.FactoryEncoderItem;
import com.example.ae2lightoptimizer.part.LoopTickerPart;
import com.example.ae2lightoptimizer.storage.LoopStorageCellItem;

import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Has to be registered on the mod event bus before any DeferredItem below can be resolved with
     * get().
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ae2lpt");

    /**
     * registerSimpleBlockItem names each item after its block's registry id, so these ids follow
     * ModBlocks.
     */
    public static final DeferredItem<BlockItem> LOOP_TICKER = ITEMS.registerSimpleBlockItem(ModBlocks.LOOP_TICKER);
    public static final DeferredItem<BlockItem> LOOP_INTEGRATED_CPU = ITEMS.registerSimpleBlockItem(ModBlocks.LOOP_INTEGRATED_CPU);
    public static final DeferredItem<BlockItem> SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE =
            ITEMS.registerSimpleBlockItem(ModBlocks.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE);
    public static final DeferredItem<BlockItem> CRAFTING_RIPPER = ITEMS.registerSimpleBlockItem(ModBlocks.CRAFTING_RIPPER);
    public static final DeferredItem<BlockItem> WORLD_SIMULATOR = ITEMS.registerSimpleBlockItem(ModBlocks.WORLD_SIMULATOR);
    /**
     * A part item whose constructor reference builds a LoopTickerPart when the part is placed.
     */
    public static final DeferredItem<PartItem<LoopTickerPart>> LOOP_TICKER_PART = ITEMS.registerItem("loop_ticker_part",
            properties -> new PartItem<>(properties, LoopTickerPart.class, LoopTickerPart::new));
    public static final DeferredItem<BlockItem> LOOP_CONDENSER = ITEMS.registerSimpleBlockItem(ModBlocks.LOOP_CONDENSER);
    /**
     * Registered by name, with the cell item's constructor taking the item properties.
     */
    public static final DeferredItem<LoopStorageCellItem> INFINITE_LOOP_STORAGE_CELL =
            ITEMS.registerItem("infinite_loop_storage_cell", LoopStorageCellItem::new);
    public static final DeferredItem<BlockItem> FACTORY_PROVIDER = ITEMS.registerSimpleBlockItem(ModBlocks.FACTORY_PROVIDER);
    public static final DeferredItem<BlockItem> FACTORY_TERMINAL = ITEMS.registerSimpleBlockItem(ModBlocks.FACTORY_TERMINAL);
    public static final DeferredItem<BlockItem> FACTORY_CABLE = ITEMS.registerSimpleBlockItem(ModBlocks.FACTORY_CABLE);
    public static final DeferredItem<FactoryEncoderItem> FACTORY_ENCODER = ITEMS.registerItem("factory_encoder", FactoryEncoderItem::new);

    /**
     * The hub's building blocks, which the tab lists after the factory items.
     */
    public static final DeferredItem<BlockItem> HUB_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.HUB_FRAME);
    public static final DeferredItem<BlockItem> HUB_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.HUB_GLASS);
    public static final DeferredItem<BlockItem> HUB_PLACEHOLDER = ITEMS.registerSimpleBlockItem(ModBlocks.HUB_PLACEHOLDER);

    private ModItems() {
    }
}
