// Stand-in for Minecraft's ChunkSource: the level's chunks (every chunk loaded unless unloaded) and its light engine.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ChunkSource implements LightChunkGetter {
    private final Level level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> unloaded = new HashSet<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk if it is loaded, else null; a chunk keeps its data while unloaded, as a saved one would. */
    public LevelChunk getChunkNow(int x, int z) {
        long key = ChunkPos.pack(x, z);
        if (unloaded.contains(key)) return null;
        return chunks.computeIfAbsent(key, k -> new LevelChunk(level, new ChunkPos(x, z)));
    }

    public boolean hasChunk(int x, int z) {
        return !unloaded.contains(ChunkPos.pack(x, z));
    }

    public void setLoaded(int x, int z, boolean loaded) {
        if (loaded) unloaded.remove(ChunkPos.pack(x, z));
        else unloaded.add(ChunkPos.pack(x, z));
    }

    @Override
    public net.minecraft.world.level.BlockGetter getLevel() {
        return level;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
