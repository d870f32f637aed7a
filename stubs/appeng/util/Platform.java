// Stand-in for AE2's Platform: the permission check a player's remote action needs.
package appeng.util;

import appeng.api.util.DimensionalBlockPos;

import net.minecraft.world.entity.player.Player;

public final class Platform {
    private Platform() {
    }

    /** The stand-in world has no protected areas: a player may act wherever its level is the position's level. */
    public static boolean hasPermissions(DimensionalBlockPos pos, Player player) {
        return pos.getLevel() == player.level();
    }
}
