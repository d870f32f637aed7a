// Stand-in for Minecraft's BlockLightEngine: the emission of a block and the queueing of a chunk's light sources.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;

public class BlockLightEngine extends LightEngine<Object, Object> {
    public BlockLightEngine(LightChunkGetter chunkSource) {
        super(chunkSource);
    }

    protected int getEmission(long node, BlockState state) {
        return state.getLightEmission(chunkSource.getLevel(), BlockPos.of(node));
    }

    /** The stand-in's blocks emit no light of their own, so a chunk has no sources to queue. */
    public void propagateLightSources(ChunkPos pos) {
    }
}
