package com.example.ae2lightoptimizer.hub.addon.useless;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The hub's adapter for the Useless mod's Omniversal Alloy Furnace. It stays off unless that mod's furnace classes
 * are present; while off, the furnace's own structure rules and links apply unchanged.
 */
public final class HubUselessFurnace {
    private static final String STRUCTURE = "com.sorrowmist.useless.content.blocks.multiblock.OmniversalAlloyFurnaceStructure";
    private static boolean enabled;

    private HubUselessFurnace() {
    }

    public static void register() {
        try {
            Class.forName(STRUCTURE, false, HubUselessFurnace.class.getClassLoader());
            enabled = true;
        } catch (ClassNotFoundException | LinkageError absent) {
            enabled = false;
        }
    }

    /** After the core linked its functional parts; no hub lends parts to a furnace core, so there is nothing to match. */
    public static void syncLeaseLinks(BlockEntity core) {
    }

    /** After the core cancelled its tasks for removal; no hub lent it hatches, so there is nothing to hand back. */
    public static void onCoreRemoval(BlockEntity core) {
    }

    /** Null lets the furnace validate its own structure: no hub answers for a furnace core. */
    public static Object overrideValidate(LevelReader level, BlockPos corePos, Direction facing) {
        return null;
    }
}
