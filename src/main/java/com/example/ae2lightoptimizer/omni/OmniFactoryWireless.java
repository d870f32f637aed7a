/*
 * Finds the factory a connector would link to on its base side, or null when there is none.
 */
package com.example.ae2lightoptimizer.omni;

import com.example.ae2lightoptimizer.factory.FactoryBlock;
import com.example.ae2lightoptimizer.factory.FactoryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class OmniFactoryWireless {
    private OmniFactoryWireless() {}

    public static FactoryBlockEntity target(Level level, BlockPos connectorPos, Direction base) {
        if (level == null || base == null) return null;
        if (!(level.getBlockEntity(connectorPos.relative(base)) instanceof FactoryBlockEntity factory)) return null;
        // A terminal counts only when it sits directly below the connector.
        if (factory.kind() == FactoryBlock.Kind.TERMINAL) return base == Direction.DOWN ? factory : null;
        // A provider counts only when its front faces the connector, e.g. base NORTH needs front
        // SOUTH.
        if (factory.kind() == FactoryBlock.Kind.PROVIDER) return factory.getFront() == base.getOpposite() ? factory : null;
        return null;
    }
}
