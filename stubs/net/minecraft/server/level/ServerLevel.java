// Stand-in for Minecraft's ServerLevel: a level of a server that ticks its players and block entities.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage;
    private final net.minecraft.server.ServerTickRateManager tickRateManager = new net.minecraft.server.ServerTickRateManager();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    private final java.util.Map<net.minecraft.core.BlockPos, BlockEntity> unloadedEntities = new java.util.HashMap<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    protected ServerChunkCache createChunkSource() {
        return new ServerChunkCache(this);
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return (ServerChunkCache) super.getChunkSource();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** As when players leave a chunk: it unloads (its block entities are told and kept, as saved). */
    public void unloadChunk(int x, int z) {
        net.minecraft.world.level.chunk.LevelChunk chunk = getChunkSource().getChunkNow(x, z);
        if (chunk == null) return;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Unload(this, chunk));
        for (BlockEntity be : blockEntities()) {
            if (be.getBlockPos().getX() >> 4 != x || be.getBlockPos().getZ() >> 4 != z) continue;
            be.onChunkUnloaded();
            be.setRemoved();
            unloadedEntities.put(be.getBlockPos(), blockEntities.remove(be.getBlockPos()));
        }
        getChunkSource().setLoaded(x, z, false);
    }

    /** The chunk loads again with the block entities it had. */
    public void loadChunk(int x, int z) {
        getChunkSource().setLoaded(x, z, true);
        for (var it = unloadedEntities.values().iterator(); it.hasNext(); ) {
            BlockEntity be = it.next();
            if (be.getBlockPos().getX() >> 4 != x || be.getBlockPos().getZ() >> 4 != z) continue;
            it.remove();
            // The same object comes back; the game makes a new block entity from its saved data,
            // so fields it does not save would be lost there.
            blockEntities.put(be.getBlockPos(), be);
            be.clearRemoved();
            be.onLoad();
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(this, getChunkSource().getChunkNow(x, z)));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public net.minecraft.server.ServerTickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** Entities load with their chunk. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return getChunkSource().isPositionTicking(chunkPos);
    }

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new DimensionDataStorage(server.getWorldPath().resolve("data"));
        return dataStorage;
    }

    public void saveData() {
        if (dataStorage != null) dataStorage.saveAndJoin();
    }

    /** One game tick: every loaded block entity's ticker runs once. */
    @SuppressWarnings("unchecked")
    public void tick() {
        // Runs even when tickRateManager is frozen; in the game a frozen level keeps its game time
        // and block entities still.
        gameTime++;
        getEntitiesOfClass(ServerPlayer.class).forEach(ServerPlayer::tick);
        for (BlockEntity be : blockEntities()) {
            BlockState state = be.getBlockState();
            // Ticks every loaded block entity; the game also skips ones whose chunk is not ticking
            // or whose block no longer fits the entity type.
            if (!be.isRemoved() && state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state, (BlockEntityType<BlockEntity>) be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    /** Takes every block entity out, as when the level unloads. */
    public void unload() {
        for (BlockEntity be : blockEntities()) {
            be.onChunkUnloaded();
            be.setRemoved();
        }
        blockEntities.clear();
    }
}
