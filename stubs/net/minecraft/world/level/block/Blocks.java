// Stand-in for Minecraft's Blocks: air, a plain stone block and the redstone block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected boolean isSignalSource(net.minecraft.world.level.block.state.BlockState state) {
            return true;
        }
    };

    private Blocks() {
    }
}
