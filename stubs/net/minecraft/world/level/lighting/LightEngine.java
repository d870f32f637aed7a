// Stand-in for Minecraft's LightEngine: reads its level through the chunk source and queues positions to recheck.
package net.minecraft.world.level.lighting;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LightChunkGetter;

public abstract class LightEngine<M, S> {
    protected final LightChunkGetter chunkSource;
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    protected LightEngine(LightChunkGetter chunkSource) {
        this.chunkSource = chunkSource;
    }

    public void checkBlock(BlockPos pos) {
        pending.add(pos.immutable());
    }

    /** Runs the queued checks; returns how many positions were rechecked. */
    public int runLightUpdates() {
        // Only the queue is emptied here; no light is recomputed, unlike Minecraft's engine.
        int done = pending.size();
        pending.clear();
        return done;
    }
}
