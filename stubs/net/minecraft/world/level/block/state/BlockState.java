// Stand-in for Minecraft's BlockState: a block and the values of its state properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    /** {"Name": block id, "Properties": {name: value}}; properties left out keep their default. */
    public static final com.mojang.serialization.Codec<BlockState> CODEC = com.mojang.serialization.Codec.of(state -> {
        var json = new com.google.gson.JsonObject();
        json.addProperty("Name", net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.block).toString());
        var properties = new com.google.gson.JsonObject();
        state.values.forEach((property, value) -> properties.addProperty(property.getName(), name(value)));
        if (properties.size() > 0) json.add("Properties", properties);
        return json;
    }, json -> {
        var object = json.getAsJsonObject();
        var block = net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .getOptional(net.minecraft.resources.Identifier.parse(object.get("Name").getAsString())).orElseThrow();
        BlockState state = block.defaultBlockState();
        if (object.has("Properties")) {
            for (var entry : object.getAsJsonObject("Properties").entrySet()) {
                for (Property<?> property : state.values.keySet()) {
                    if (property.getName().equals(entry.getKey())) state = state.withNamed(property, entry.getValue().getAsString());
                }
            }
        }
        return state;
    });
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    /** The light the block gives off; the stand-in's blocks give none. */
    public int getLightEmission(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return 0;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        }
        // Builds a fresh state on every call; Minecraft instead returns the one shared,
        // precomputed state for that combination of values.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public net.minecraft.world.level.material.FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public boolean isSignalSource() {
        return block.isSignalSource(this);
    }

    private static String name(Comparable<?> value) {
        return value instanceof net.minecraft.util.StringRepresentable named ? named.getSerializedName() : value.toString();
    }

    private <T extends Comparable<T>> BlockState withNamed(Property<T> property, String value) {
        for (T possible : property.getPossibleValues()) {
            if (name(possible).equals(value)) return setValue(property, possible);
        }
        throw new IllegalArgumentException("Unknown value " + value + " of " + property);
    }

    public boolean isRandomlyTicking() {
        return block.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.randomTick(this, level, pos, random);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getCollisionShape(this, level, pos, context);
    }

    @Override
    public boolean equals(Object o) {
        // Compares by block identity and property values because states here are separate objects;
        // Minecraft's states are shared instances, so there identity is enough.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return block + "" + values;
    }
}
