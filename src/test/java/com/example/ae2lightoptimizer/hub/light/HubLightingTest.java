/*
 * Checks that a formed hub marks its interior cells as full block-light sources, on the server and
 * on a joined client, and that they stop being sources once the hub dissolves. WovenEngine stands
 * in for the light-engine mixins by overriding the emission and source-seeding steps with calls to
 * HubLighting. The tests build a 5-cube with a loop ticker at its centre and count the queued
 * light updates, which come to 27 for its 3×3×3 interior.
 */
package com.example.ae2lightoptimizer.hub.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.host.ExampleHost;

import com.example.ae2lightoptimizer.mixin.HubLightReaderAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.lighting.BlockLightEngine;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubLightingTest {
    /** Does what HubNativeLightEmissionMixin and HubLightReaderAccess add to the block light engine once woven; nothing weaves them here. */
    static final class WovenEngine extends BlockLightEngine implements HubLightReaderAccess {
        WovenEngine(LightChunkGetter chunkSource) {
            super(chunkSource);
        }

        @Override
        public LightChunkGetter ae2lpt$chunkSource() {
            return chunkSource;
        }

        @Override
        protected int getEmission(long node, BlockState state) {
            // The level's own emission for the block is computed first.
            int emission = super.getEmission(node, state);
            // Only a hub source whose block emits less than 15 is raised to 15; every other value
            // is returned unchanged.
            return emission < 15 && HubLighting.source(ae2lpt$chunkSource().getLevel(), node) ? 15 : emission;
        }

        @Override
        public void propagateLightSources(ChunkPos pos) {
            // The chunk's own light sources are queued first, and then every hub cell in this
            // chunk column is handed to checkBlock.
            super.propagateLightSources(pos);
            HubLighting.seedChunk(ae2lpt$chunkSource().getLevel(), pos.x(), pos.z(), this::checkBlock);
        }
    }

    /**
     * Each test instance starts its own host, and stop ends it.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);
    private final BlockState ticker = ModBlocks.LOOP_TICKER.get().defaultBlockState();

    @AfterEach
    void stop() {
        host.stop();
    }

    private static boolean lit(Level level, BlockPos pos) {
        // Asks HubLighting with the position packed into a long.
        return HubLighting.source(level, pos.asLong());
    }

    /** J25: a formed hub lights its interior cells (not its shell) until it dissolves. */
    @Test
    void formedHubLightsItsInterior() {
        // The ticker at the centre (2, 2, 2) is the only non-placeholder member.
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        // Lit cells are interior corners and the centre.
        assertTrue(lit(level, anchor.offset(1, 1, 1)) && lit(level, anchor.offset(3, 3, 3)) && lit(level, anchor.offset(2, 2, 2)));
        // Shell cells stay unlit, whether on a corner or on a face.
        assertFalse(lit(level, anchor) || lit(level, anchor.offset(2, 4, 2)) || lit(level, anchor.offset(4, 2, 2)));
        // The interior holds 3 × 3 × 3 = 27 cells, and each one queues at least one update.
        assertTrue(level.getChunkSource().getLightEngine().runLightUpdates() >= 27);

        // Removing one shell block dissolves the hub.
        level.destroyBlock(anchor.offset(0, 2, 2), false);
        assertFalse(lit(level, anchor.offset(2, 2, 2)));
        // Exactly 27 updates run, one for each cell that stopped being a source.
        assertEquals(27, level.getChunkSource().getLightEngine().runLightUpdates());
    }

    /** The shard goes to the client's block entity through the update stream and lights the client's cells. */
    @Test
    void lightShardReachesTheClient() {
        host.joinClient();
        // Reads the client's level, which is separate from the server level being built.
        Level client = Minecraft.getInstance().level;
        // The client has the chunk too: its copy of the bottom glass block that carries the shard.
        client.setBlock(anchor.offset(1, 0, 1), ModBlocks.HUB_GLASS.get().defaultBlockState(), 3);
        // The hub is built on the server only; the client learns of it through the glass block's
        // update stream.
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        // (4, 3, 3) is on the shell, so it stays dark even on the client.
        assertTrue(lit(client, anchor.offset(3, 3, 3)));
        assertFalse(lit(client, anchor.offset(4, 3, 3)));

        level.destroyBlock(anchor.offset(0, 2, 2), false);
        // Dissolving the hub clears the client's light as well.
        assertFalse(lit(client, anchor.offset(3, 3, 3)));
    }

    /** The light engine sees the hub's interior as full-strength sources and queues them with the chunk's sources. */
    @Test
    void theBlockLightEngineEmitsAndSeedsTheInterior() {
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        // A separate engine on the same chunk source has an empty queue of its own, so the count
        // below comes only from this call.
        WovenEngine engine = new WovenEngine(level.getChunkSource());
        // The ticker block state gets 15 at the centre of the hub.
        assertEquals(15, engine.getEmission(anchor.offset(2, 2, 2).asLong(), ticker));
        // A shell cell gets 0.
        assertEquals(0, engine.getEmission(anchor.offset(2, 4, 2).asLong(), level.getBlockState(anchor.offset(2, 4, 2))));
        // The whole cube, with x and z in 0..4, lies in chunk (0, 0).
        engine.propagateLightSources(new ChunkPos(0, 0));
        // One update for each of the 27 interior cells.
        assertEquals(27, engine.runLightUpdates());
    }

    /** A reloaded chunk that once held a lit hub gets its light rechecked from the saved history. */
    @Test
    void historyRepairsAReloadedChunk() {
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        level.unloadChunk(0, 0);
        // Drains the queue so the count after the reload reflects only what the reload adds.
        level.getChunkSource().getLightEngine().runLightUpdates();

        level.loadChunk(0, 0);
        host.tick(2);
        // At least one recheck is made for each of the 27 interior cells.
        assertTrue(level.getChunkSource().getLightEngine().runLightUpdates() >= 27);
    }

    /** A hub across a chunk border is lit in both columns; seedChunk gives each column's cells once. */
    @Test
    void shardsSplitAtChunkBorders() {
        // The cube spans x 13..17, and chunk 1 begins at x 16.
        BlockPos across = new BlockPos(13, 64, 0);
        HubCubes.build(level, across, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        List<BlockPos> west = new ArrayList<>(), east = new ArrayList<>();
        HubLighting.seedChunk(level, 0, 0, west::add);
        HubLighting.seedChunk(level, 1, 0, east::add);
        // Interior x 14..16: x 14 and 15 in chunk 0, x 16 in chunk 1, each 3 high and 3 deep.
        assertEquals(18, west.size());
        // x 16 is one column wide: 1 × 3 × 3 = 9 cells.
        assertEquals(9, east.size());
        assertTrue(west.contains(new BlockPos(15, 67, 3)) && east.contains(new BlockPos(16, 65, 1)));
        // The shard for chunk (1, 0) is the interior clipped to that chunk: x 16..16, y 65..67 and
        // z 1..3.
        assertEquals(new HubLighting.Box(16, 65, 1, 16, 67, 3), HubLighting.shard(across, 5, 1, 0));
    }
}
