// Stand-in for Minecraft's ServerChunkCache: every chunk of the stand-in level is loaded, so every chunk ticks.
package net.minecraft.server.level;

public class ServerChunkCache {
    public boolean isPositionTicking(long chunkPos) {
        return true;
    }
}
