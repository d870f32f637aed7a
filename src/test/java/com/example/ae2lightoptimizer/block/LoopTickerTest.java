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
        static final CounterBlock BLOCK = new CounterBlock();
        static final BlockEntityType<Counter> TYPE = new BlockEntityType<>(Counter::new, BLOCK);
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
        ModItems.LOOP_TICKER.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0, 64, 0), Direction.EAST, stone, false)));

        BlockPos placed = stone.relative(Direction.EAST);
        BlockState state = level.getBlockState(placed);
        assertEquals(Direction.WEST, state.getValue(LoopTickerBlock.FACING));
        state.useWithoutItem(level, player, new BlockHitResult(new Vec3(1, 64, 0), Direction.UP, placed, false));
        assertInstanceOf(LoopTickerMenu.class, player.containerMenu);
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
        assertEquals(1 + 1 + ticker.rate(), counter.ticks);
        assertEquals(4, ticker.rate());
    }
}
