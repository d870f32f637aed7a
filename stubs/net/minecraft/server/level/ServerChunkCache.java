// Stand-in for Minecraft's ServerChunkCache: a loaded chunk is a ticking one.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(Level level) {
        super(level);
    }

    /** Whether the chunk of the packed chunk position (ChunkPos.pack) is ticking. */
    public boolean isPositionTicking(long chunkPos) {
        // Any loaded chunk counts; the game also needs it within ticking range.
        return hasChunk((int) chunkPos, (int) (chunkPos >> 32));
    }
}
