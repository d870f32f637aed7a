// Stand-in for Minecraft's BlockBehaviour: block settings and the overridable behaviour this mod uses.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        // Accepts properties with no id set, unlike Minecraft, which throws when a block is built
        // from properties whose id was never set.
        this.properties = properties;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    protected int getLightDampening(BlockState state) {
        return 0;
    }

    /** Whether the face toward an identical neighbour is hidden; the stand-in draws nothing, so no face is skipped. */
    protected boolean skipRendering(BlockState state, BlockState neighbor, net.minecraft.core.Direction face) {
        return false;
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        return false;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction side, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orientation,
            boolean movedByPiston) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected net.minecraft.world.level.material.FluidState getFluidState(BlockState state) {
        return net.minecraft.world.level.material.Fluids.EMPTY.defaultFluidState();
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.randomTicks;
    }

    public static class Properties {
        boolean randomTicks;
        SoundType sound = SoundType.STONE;
        ResourceKey<Block> id;

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            // Copies only random ticking and the sound set; Minecraft's ofFullCopy carries over
            // every setting of the other block.
            Properties copy = new Properties();
            copy.randomTicks = block.properties.randomTicks;
            copy.sound = block.properties.sound;
            return copy;
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        public Properties randomTicks() {
            randomTicks = true;
            return this;
        }

        /**
         * Ignores the value; Minecraft's strength sets both the block's destroy time and its
         * explosion resistance.
         */
        public Properties strength(float strength) {
            return this;
        }

        /**
         * Changes nothing here; in Minecraft noOcclusion marks the block as one that does not
         * occlude.
         */
        public Properties noOcclusion() {
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }
    }
}
