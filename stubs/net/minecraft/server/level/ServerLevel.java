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
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public net.minecraft.server.ServerTickRateManager tickRateManager() {
        return tickRateManager;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Every chunk of the stand-in level is loaded, with its entities. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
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
        gameTime++;
        getEntitiesOfClass(ServerPlayer.class).forEach(ServerPlayer::tick);
        for (BlockEntity be : blockEntities()) {
            BlockState state = be.getBlockState();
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
