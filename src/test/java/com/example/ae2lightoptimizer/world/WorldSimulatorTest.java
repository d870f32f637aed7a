/*
 * Runs a world simulator machine in a freshly started host level through whole tick cycles, then
 * checks its slots, its tanks and the ACTIVE property of its block. The helpers place the block
 * with a facing. They feed items and water through the item and fluid capabilities on the top face
 * and read slots straight from the internal inventory, where the tests put inputs in slots 0 and 1
 * and products land in the slot numbered INPUT_SLOTS. Each test loads the recipes it needs into
 * the host before it starts. Without speed cards a cycle takes 20 ticks. The menu tests open the
 * block as a player and press numbered menu buttons.
 */
package com.example.ae2lightoptimizer.world;

import static com.example.ae2lightoptimizer.world.WorldRecipes.CRYSTAL;
import static com.example.ae2lightoptimizer.world.WorldRecipes.DUST;
import static com.example.ae2lightoptimizer.world.WorldRecipes.INGOT;
import static com.example.ae2lightoptimizer.world.WorldRecipes.ORE;
import static com.example.ae2lightoptimizer.world.WorldRecipes.QUARTZ;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.orientation.RelativeSide;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.host.ExampleHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldSimulatorTest {
    /**
     * JUnit 5 makes a new instance for every test method, so each test starts its own host and
     * level from these initialisers, and stop() shuts that host down afterwards.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Sets the block with the given horizontal facing and casts whatever block entity now sits at
     * that position, so this expects the world simulator block to create its own entity.
     */
    private WorldSimulatorBlockEntity place(BlockPos at, Direction facing) {
        level.setBlockAndUpdate(at, ModBlocks.WORLD_SIMULATOR.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing));
        return (WorldSimulatorBlockEntity) level.getBlockEntity(at);
    }

    /** A pipe on top inserts items; returns how many went in. */
    private int insert(Item item, int count) {
        var handler = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        try (var tx = Transaction.openRoot()) {
            int inserted = handler.insert(ItemResource.of(item), count, tx);
            // The root transaction must be committed, because closing it without a commit would
            // roll the insertion back.
            tx.commit();
            return inserted;
        }
    }

    /**
     * Fills through the fluid capability on the top face and returns how many millibuckets the
     * tanks took; 1000 is one bucket.
     */
    private int pourWater(int amount) {
        var handler = level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP);
        try (var tx = Transaction.openRoot()) {
            int inserted = handler.insert(FluidResource.of(Fluids.WATER), amount, tx);
            tx.commit();
            return inserted;
        }
    }

    private ItemStack slot(WorldSimulatorBlockEntity machine, int slot) {
        // Reads the internal inventory directly, bypassing the capabilities and their side rules.
        return machine.getInternalInventory().getStackInSlot(slot);
    }

    private boolean active() {
        // Reads the ACTIVE property of the block state at pos, which the tests use to tell whether
        // a cycle is running.
        return level.getBlockState(pos).getValue(WorldSimulatorBlock.ACTIVE);
    }

    @Test
    void fluidTransformRunsAsManyBatchesAsStockAllows() {
        host.reloadRecipes(List.of(WorldRecipes.crystal()));
        var machine = place(pos, Direction.NORTH);
        assertEquals(3, insert(QUARTZ, 3));
        assertEquals(2, insert(DUST, 2));
        // Stock is 3 quartz, 2 dust and 3000 mB of water, so dust is the input that runs out
        // first.
        assertEquals(3000, pourWater(3000));

        // 19 ticks is one short of the 20-tick cycle, so the machine is running but nothing has
        // come out yet.
        host.tick(19);
        assertTrue(active());
        assertTrue(slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).isEmpty());
        host.tick(1);
        // Two batches: the dust runs out. Each gives 2 crystals, uses one quartz, one dust and a bucket of water, which
        // goes to the output tank.
        assertEquals(4, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getCount());
        assertSame(CRYSTAL, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getItem());
        // 3 quartz minus 2 batches leaves 1 in slot 0, and 2 dust minus 2 leaves slot 1 empty; in
        // the tanks, 3000 minus 2 × 1000 leaves 1000 in the input tank and moves 2000 to the
        // output tank.
        assertEquals(1, slot(machine, 0).getCount());
        assertTrue(slot(machine, 1).isEmpty());
        assertEquals(1000, machine.tankContents(0).amount());
        assertEquals(2000, machine.tankContents(1).amount());
        // With no dust left no new batch can start, so one tick later the block reports inactive.
        host.tick(1);
        assertFalse(active());
        // Automation takes only from the output slot.
        var handler = level.getCapability(Capabilities.Item.BLOCK, pos, Direction.DOWN);
        // This transaction is never committed, so closing it rolls the extraction back and the
        // crystals stay in the machine.
        try (var tx = Transaction.openRoot()) {
            assertEquals(0, handler.extract(ItemResource.of(QUARTZ), 1, tx));
            assertEquals(4, handler.extract(ItemResource.of(CRYSTAL), 64, tx));
        }
    }

    @Test
    void explosionNeedsAnExplosiveAndSpeedCardsShortenTheCycle() {
        host.reloadRecipes(List.of(WorldRecipes.blast()));
        var machine = place(pos, Direction.NORTH);
        // Inserting into upgrade slot 0 with simulate false installs one speed card before any
        // items arrive.
        machine.upgrades().insertItem(0, AEItems.SPEED_CARD.stack(), false);
        insert(ORE, 5);
        // Ore alone cannot start the explosion recipe, so the machine stays idle for 15 ticks.
        host.tick(15);
        assertFalse(active());
        insert(Items.TNT, 2);
        host.tick(10);
        // One speed card: a 10 tick cycle; two explosives allow two batches.
        assertEquals(2, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getCount());
        assertSame(INGOT, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getItem());
        // 5 ore minus 2 batches leaves 3, and both TNT are used up, so slot 1 ends empty.
        assertEquals(3, slot(machine, 0).getCount());
        assertTrue(slot(machine, 1).isEmpty());
    }

    @Test
    void redstoneModeStopsAndStartsTheMachine() {
        host.reloadRecipes(List.of(WorldRecipes.blast()));
        var machine = place(pos, Direction.NORTH);
        // One press moves the redstone mode from its default to mode 1, and the steps below show
        // that mode 1 runs only with a signal.
        machine.cycleRedstone();
        insert(ORE, 1);
        insert(Items.TNT, 1);
        // 30 ticks is more than a full 20-tick cycle, so an empty product slot proves the machine
        // never started rather than that it ran slowly.
        host.tick(30);
        assertFalse(active());
        assertTrue(slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).isEmpty());
        // A redstone block above gives the signal, and one 20-tick cycle then makes one ingot.
        level.setBlockAndUpdate(pos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        host.tick(20);
        assertEquals(1, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getCount());
        // Mode 2 runs only without a signal.
        machine.cycleRedstone();
        insert(ORE, 1);
        insert(Items.TNT, 1);
        // The redstone block is still in place, so the new ore and TNT stay unused and the product
        // count stays at 1.
        host.tick(30);
        assertEquals(1, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getCount());
    }

    @Test
    void activeOutputPushesOnlyThroughEnabledFaces() {
        host.reloadRecipes(List.of(WorldRecipes.blast()));
        var machine = place(pos, Direction.NORTH);
        // Facing north, east is the machine's right and west its left; both neighbours are world
        // simulators, so either could take the pushed ingot.
        var right = place(pos.relative(Direction.EAST), Direction.NORTH);
        var left = place(pos.relative(Direction.WEST), Direction.NORTH);
        // All six faces start enabled for output, and this call turns west off.
        machine.toggleOutputFace(Direction.WEST);
        insert(ORE, 1);
        insert(Items.TNT, 1);
        // After 25 ticks the ingot has been made, but it stays in the machine because active
        // output is still off.
        host.tick(25);
        assertEquals(1, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getCount());
        machine.toggleActiveOutput();
        // Five more ticks are enough for the push, and only the east neighbour receives the ingot,
        // in its slot 0.
        host.tick(5);
        assertTrue(slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).isEmpty());
        assertSame(INGOT, slot(right, 0).getItem());
        assertTrue(slot(left, 0).isEmpty());
    }

    @Test
    void fullOutputSlotStopsTheMachine() {
        host.reloadRecipes(List.of(WorldRecipes.blast()));
        var machine = place(pos, Direction.NORTH);
        // setItemDirect puts a full stack of 64 ingots in the product slot without going through
        // the insertion rules, leaving no room for another ingot.
        machine.getInternalInventory().setItemDirect(WorldSimulatorBlockEntity.INPUT_SLOTS, new ItemStack(INGOT, 64));
        insert(ORE, 1);
        insert(Items.TNT, 1);
        // 40 ticks is two full cycles, yet the ore is never used, so a batch starts only when its
        // product fits.
        host.tick(40);
        assertFalse(active());
        assertEquals(1, slot(machine, 0).getCount());
        assertEquals(64, slot(machine, WorldSimulatorBlockEntity.INPUT_SLOTS).getCount());
    }

    private WorldSimulatorMenu open(ServerPlayer player) {
        // Right-clicks the top face of the block with an empty hand as the given player; the
        // server must answer SUCCESS and leave a WorldSimulatorMenu open on that player.
        var result = level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(new Vec3(0, 64, 0), Direction.UP, pos, false));
        assertEquals(net.minecraft.world.InteractionResult.SUCCESS, result);
        return assertInstanceOf(WorldSimulatorMenu.class, player.containerMenu);
    }

    @Test
    void menuButtonsChangeTheMachine() {
        var machine = place(pos, Direction.EAST);
        var player = host.newPlayer();
        var menu = open(player);
        assertEquals(9, menu.getSlots(appeng.menu.SlotSemantics.MACHINE_CRAFTING_GRID).size());
        assertEquals(4, menu.getSlots(appeng.menu.SlotSemantics.UPGRADE).size());

        // Buttons 0 to 5 toggle the export face whose Direction ordinal they carry, button 6
        // toggles active output and button 9 cycles the redstone mode; each returns true when the
        // menu handles it.
        assertTrue(menu.clickMenuButton(player, Direction.EAST.ordinal()));
        assertTrue(menu.clickMenuButton(player, 6));
        assertTrue(menu.clickMenuButton(player, 9));
        // This is called so that the menu's fields pick up the machine's new state before they are
        // read.
        menu.broadcastChanges();
        // EAST has ordinal 5, so 63 & ~32 = 31, which keeps every face enabled except east.
        assertEquals(63 & ~(1 << Direction.EAST.ordinal()), menu.exportFaces);
        assertTrue(menu.activeOutput);
        assertEquals(1, menu.redstoneMode);
        assertEquals(machine.exportFaces(), menu.exportFaces);
        // Facing east, the machine's left is north and its top stays up.
        assertEquals(Direction.NORTH, menu.worldSide(RelativeSide.LEFT));
        assertEquals(Direction.EAST, menu.worldSide(RelativeSide.FRONT));
        assertEquals(Direction.UP, menu.worldSide(RelativeSide.TOP));
    }

    @Test
    void heldBucketsFillAndDrainTheTanks() {
        host.reloadRecipes(List.of(WorldRecipes.crystal()));
        var machine = place(pos, Direction.NORTH);
        var player = host.newPlayer();
        var menu = open(player);
        menu.setCarried(new ItemStack(Items.WATER_BUCKET));
        // Button 7 empties the carried water bucket into the input tank and hands back an empty
        // bucket.
        menu.clickMenuButton(player, 7);
        assertSame(Items.BUCKET, menu.getCarried().getItem());
        assertEquals(1000, machine.tankContents(0).amount());
        // The input tank gives nothing back.
        menu.clickMenuButton(player, 8);
        assertSame(Items.BUCKET, menu.getCarried().getItem());

        insert(QUARTZ, 1);
        insert(DUST, 1);
        // One batch moves the 1000 mB from the input tank to the output tank, and an empty tank
        // then reports null rather than an amount of zero.
        host.tick(20);
        assertNull(machine.tankContents(0));
        // Button 8 fills the carried empty bucket from the output tank and leaves that tank empty.
        menu.clickMenuButton(player, 8);
        assertSame(Items.WATER_BUCKET, menu.getCarried().getItem());
        assertNull(machine.tankContents(1));
    }

    @Test
    void tankClearsOnlyOnASecondPressInARow() {
        // No recipe is loaded here, yet the input tank still takes the water.
        var machine = place(pos, Direction.NORTH);
        var player = host.newPlayer();
        var menu = open(player);
        pourWater(2000);
        // Button 11 clears the input tank only on a second press in a row: the first press, and a
        // press that follows another button such as 13, change nothing.
        menu.clickMenuButton(player, 11);
        assertEquals(2000, machine.tankContents(0).amount());
        menu.clickMenuButton(player, 13);
        menu.clickMenuButton(player, 11);
        assertEquals(2000, machine.tankContents(0).amount());
        menu.clickMenuButton(player, 11);
        assertNull(machine.tankContents(0));
        // The menu does not handle button 10, so clickMenuButton returns false.
        assertFalse(menu.clickMenuButton(player, 10));
    }
}
