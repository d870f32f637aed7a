/*
 * Speeds up the block at one position by running its tick logic several times per call, routed
 * through one shared cascade so Loop Tickers aimed at other Loop Tickers forward work without
 * recursion or cycles. Each step, tickTarget picks one pass. A Loop Ticker block entity is
 * accelerated, and Loop Ticker parts on a part host are accelerated. Otherwise the block entity's
 * ticker runs, followed by a random tick.
 */
package com.example.ae2lightoptimizer.integration;

import appeng.api.parts.IPartHost;

import com.example.ae2lightoptimizer.api.LoopTickerHost;
import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.part.LoopTickerPart;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** First-parent target order plus Loop Ticker body, grid hosts/parts, BE and block passes. */
@SuppressWarnings("java:S1698") // Cascade membership is the exact source host instance.
public final class LoopTickerTarget {

    /**
     * One cascade for every source, so the 8192-step cap covers a whole forwarding chain, not each
     * ticker.
     */
    private static final LoopTickerCascade<LoopTickerHost> CASCADE =
            new LoopTickerCascade<>(8192);
    private static final Direction[] SIDES = Direction.values();

    private LoopTickerTarget() {
    }

    public static void accelerate(LoopTickerHost source, ServerLevel level, BlockPos pos, int times) {
        CASCADE.run(source, times, () -> tickTarget(level, pos));
    }

    @SuppressWarnings("unchecked")
    private static boolean tickTarget(ServerLevel level, BlockPos pos) {
        // Returning false ends the remaining repetitions for this target, e.g. when its chunk is
        // not ticking or the block is air.
        if (!level.hasChunkAt(pos) || !level.shouldTickBlocksAt(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(pos);
        // Another Loop Ticker is accelerated instead of ticked; a nested run from it only pushes a
        // frame onto the active cascade.
        if (be instanceof LoopTickerBlockEntity ticker && !be.isRemoved()) {
            ticker.accelerate();
            return true;
        }
        boolean partTicker = false;
        if (be instanceof IPartHost host && !be.isRemoved()) {
            // Walks the directions in reverse, accelerating each Loop Ticker part found; any such
            // part makes this step count without ticking the host block entity.
            for (int i = SIDES.length - 1; i >= 0; i--) {
                if (host.getPart(SIDES[i]) instanceof LoopTickerPart partTarget) {
                    partTicker = true;
                    partTarget.accelerateFromTicker();
                }
            }
            if (partTicker) return true;
        }
        // Generic pass through the block's own ticker; a block with no ticker gets only the random
        // tick below.
        if (be != null && !be.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<BlockEntity> beTicker =
                    entityBlock.getTicker(level, state, (BlockEntityType<BlockEntity>) be.getType());
            if (beTicker != null) {
                beTicker.tick(level, pos, state, be);
            }
        }
        // Re-reads the state because the block entity tick may have changed or removed the block.
        state = level.getBlockState(pos);
        if (state.isRandomlyTicking()) {
            state.randomTick(level, pos, level.getRandom());
        }
        return true;
    }
}
