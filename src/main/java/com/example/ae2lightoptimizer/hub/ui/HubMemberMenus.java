/*
 * Opens a hub member's menu for a player by calling its block's use action directly, wrapped in an
 * opening lease. hasMenu uses reflection to decide whether the member's block class declares its
 * own useWithoutItem. open runs that use between HubMemberLease.beginOpening and endOpening, then
 * reports success by checking whether the player's open menu changed.
 */
package com.example.ae2lightoptimizer.hub.ui;

import com.example.ae2lightoptimizer.hub.HubBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Opens a hub member's own menu for a player standing at the hub's shell, as if the member were used. */
final class HubMemberMenus {
    private HubMemberMenus() {
    }

    /** A member has a menu when its block has a use action of its own; the game's default use does nothing. */
    private static final ClassValue<Boolean> OWN_USE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Walks from the block's class up through its superclasses, stopping before Block and
            // BlockBehaviour, so only an override below them counts; getDeclaredMethod searches
            // one class at a time, whatever the method's access, and ClassValue caches the answer
            // per class.
            for (Class<?> cur = type; cur != null && cur != Block.class && cur != BlockBehaviour.class; cur = cur.getSuperclass()) {
                try {
                    cur.getDeclaredMethod("useWithoutItem", BlockState.class, Level.class, BlockPos.class, Player.class, BlockHitResult.class);
                    return true;
                } catch (NoSuchMethodException ignored) {
                }
            }
            return false;
        }
    };

    static boolean hasMenu(BlockEntity be) {
        // A removed member, or one without a level, never counts, so open never uses a block
        // entity that has left its level.
        return be != null && !be.isRemoved() && be.getLevel() != null && OWN_USE.get(be.getBlockState().getBlock().getClass());
    }

    /** Uses the member on the player's behalf under an opening lease; true only when a menu opened. */
    static boolean open(ServerPlayer player, HubBlockEntity shell, BlockEntity member) {
        if (!hasMenu(member)) return false;
        // Remembered so that a newly opened menu can be told apart from the one already open.
        var before = player.containerMenu;
        HubMemberLease.beginOpening(player, shell, member);
        try {
            BlockPos pos = member.getBlockPos();
            // The hit is made up at the block's centre, on the top face, with inside set to false.
            member.getBlockState().useWithoutItem(member.getLevel(), player,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        } finally {
            // Runs in finally, so the lease closes even if the use throws.
            HubMemberLease.endOpening(player);
        }
        // Succeeds only when a menu other than the previous one is open and it is not the player's
        // own inventory menu.
        return player.containerMenu != null && player.containerMenu != before && player.containerMenu != player.inventoryMenu;
    }
}
