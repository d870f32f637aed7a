// Stand-in for Minecraft's Blocks: air, a plain stone block, the redstone block and the two liquids.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Air, stone and the redstone block are never registered here, only water and lava are, unlike
     * Minecraft, which registers every block.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected boolean isSignalSource(net.minecraft.world.level.block.state.BlockState state) {
            return true;
        }
    };

    public static final Block WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, BlockBehaviour.Properties.of()));
    public static final Block LAVA = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, BlockBehaviour.Properties.of()));

    private static Block register(String id, Block block) {
        return net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.BLOCK,
                net.minecraft.resources.Identifier.withDefaultNamespace(id), block);
    }

    private Blocks() {
    }
}
