// Stand-in for AE2's Platform: the permission check before a player changes a block.
package appeng.util;

import appeng.api.util.DimensionalBlockPos;

import net.minecraft.world.entity.player.Player;

public final class Platform {
    private Platform() {
    }

    /** Whether the player is in that position's level and may build there. */
    public static boolean hasPermissions(DimensionalBlockPos pos, Player player) {
        return pos.getLevel() == player.level() && pos.getLevel().mayInteract(player, pos.getPos());
    }
}
