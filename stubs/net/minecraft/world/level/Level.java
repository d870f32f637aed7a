// Stand-in for Minecraft's Level with NeoForge's capability lookup: block states, block entities and entities in maps.
package net.minecraft.world.level;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelReader, SignalGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /**
     * Seeded with 0, so random rolls repeat from run to run; Minecraft's level random is not
     * fixed.
     */
    private final RandomSource random = RandomSource.create(0);
    protected long gameTime;

    private net.minecraft.world.level.chunk.ChunkSource chunkSource;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    protected net.minecraft.world.level.chunk.ChunkSource createChunkSource() {
        return new net.minecraft.world.level.chunk.ChunkSource(this);
    }

    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() {
        if (chunkSource == null) chunkSource = createChunkSource();
        return chunkSource;
    }

    public boolean hasChunk(int x, int z) {
        return getChunkSource().hasChunk(x, z);
    }

    /** The build height runs from y -64 to 319. */
    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < -64 || pos.getY() >= 320;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public ResourceKey<Level> dimension() {
        // Always the overworld here; Minecraft's level answers its own dimension.
        return OVERWORLD;
    }

    /** No spawn protection or claims in the stand-in: anyone may build anywhere. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    /** Particles are shown by the client level only; a server level drops them. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        // Always true here; Minecraft's checks the build height and whether the chunk is loaded.
        return true;
    }

    public boolean shouldTickBlocksAt(BlockPos pos) {
        // Always true here; Minecraft's checks whether the chunk is ticking.
        return true;
    }

    /** Whether a neighbouring block gives a redstone signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (var side : net.minecraft.core.Direction.values()) {
            // Only asks whether a neighbour is a signal source; Minecraft's compares signal
            // strengths, including power passed through solid blocks.
            if (getBlockState(pos.relative(side)).isSignalSource()) return true;
        }
        return false;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unset positions, including those outside the build height, read as air; Minecraft gives
        // void air outside it.
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Replaces the block; a new block's entity is created and loaded, the old one is removed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // No build-height check here, and no onPlace, onRemove, neighbour updates or client sync
        // as in Minecraft; only flag 1 matters, for the neighbour event.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        BlockEntity oldEntity = blockEntities.get(pos);
        if (old.getBlock() == state.getBlock() && oldEntity != null) {
            oldEntity.setBlockState(state);
            return true;
        }
        if (oldEntity != null) {
            oldEntity.preRemoveSideEffects(pos, old);
            blockEntities.remove(pos);
            oldEntity.setRemoved();
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(pos, created);
                created.clearRemoved();
                created.onLoad();
            }
        }
        if ((flags & 1) != 0 && !clientSide) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.NeighborNotifyEvent(this, pos, state));
        }
        return true;
    }

    /** Puts a block entity at its position in place of the one there, which is removed. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        // Always air here, and moved is ignored; Minecraft leaves the removed block's fluid in
        // place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block; with drop, what its loot table names is dropped as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) {
            // Every plain item entry of each pool drops once here, ignoring rolls, conditions and
            // functions such as set_count; Minecraft rolls the loot table.
            for (ItemStack stack : lootDrops(state.getBlock())) {
                Block.popResource(this, pos, stack);
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    private static List<ItemStack> lootDrops(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        List<ItemStack> drops = new ArrayList<>();
        if (id == null) return drops;
        String path = "/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = Level.class.getResourceAsStream(path)) {
            if (in == null) return drops;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject e = entry.getAsJsonObject();
                    if ("minecraft:item".equals(e.get("type").getAsString())) {
                        BuiltInRegistries.ITEM.getOptional(Identifier.parse(e.get("name").getAsString()))
                                .ifPresent(item -> drops.add(new ItemStack(item)));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return drops;
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type) {
        // Every entity of the type, anywhere; Minecraft's takes a box to search in.
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /** Asked with no context (a null side). */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos) {
        return getCapability(capability, pos, null);
    }

    /**
     * Does nothing here; NeoForge's clears cached capability lookups at the position.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }

    /** Every block entity in the level, in placement order. */
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }
}
