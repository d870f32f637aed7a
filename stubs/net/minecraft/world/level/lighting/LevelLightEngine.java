// Stand-in for Minecraft's LevelLightEngine: queues the positions whose light must be rechecked.
package net.minecraft.world.level.lighting;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    private final Set<BlockPos> pending = new LinkedHashSet<>();

    public void checkBlock(BlockPos pos) {
        pending.add(pos.immutable());
    }

    public boolean hasLightWork() {
        return !pending.isEmpty();
    }

    /** Runs the queued checks; returns how many positions were rechecked. */
    public int runLightUpdates() {
        // Only the queue is emptied and no light levels are computed, unlike Minecraft's engine.
        int done = pending.size();
        pending.clear();
        return done;
    }
}
