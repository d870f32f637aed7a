/*
 * Drives the loop condenser in a running host level and checks what its grid's storage and stored
 * power hold after each server tick. Each test places the block and replaces the level's block
 * entity with Woven so the private storage slot can be reached. It then powers and stocks the
 * grid, puts a partitioned loop cell in that slot and advances the host. The grid must exist
 * before storage or powered is called, and the cell only takes effect on the next tick. All
 * helpers share one host, level and fixed position, and the host is stopped after every test.
 */
package com.example.ae2lightoptimizer.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.config.CondenserOutput;
import appeng.api.config.Settings;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.blockentity.misc.CondenserBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.menu.implementations.CondenserMenu;
import appeng.util.inv.AppEngInternalInventory;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.mixin.CondenserStorageSlotAccessor;
import com.example.host.ExampleHost;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopCondenserTest {
    /**
     * Two plain items give one key that the cell's partition names and one it does not, so a test
     * can see which of them is drained.
     */
    private static final Item COBBLE = new Item(new Item.Properties());
    private static final Item DIRT = new Item(new Item.Properties());
    private static final AEItemKey COBBLE_KEY = AEItemKey.of(COBBLE);
    private static final AEItemKey DIRT_KEY = AEItemKey.of(DIRT);
    /**
     * Keys for the two condenser outputs that the tests count in grid storage.
     */
    private static final AEItemKey BALL = AEItemKey.of(AEItems.MATTER_BALL);
    private static final AEItemKey SINGULARITY = AEItemKey.of(AEItems.SINGULARITY);

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh host and level,
     * and stop() releases them afterwards.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * The condenser as it is in the game once CondenserStorageSlotAccessor is woven into AE2's
     * condenser: the accessor and invoker reach the private field and method by the same names.
     */
    static final class Woven extends LoopCondenserBlockEntity implements CondenserStorageSlotAccessor {
        Woven(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            super(pos, state);
        }

        @Override
        public AppEngInternalInventory ae2lf$storageSlot() {
            try {
                // getDeclaredField sees only fields declared on the named class, so the lookup
                // names CondenserBlockEntity rather than this subclass.
                var field = CondenserBlockEntity.class.getDeclaredField("storageSlot");
                field.setAccessible(true);
                return (AppEngInternalInventory) field.get(this);
            } catch (ReflectiveOperationException e) {
                // The interface method cannot throw a checked exception, so a missing field fails
                // the test as an AssertionError.
                throw new AssertionError(e);
            }
        }

        @Override
        public void ae2lf$setStoredPower(double newPower) {
            try {
                // The parameter type must be the primitive double.class; Double.class would not
                // find the method.
                Method method = CondenserBlockEntity.class.getDeclaredMethod("setStoredPower", double.class);
                method.setAccessible(true);
                method.invoke(this, newPower);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Setting the block makes the level create its own block entity, which lacks the accessor. A
     * Woven built on the same state then replaces it, so the block must be set before
     * getBlockState is read.
     */
    private Woven place() {
        level.setBlockAndUpdate(pos, ModBlocks.LOOP_CONDENSER.get().defaultBlockState());
        Woven condenser = new Woven(pos, level.getBlockState(pos));
        level.setBlockEntity(condenser);
        return condenser;
    }

    private static MEStorage storage(LoopCondenserBlockEntity condenser) {
        // Returns the inventory of the grid the condenser's node is on; tests keep this object and
        // read later inserts and drains through it.
        return condenser.mainNode().getGrid().getStorageService().getInventory();
    }

    /** A powered grid holding the given stock. */
    private static MEStorage powered(LoopCondenserBlockEntity condenser, Object... stock) {
        // Power goes in first. The stock is read as key and count pairs, so powered(c, COBBLE_KEY,
        // 1000, DIRT_KEY, 50) inserts 1000 cobble and then 50 dirt; with no stock it only powers
        // the grid.
        condenser.mainNode().getGrid().getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        MEStorage storage = storage(condenser);
        for (int i = 0; i < stock.length; i += 2) {
            storage.insert((AEKey) stock[i], ((Number) stock[i + 1]).longValue(), Actionable.MODULATE, IActionSource.empty());
        }
        return storage;
    }

    /** A loop cell partitioned as in the cell workbench, with the given cards installed. */
    private static ItemStack cell(List<AEKey> partition, Item... cards) {
        ItemStack cell = ModItems.INFINITE_LOOP_STORAGE_CELL.toStack();
        var item = ModItems.INFINITE_LOOP_STORAGE_CELL.get();
        for (int i = 0; i < partition.size(); i++) {
            // Each partition key goes into the config slot with the same index, with amount 0; an
            // empty list leaves the partition empty.
            item.getConfigInventory(cell).setStack(i, new GenericStack(partition.get(i), 0));
        }
        for (Item card : cards) {
            // addItems returns what it could not place, so an empty leftover means the card was
            // accepted.
            assertTrue(item.getUpgrades(cell).addItems(new ItemStack(card)).isEmpty(), "the cell takes " + card);
        }
        return cell;
    }

    private static void insertCell(Woven condenser, ItemStack cell) {
        // Writes slot 0 directly and replaces whatever was there; the tests swap cells and clear
        // the slot with ItemStack.EMPTY this way.
        condenser.ae2lf$storageSlot().setItemDirect(0, cell);
    }

    private static long stored(MEStorage storage, AEKey key) {
        // Drained keys are asserted as 0, so a key missing from the listing reads as 0 here.
        return storage.getAvailableStacks().get(key);
    }

    @Test
    void placedCondenserJoinsCablesAndOpensTheCondenserMenu() {
        // Both items resolve under the ae2lpt namespace.
        var id = Identifier.fromNamespaceAndPath("ae2lpt", "loop_condenser");
        assertSame(ModItems.LOOP_CONDENSER.get(), BuiltInRegistries.ITEM.getValue(id));
        assertSame(ModItems.INFINITE_LOOP_STORAGE_CELL.get(),
                BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "infinite_loop_storage_cell")));
        level.setBlockAndUpdate(pos, ModBlocks.LOOP_CONDENSER.get().defaultBlockState());
        // This test keeps the level's own block entity, not Woven, because it inserts no cell.
        var condenser = assertInstanceOf(LoopCondenserBlockEntity.class, level.getBlockEntity(pos));
        level.setBlockAndUpdate(pos.relative(Direction.EAST), ModBlocks.LOOP_TICKER.get().defaultBlockState());
        var ticker = (LoopTickerBlockEntity) level.getBlockEntity(pos.relative(Direction.EAST));
        // A ticker placed on the east side lands on the same grid, so the condenser connects to
        // neighbouring nodes.
        assertSame(condenser.mainNode().getGrid(), ticker.getMainNode().getGrid());

        ServerPlayer player = host.newPlayer();
        // Using the block with an empty hand opens AE2's own condenser menu type.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(new Vec3(0, 64, 0), Direction.UP, pos, false));
        assertInstanceOf(CondenserMenu.class, player.containerMenu);
        assertSame(CondenserMenu.TYPE, player.containerMenu.getType());
    }

    @Test
    void eachTickDrainsThePartitionedItemIntoMatterBalls() {
        Woven condenser = place();
        // Trace: draining 1000 cobble on the first tick stores 1000 power. Each ball costs 256, so
        // 1000 / 256 gives 3 balls, and 1000 - 768 = 232 power stays stored. Dirt is not in the
        // partition and keeps its 50.
        MEStorage storage = powered(condenser, COBBLE_KEY, 1000, DIRT_KEY, 50);
        condenser.getConfigManager().putSetting(Settings.CONDENSER_OUTPUT, CondenserOutput.MATTER_BALLS);
        insertCell(condenser, cell(List.of(COBBLE_KEY)));

        host.tick(1);
        assertEquals(0, stored(storage, COBBLE_KEY));
        assertEquals(50, stored(storage, DIRT_KEY));
        assertEquals(3, stored(storage, BALL), "1000 / 256");
        assertEquals(1000 - 3 * 256, condenser.getStoredPower());

        // Stored power carries across ticks rather than being reset, so the next ball needs only
        // 24 more items.
        storage.insert(COBBLE_KEY, 24, Actionable.MODULATE, IActionSource.empty());
        host.tick(1);
        assertEquals(4, stored(storage, BALL), "the leftover 232 and 24 more make one");
        assertEquals(0, condenser.getStoredPower());
    }

    @Test
    void outputSettingMakesSingularitiesOrVoidsThePower() {
        Woven condenser = place();
        // 256,005 items give one singularity and leave 5 power, so a singularity takes 256,000,
        // spent in whole units as the balls are.
        MEStorage storage = powered(condenser, COBBLE_KEY, 256_005);
        condenser.getConfigManager().putSetting(Settings.CONDENSER_OUTPUT, CondenserOutput.SINGULARITY);
        insertCell(condenser, cell(List.of(COBBLE_KEY)));
        host.tick(1);
        assertEquals(1, stored(storage, SINGULARITY));
        assertEquals(5, condenser.getStoredPower());

        // After switching to TRASH, the 300 new items and the 5 left over are all voided: power
        // ends at 0 and no ball is made.
        condenser.getConfigManager().putSetting(Settings.CONDENSER_OUTPUT, CondenserOutput.TRASH);
        storage.insert(COBBLE_KEY, 300, Actionable.MODULATE, IActionSource.empty());
        host.tick(1);
        assertEquals(0, stored(storage, COBBLE_KEY));
        assertEquals(0, condenser.getStoredPower());
        assertEquals(0, stored(storage, BALL));
    }

    @Test
    void inverterDrainsAllButThePartitionAndFuzzyMatchesItsItems() {
        Woven condenser = place();
        MEStorage storage = powered(condenser, COBBLE_KEY, 100, DIRT_KEY, 40);
        // With the inverter card the partition excludes instead, so everything except cobble is
        // drained.
        insertCell(condenser, cell(List.of(COBBLE_KEY), AEItems.INVERTER_CARD.asItem()));
        host.tick(1);
        assertEquals(100, stored(storage, COBBLE_KEY));
        assertEquals(0, stored(storage, DIRT_KEY));

        // Replacing the cell swaps the card. A fuzzy card without the inverter drains the
        // partitioned cobble again and leaves the fresh dirt alone.
        insertCell(condenser, cell(List.of(COBBLE_KEY), AEItems.FUZZY_CARD.asItem()));
        storage.insert(DIRT_KEY, 40, Actionable.MODULATE, IActionSource.empty());
        host.tick(1);
        assertEquals(0, stored(storage, COBBLE_KEY));
        assertEquals(40, stored(storage, DIRT_KEY));
    }

    @Test
    void drainsNothingWithoutALoopCellAPartitionOrAnActiveNode() {
        Woven condenser = place();
        // storage() alone leaves the grid without power, so the first tick must drain nothing.
        MEStorage storage = storage(condenser);
        storage.insert(COBBLE_KEY, 10, Actionable.MODULATE, IActionSource.empty());
        insertCell(condenser, cell(List.of(COBBLE_KEY)));
        host.tick(1);
        assertEquals(10, stored(storage, COBBLE_KEY), "unpowered");

        // From here the grid is powered but gets no new stock. Three ticks then try an empty
        // partition, a slot holding a plain item instead of a loop cell, and an empty slot. None
        // of them drains the 10 cobble or stores any power.
        powered(condenser);
        insertCell(condenser, cell(List.of()));
        host.tick(1);
        insertCell(condenser, new ItemStack(COBBLE));
        host.tick(1);
        insertCell(condenser, ItemStack.EMPTY);
        host.tick(1);
        assertEquals(10, stored(storage, COBBLE_KEY));
        assertEquals(0, condenser.getStoredPower());
    }

    @Test
    void brokenCondenserStopsAndDropsItselfAndItsCell() {
        Woven condenser = place();
        MEStorage storage = powered(condenser, COBBLE_KEY, 10);
        insertCell(condenser, cell(List.of(COBBLE_KEY)));
        // The storage reference taken before the break is still read afterwards; the 10 cobble
        // stay, so the removed condenser no longer drains.
        level.destroyBlock(pos, true);
        host.tick(1);
        assertEquals(10, stored(storage, COBBLE_KEY));
        // Drops are matched by item only, so their order and count are not checked.
        var drops = level.getEntitiesOfClass(ItemEntity.class).stream().map(e -> e.getItem().getItem()).toList();
        assertTrue(drops.contains(ModItems.LOOP_CONDENSER.get()), drops.toString());
        assertTrue(drops.contains(ModItems.INFINITE_LOOP_STORAGE_CELL.get()), drops.toString());
    }
}
