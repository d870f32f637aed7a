// Stand-in for NeoForge's BlockCapability: providers registered per block entity type and per block.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final Identifier name;
    final Map<BlockEntityType<?>, ICapabilityProvider<BlockEntity, C, T>> byType = new HashMap<>();
    final Map<Block, IBlockCapabilityProvider<T, C>> byBlock = new HashMap<>();

    private BlockCapability(Identifier name) {
        this.name = name;
    }

    public static <T, C> BlockCapability<T, C> create(Identifier name, Class<T> type, Class<C> context) {
        // Makes a new capability on each call, even for a name already used, and ignores both
        // classes; NeoForge's create returns the capability already made under that name.
        return new BlockCapability<>(name);
    }

    public static <T> BlockCapability<T, net.minecraft.core.Direction> createSided(Identifier name, Class<T> type) {
        return new BlockCapability<>(name);
    }

    public Identifier name() {
        return name;
    }

    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        IBlockCapabilityProvider<T, C> blockProvider = byBlock.get(state.getBlock());
        if (blockProvider != null) {
            T found = blockProvider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        if (blockEntity == null || blockEntity.isRemoved()) return null;
        ICapabilityProvider<BlockEntity, C, T> provider = byType.get(blockEntity.getType());
        return provider == null ? null : provider.getCapability(blockEntity, context);
    }
}
