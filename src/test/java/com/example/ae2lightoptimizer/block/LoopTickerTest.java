/*
 * Exercises the loop ticker, a block or cable-bus part that runs the block-entity ticker of the
 * block it faces a chosen number of extra times each server tick while its grid is powered.
 * Counter is a small machine whose ticker counts every run, so each expected count is the level's
 * own one tick per server tick plus the extra runs. The tests cover registration, placement
 * facing, speed cards and rate scaling, tickers feeding tickers, cycles, the part form, and
 * saving, loading and drops.
 */
package com.example.ae2lightoptimizer.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.blockentity.networking.CableBusBlockEntity;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.ae2lightoptimizer.part.LoopTickerPart;
import com.example.host.ExampleHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopTickerTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Another mod's machine: its block entity ticker counts its runs. */
    static final class Counter extends AEBaseBlockEntity {
        /**
         * BLOCK and TYPE are set in textual order before the static block below runs, so the
         * ticker binding there sees both; TYPE needs BLOCK, and the binding needs TYPE.
         */
        static final CounterBlock BLOCK = new CounterBlock();
        static final BlockEntityType<Counter> TYPE = new BlockEntityType<>(Counter::new, BLOCK);
        /**
         * Incremented on every run of the ticker, whether the level or a loop ticker caused it.
         */
        int ticks;

        Counter(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }

        static {
            BLOCK.setBlockEntity(Counter.class, TYPE, null, (BlockEntityTicker<Counter>) (l, p, s, c) -> c.ticks++);
        }
    }

    static final class CounterBlock extends AEBaseEntityBlock<Counter> {
        CounterBlock() {
            super(BlockBehaviour.Properties.of());
        }
    }

    private LoopTickerBlockEntity place(BlockPos pos, Direction facing) {
        // FACING picks the block the ticker drives: facing EAST from x 0 drives x 1.
        level.setBlockAndUpdate(pos, ModBlocks.LOOP_TICKER.get().defaultBlockState().setValue(LoopTickerBlock.FACING, facing));
        return (LoopTickerBlockEntity) level.getBlockEntity(pos);
    }

    private static void power(LoopTickerBlockEntity ticker) {
        ticker.getMainNode().getGrid().getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
    }

    private Counter counterAt(BlockPos pos) {
        level.setBlockAndUpdate(pos, Counter.BLOCK.defaultBlockState());
        return (Counter) level.getBlockEntity(pos);
    }

    @Test
    void startRegistersTheTickerUnderBothNamespaces() {
        var id = Identifier.fromNamespaceAndPath("ae2lpt", "loop_ticker");
        assertSame(ModBlocks.LOOP_TICKER.get(), BuiltInRegistries.BLOCK.getValue(id));
        assertSame(ModItems.LOOP_TICKER.get(), BuiltInRegistries.ITEM.getValue(id));
        assertSame(ModBlockEntities.LOOP_TICKER.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id));
        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.fromNamespaceAndPath("ae2lpt", "loop_ticker_part")));
        assertSame(LoopTickerMenu.TYPE.get(), BuiltInRegistries.MENU.getValue(id));
        assertSame(LoopTickerMenu.PART_TYPE.get(), BuiltInRegistries.MENU.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "loop_ticker_part")));
        assertSame(ModBlocks.LOOP_TICKER.get(),
                BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("ae2lightoptimizer", "loop_ticker")));
    }

    @Test
    void placedAgainstABlockItFacesItAndOpensItsMenu() {
        BlockPos stone = new BlockPos(0, 64, 0);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        ServerPlayer player = host.newPlayer();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LOOP_TICKER.get()));
        // Clicking the east face of the stone places the ticker on the stone's east side.
        ModItems.LOOP_TICKER.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0, 64, 0), Direction.EAST, stone, false)));

        BlockPos placed = stone.relative(Direction.EAST);
        BlockState state = level.getBlockState(placed);
        // Facing WEST means it points back at the block it was placed against.
        assertEquals(Direction.WEST, state.getValue(LoopTickerBlock.FACING));
        state.useWithoutItem(level, player, new BlockHitResult(new Vec3(1, 64, 0), Direction.UP, placed, false));
        assertInstanceOf(LoopTickerMenu.class, player.containerMenu);
        // The block opens the block menu type, not the part one.
        assertSame(LoopTickerMenu.TYPE.get(), player.containerMenu.getType());
    }

    @Test
    void poweredTickerRunsItsTargetRateTimesPerServerTick() {
        Counter counter = counterAt(new BlockPos(1, 64, 0));
        LoopTickerBlockEntity ticker = place(new BlockPos(0, 64, 0), Direction.EAST);

        host.tick(1);
        assertEquals(1, counter.ticks, "unpowered: only the level's own tick");

        power(ticker);
        host.tick(1);
        // Counts add up across ticks: 1 from the unpowered tick, then 1 from the level and rate()
        // = 4 extra runs, which is the default rate.
        assertEquals(1 + 1 + ticker.rate(), counter.ticks);
        assertEquals(4, ticker.rate());
    }

    @Test
    void speedCardsRaiseTheRateAndTheChosenRateScales() {
        LoopTickerBlockEntity ticker = place(new BlockPos(0, 64, 0), Direction.EAST);
        var upgrades = ticker.getUpgrades();
        // Each speed card doubles the maximum: 8, 16, 32 and 64 for one to four cards.
        int[] expected = {8, 16, 32, 64};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(upgrades.addItems(AEItems.SPEED_CARD.stack()).isEmpty());
            assertEquals(expected[i], ticker.maxRate());
        }
        assertEquals(1, upgrades.addItems(AEItems.SPEED_CARD.stack()).getCount(), "a fifth card is refused");

        // setRate clamps from above to maxRate and from below to 1.
        ticker.setRate(1000);
        assertEquals(64, ticker.rate(), "clamped to maxRate");
        ticker.setRate(8);
        // The chosen rate is kept as a share of the maximum, so pulling one card (64 down to 32)
        // halves it too.
        upgrades.extractItem(0, 1, false);
        assertEquals(4, ticker.rate(), "8 of 64 becomes 4 of 32");
        // Zero is raised to the minimum rate of 1.
        ticker.setRate(0);
        assertEquals(1, ticker.rate());
    }

    @Test
    void tickersForwardIntoTickersAndLoopsEnd() {
        Counter counter = counterAt(new BlockPos(2, 64, 0));
        LoopTickerBlockEntity a = place(new BlockPos(0, 64, 0), Direction.EAST);
        LoopTickerBlockEntity b = place(new BlockPos(1, 64, 0), Direction.EAST);
        // Only a's grid is powered, yet b also runs on its own, so the injected power reaches b as
        // well.
        power(a);
        a.setRate(2);
        b.setRate(3);
        host.tick(1);
        // b runs once on its own and twice more through a, three steps each, plus the level's tick.
        assertEquals(1 + 3 + 2 * 3, counter.ticks);

        // c faces east into d and d faces west into c, so each one forwards into the other.
        LoopTickerBlockEntity c = place(new BlockPos(0, 70, 0), Direction.EAST);
        LoopTickerBlockEntity d = place(new BlockPos(1, 70, 0), Direction.WEST);
        power(c);
        power(d);
        host.tick(1); // A-B-A: the cycle is dropped instead of recursing forever
        // Reaching this line means the tick returned, and both nodes are still active afterwards.
        assertTrue(c.getMainNode().isActive() && d.getMainNode().isActive());
    }

    @Test
    void partOnACableBusAcceleratesTheBlockInFrontOfIt() {
        BlockPos busPos = new BlockPos(1, 64, 0);
        level.setBlockAndUpdate(busPos, AEBlocks.CABLE_BUS.block().defaultBlockState());
        var bus = (CableBusBlockEntity) level.getBlockEntity(busPos);
        ServerPlayer player = host.newPlayer();
        // The part sits on the bus's top face, so it drives the counter placed above the bus.
        LoopTickerPart part = bus.addPart(ModItems.LOOP_TICKER_PART.get(), Direction.UP, player);
        Counter counter = counterAt(busPos.above());
        part.setRate(3);

        LoopTickerBlockEntity ticker = place(new BlockPos(0, 64, 0), Direction.EAST);
        power(ticker);
        ticker.setRate(2);
        host.tick(1);
        // 1 + 2 * 3 is the level's own tick of the counter plus two runs of the bus by the ticker,
        // each making the part run its rate of 3; the part adds no run of its own here.
        assertEquals(1 + 2 * 3, counter.ticks);

        // Using the part opens the part menu type, not the block one.
        part.onUseWithoutItem(player, new Vec3(1, 65, 0));
        assertSame(LoopTickerMenu.PART_TYPE.get(), player.containerMenu.getType());
    }

    @Test
    void rateAndCardsSurviveSaveAndLoadAndDropWhenBroken() {
        LoopTickerBlockEntity ticker = place(new BlockPos(0, 64, 0), Direction.EAST);
        ticker.getUpgrades().addItems(AEItems.SPEED_CARD.stack());
        // A rate of 6 fits under the one-card maximum of 8.
        ticker.setRate(6);
        ValueOutput saved = new ValueOutput();
        ticker.saveWithoutMetadata(saved);

        LoopTickerBlockEntity loaded = place(new BlockPos(0, 66, 0), Direction.EAST);
        // Loading into a second placed ticker restores both the rate and the installed card.
        loaded.loadWithComponents(new ValueInput(saved));
        assertEquals(6, loaded.rate());
        assertEquals(1, loaded.getUpgrades().getInstalledUpgrades(AEItems.SPEED_CARD));

        ValueOutput legacy = new ValueOutput();
        // A save holding only the int ae2lfRate still sets the rate on load.
        legacy.putInt("ae2lfRate", 2);
        LoopTickerBlockEntity old = place(new BlockPos(0, 68, 0), Direction.EAST);
        old.loadWithComponents(new ValueInput(legacy));
        assertEquals(2, old.rate());

        // Breaking the first ticker drops its card along with the ticker item.
        level.destroyBlock(new BlockPos(0, 64, 0), true);
        List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class).stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(AEItems.SPEED_CARD.asItem())));
        assertTrue(drops.stream().anyMatch(s -> s.is(ModItems.LOOP_TICKER.get())));
    }
}
