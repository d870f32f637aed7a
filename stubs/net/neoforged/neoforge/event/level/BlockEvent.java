// Stand-in for NeoForge's BlockEvent: block changes in a level, posted on the game bus.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** A block changed and tells its neighbours. */
    public static class NeighborNotifyEvent extends BlockEvent {
        public NeighborNotifyEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }

    /** An entity placed a block. */
    public static class EntityPlaceEvent extends BlockEvent {
        /**
         * Holds no placing entity and cannot be cancelled, unlike NeoForge's, which carries the
         * entity and can stop placement.
         */
        public EntityPlaceEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }
}
