/*
 * Tests the crafting ripper in a live host: registration, how its pattern inventory grows and
 * scrolls in the menu, and a save-and-load round trip. It drives pattern imports from network
 * storage, a pattern provider and a molecular assembler over server ticks. It also checks the
 * limits, such as the per-tick cap, an offline grid, a closed menu, a provider that hands out too
 * much, removed devices and players without access. Finally it pushes crafting patterns into the
 * ripper to check they are crafted into storage.
 */
package com.example.ae2lightoptimizer.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.ids.AEComponents;
import appeng.api.networking.GridHelper;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.me.Grid;
import appeng.menu.SlotSemantics;
import appeng.util.inv.AppEngInternalInventory;

import com.example.ae2lightoptimizer.client.RipperImportButton;
import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;
import com.example.host.ExampleHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Every test starts its own host through the field initialisers and stops it afterwards, so no
 * world state carries over between tests.
 */
class CraftingRipperTest {
    /**
     * The single input item used by every pattern built here.
     */
    private static final Item INGOT = new Item(new Item.Properties());
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.newPlayer();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A distinct encoded crafting pattern making one of the given item. */
    static ItemStack crafting(Item result) {
        ItemStack pattern = AEItems.CRAFTING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_CRAFTING_PATTERN,
                new EncodedCraftingPattern(List.of(new ItemStack(INGOT)), new ItemStack(result)));
        return pattern;
    }

    static ItemStack crafting() {
        // A fresh Item every call, so no two such patterns ever stack or match.
        return crafting(new Item(new Item.Properties()));
    }

    static ItemStack processing() {
        // Turns one ingot into two. The ripper refuses processing patterns, and the imports skip
        // them.
        ItemStack pattern = AEItems.PROCESSING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(
                List.of(new GenericStack(AEItemKey.of(INGOT), 1)), List.of(new GenericStack(AEItemKey.of(INGOT), 2))));
        return pattern;
    }

    private CraftingRipperBlockEntity ripperAt(BlockPos pos) {
        level.setBlockAndUpdate(pos, ModBlocks.CRAFTING_RIPPER.get().defaultBlockState());
        return (CraftingRipperBlockEntity) level.getBlockEntity(pos);
    }

    private CraftingRipperMenu open(CraftingRipperBlockEntity ripper) {
        // Simulates the player using the block without an item, which should leave the ripper's
        // menu open on the player.
        ripper.getBlockState().useWithoutItem(level, player,
                new BlockHitResult(new Vec3(0, 64, 0), Direction.UP, ripper.getBlockPos(), false));
        var menu = assertInstanceOf(CraftingRipperMenu.class, player.containerMenu);
        // Brings the synced fields up to date before the test reads them.
        menu.broadcastChanges();
        return menu;
    }

    private static void power(CraftingRipperBlockEntity ripper) {
        ripper.getMainNode().getGrid().getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
    }

    private static String tooltipEnd(RipperImportButton button) {
        var lines = button.getTooltipMessage();
        assertEquals("Import Patterns", lines.get(0).getString());
        // The last tooltip line carries the import status.
        return lines.get(lines.size() - 1).getString();
    }

    private static MEStorage storage(CraftingRipperBlockEntity ripper) {
        return ripper.getMainNode().getGrid().getStorageService().getInventory();
    }

    @Test
    void startRegistersTheRipper() {
        var id = Identifier.fromNamespaceAndPath("ae2lpt", "crafting_ripper");
        assertSame(ModBlocks.CRAFTING_RIPPER.get(), BuiltInRegistries.BLOCK.getValue(id));
        assertSame(ModItems.CRAFTING_RIPPER.get(), BuiltInRegistries.ITEM.getValue(id));
        assertSame(ModBlockEntities.CRAFTING_RIPPER.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
        assertSame(CraftingRipperMenu.TYPE.get(), BuiltInRegistries.MENU.getValue(id));
    }

    /** J12: patterns land one per slot, storage grows by rows, the menu scrolls over it, and it all survives a save. */
    @Test
    void insertedPatternsFillSlotsFromZeroAndTheMenuScrollsToThem() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        var inventory = ripper.getLogic().getPatternInv();
        // An empty ripper starts with one row of 9.
        assertEquals(9, inventory.size());
        List<ItemStack> patterns = new java.util.ArrayList<>();
        for (int i = 0; i < 40; i++) {
            patterns.add(crafting());
            assertTrue(inventory.addItems(patterns.get(i)).isEmpty());
        }
        for (int i = 0; i < 40; i++) assertSame(patterns.get(i).getItem(), inventory.getStackInSlot(i).getItem());
        assertEquals(List.copyOf(java.util.stream.IntStream.range(0, 40).boxed().toList()), inventory.occupiedSlots());
        // 40 patterns fill rows 0 to 4 (45 slots), and one empty row is always added: 6 × 9 = 54.
        assertEquals(6 * 9, inventory.size(), "rows 0-4 used plus one spare row");
        assertEquals(40, ripper.getLogic().getAvailablePatterns().size());

        assertFalse(inventory.addItems(processing()).isEmpty(), "processing patterns are refused");
        assertFalse(inventory.addItems(AEItems.SPEED_CARD.stack()).isEmpty());

        CraftingRipperMenu menu = open(ripper);
        List<Slot> slots = menu.getSlots(SlotSemantics.ENCODED_PATTERN);
        // The menu shows 4 rows of 9 pattern slots at a time.
        assertEquals(36, slots.size());
        assertEquals(6, menu.patternRows);
        assertTrue(ItemStack.isSameItemSameComponents(patterns.get(35), slots.get(35).getItem()));
        // A too-large row request is clamped to 6 rows minus 4 shown = 2. After that, slot i - 18
        // shows pattern i, and slot 35 shows empty slot 53.
        menu.requestPatternRow(99);
        assertEquals(2, menu.requestedRow());
        assertFalse(menu.isScrollPending());
        for (int i = 36; i < 40; i++) {
            assertTrue(ItemStack.isSameItemSameComponents(patterns.get(i), slots.get(i - 18).getItem()));
        }
        assertTrue(slots.get(35).getItem().isEmpty());
        assertTrue(slots.stream().allMatch(Slot::isActive));

        ValueOutput saved = new ValueOutput();
        // Saves into a ValueOutput and loads into a ripper at another position, to check that the
        // patterns and their slots survive.
        ripper.saveWithoutMetadata(saved);
        var loaded = ripperAt(new BlockPos(0, 66, 0));
        loaded.loadWithComponents(new ValueInput(saved));
        for (int i = 0; i < 40; i++) {
            assertTrue(ItemStack.isSameItemSameComponents(patterns.get(i), loaded.getLogic().getPatternInv().getStackInSlot(i)));
        }
        assertEquals(40, loaded.getLogic().getAvailablePatterns().size());
    }

    @Test
    void rowsBeyondTheStorageAreHiddenAndTakeNothing() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        CraftingRipperMenu menu = open(ripper);
        List<Slot> slots = menu.getSlots(SlotSemantics.ENCODED_PATTERN);
        // With nothing stored, only row 0 exists, so slot 9 is inactive and refuses patterns.
        assertEquals(1, menu.patternRows);
        assertTrue(slots.get(8).isActive());
        assertFalse(slots.get(9).isActive());
        assertFalse(slots.get(9).mayPlace(crafting()));
        assertTrue(slots.get(8).mayPlace(crafting()));
        slots.get(8).set(crafting());
        menu.broadcastChanges();
        // Filling slot 8, the last in row 0, adds a spare row, which makes slot 17 active.
        assertEquals(2, menu.patternRows);
        assertTrue(slots.get(17).isActive());
    }

    /** J13: a started import moves patterns from storage, a provider and an assembler, at most 128 a tick. */
    @Test
    void importMovesPatternsFromTheGridOverTicks() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        level.setBlockAndUpdate(new BlockPos(1, 64, 0), AEBlocks.PATTERN_PROVIDER.block().defaultBlockState());
        var provider = (PatternProviderBlockEntity) level.getBlockEntity(new BlockPos(1, 64, 0));
        level.setBlockAndUpdate(new BlockPos(-1, 64, 0), AEBlocks.MOLECULAR_ASSEMBLER.block().defaultBlockState());
        var assembler = (MolecularAssemblerBlockEntity) level.getBlockEntity(new BlockPos(-1, 64, 0));
        power(ripper);

        ItemStack stored = crafting();
        storage(ripper).insert(AEItemKey.of(stored), 120, Actionable.MODULATE, IActionSource.empty());
        storage(ripper).insert(AEItemKey.of(processing()), 1, Actionable.MODULATE, IActionSource.empty());
        // Provider slots 0 to 7 hold crafting patterns and slot 8 a processing one. The assembler
        // holds another crafting pattern in slot 10.
        for (int i = 0; i < 8; i++) provider.getLogic().getPatternInv().setItemDirect(i, crafting());
        provider.getLogic().getPatternInv().setItemDirect(8, processing());
        assembler.getInternalInventory().setItemDirect(10, crafting());

        CraftingRipperMenu menu = open(ripper);
        assertTrue(menu.networkAvailable);
        var button = new RipperImportButton(menu);
        button.onPress();
        host.tick(1);
        menu.broadcastChanges();
        assertTrue(menu.importingPatterns);
        long first = menu.importedPatterns;
        assertEquals(127, first, "120 stored and 7 from the provider, after two skipped processing patterns");
        assertEquals("Importing: 127 patterns so far", tooltipEnd(button));

        host.tick(5);
        menu.broadcastChanges();
        assertFalse(menu.importingPatterns);
        // 120 stored + 8 from the provider + 1 from the assembler = 129, all in on a later tick.
        assertEquals(129, menu.importedPatterns);
        assertEquals("Last import: 129 patterns", tooltipEnd(button));
        assertEquals(129, ripper.getLogic().getPatternInv().occupiedSlots().size());
        assertEquals(0, storage(ripper).getAvailableStacks().get(AEItemKey.of(stored)));
        // Only the stored processing pattern remains in network storage.
        assertEquals(1, storage(ripper).getAvailableStacks().size(), "the processing pattern stays");
        assertEquals(1, provider.getLogic().getPatternInv().getStackInSlot(8).getCount());
        assertTrue(provider.getLogic().getPatternInv().getStackInSlot(0).isEmpty());
        assertTrue(assembler.getInternalInventory().getStackInSlot(10).isEmpty());
    }

    @Test
    void anOfflineGridImportsNothing() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        // No power is injected here, so the grid stays offline.
        storage(ripper).insert(AEItemKey.of(crafting()), 5, Actionable.MODULATE, IActionSource.empty());
        CraftingRipperMenu menu = open(ripper);
        menu.importPatterns();
        host.tick(2);
        menu.broadcastChanges();
        assertFalse(menu.networkAvailable);
        assertEquals("The network is offline", tooltipEnd(new RipperImportButton(menu)));
        assertFalse(menu.importingPatterns);
        assertEquals(0, menu.importedPatterns);
        assertTrue(ripper.getLogic().getPatternInv().occupiedSlots().isEmpty());
    }

    @Test
    void closingTheMenuStopsTheImport() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        power(ripper);
        // 300 is more than one tick's cap of 128, so the import needs more ticks.
        storage(ripper).insert(AEItemKey.of(crafting()), 300, Actionable.MODULATE, IActionSource.empty());
        CraftingRipperMenu menu = open(ripper);
        menu.importPatterns();
        host.tick(1);
        player.closeContainer();
        host.tick(3);
        // Only the first tick's 128 arrive, because closing the menu ends the import.
        assertEquals(128, ripper.getLogic().getPatternInv().occupiedSlots().size());
        assertFalse(ripper.isImporting());
    }

    /** Another mod's provider whose inventory hands out more than it was asked for. */
    static final class OddProvider extends PatternProviderBlockEntity {
        static final OddBlock BLOCK = new OddBlock();
        static final BlockEntityType<OddProvider> TYPE = new BlockEntityType<>(OddProvider::new, BLOCK);
        final AppEngInternalInventory inventory = new AppEngInternalInventory(null, 2, 1) {
            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                ItemStack taken = super.extractItem(slot, amount, simulate);
                // Hands back one more item than was really taken, whether simulated or not.
                return taken.copyWithCount(taken.getCount() + 1);
            }
        };

        OddProvider(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }

        @Override
        public AppEngInternalInventory getTerminalPatternInventory() {
            return inventory;
        }

        static {
            // Binds the block entity type to the test block when the class loads.
            BLOCK.setBlockEntity(OddProvider.class, TYPE, null, null);
        }
    }

    static final class OddBlock extends AEBaseEntityBlock<OddProvider> {
        OddBlock() {
            super(BlockBehaviour.Properties.of());
        }
    }

    @Test
    void anUnexpectedExtractIsPutBackAndTheRestGoesToThePlayer() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        level.setBlockAndUpdate(new BlockPos(5, 64, 0), OddProvider.BLOCK.defaultBlockState());
        var odd = (OddProvider) level.getBlockEntity(new BlockPos(5, 64, 0));
        // Joins the odd provider to the ripper's grid directly, since it is not placed next to the
        // ripper.
        GridHelper.createConnection(ripper.getMainNode().getNode(), odd.getMainNode().getNode());
        power(ripper);
        ItemStack pattern = crafting();
        odd.inventory.setItemDirect(0, pattern);

        ripper.startImport(player);
        host.tick(2);
        // The over-extracted pattern must not enter the ripper: one copy returns to the provider,
        // and the extra ends up in the player's inventory.
        assertTrue(ripper.getLogic().getPatternInv().occupiedSlots().isEmpty());
        assertTrue(ItemStack.isSameItemSameComponents(pattern, odd.inventory.getStackInSlot(0)));
        assertTrue(ItemStack.isSameItemSameComponents(pattern, player.getInventory().getItem(0)));
    }

    @Test
    void removedDevicesAndPlayersElsewhereAreSkipped() {
        level.setBlockAndUpdate(new BlockPos(1, 64, 0), AEBlocks.PATTERN_PROVIDER.block().defaultBlockState());
        var provider = (PatternProviderBlockEntity) level.getBlockEntity(new BlockPos(1, 64, 0));
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        power(ripper);
        provider.getLogic().getPatternInv().setItemDirect(0, crafting());
        storage(ripper).insert(AEItemKey.of(crafting()), 1, Actionable.MODULATE, IActionSource.empty());

        // A player on a separate server, who is not the one placing the ripper.
        ServerPlayer stranger = new ServerPlayer(new MinecraftServer().overworld());
        ripper.startImport(stranger);
        assertFalse(ripper.isImporting(), "no permission at the ripper: finished at once");

        ripper.startImport(player);
        // The provider is removed after the import starts, so its pattern must be left where it
        // is.
        provider.setRemoved();
        host.tick(1);
        assertEquals(1, ripper.importedPatterns(), "only the stored pattern");
        assertFalse(provider.getLogic().getPatternInv().getStackInSlot(0).isEmpty());
    }

    /** A pushed crafting pattern the ripper holds is crafted at once into network storage. */
    @Test
    void pushedCraftingPatternsAreCraftedAtOnce() {
        var ripper = ripperAt(new BlockPos(0, 64, 0));
        Item gear = new Item(new Item.Properties());
        ItemStack held = crafting(gear);
        ripper.getLogic().getPatternInv().addItems(held);
        var details = PatternDetailsHelper.decodePattern(held, level);
        KeyCounter[] inputs = {new KeyCounter()};
        inputs[0].add(AEItemKey.of(INGOT), 1);

        // Without power the push is refused before anything is crafted.
        assertFalse(ripper.getLogic().pushPattern(details, inputs), "unpowered");
        power(ripper);
        assertTrue(ripper.ownsPattern(details));
        assertTrue(ripper.getLogic().pushPattern(details, inputs));
        // A successful push uses up the inputs and puts one crafted item into storage.
        assertTrue(inputs[0].isEmpty());
        assertEquals(1, storage(ripper).getAvailableStacks().get(AEItemKey.of(gear)));

        // Full storage: the push is refused and the inputs stay.
        ((Grid) ripper.getMainNode().getGrid()).setStorageCapacity(1);
        // Adds a fresh ingot for the second, refused push.
        inputs[0].add(AEItemKey.of(INGOT), 1);
        assertFalse(ripper.getLogic().pushPattern(details, inputs));
        assertEquals(1, inputs[0].get(AEItemKey.of(INGOT)));
        assertEquals(1, storage(ripper).getAvailableStacks().get(AEItemKey.of(gear)));

        // Same output item, but it is a distinct pattern the ripper does not hold.
        var foreign = PatternDetailsHelper.decodePattern(crafting(gear), level);
        assertFalse(ripper.ownsPattern(foreign));
        assertFalse(ripper.getLogic().pushPattern(foreign, new KeyCounter[0]));
    }
}
