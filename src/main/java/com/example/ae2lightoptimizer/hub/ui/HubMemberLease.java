/*
 * Keeps a per-player lease that lets a member block's menu, opened through a hub shell, pass
 * distance checks for that member and for any position inside the shell's structure. beginOpening
 * and endOpening bracket the lease in OPENING while the menu is being created. begin stores it in
 * ACTIVE, tied to the menu id open at that moment. shouldBypassDistance resolves the lease,
 * preferring OPENING, and re-validates shell, member and structure on every query. tick re-checks
 * each ACTIVE lease every server tick and closes the menu once it no longer holds.
 */
package com.example.ae2lightoptimizer.hub.ui;

import appeng.menu.AEBaseMenu;

import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 玩家经由结构外壳打开成员方块界面时的租约：租约有效期间放行对该成员及结构内位置的距离检查，
 * 每 tick 复核，失效即关闭界面。
 */
public final class HubMemberLease {
    /**
     * menuId ties the lease to one specific open container.
     */
    private record Access(HubBlockEntity shell, BlockEntity member, int menuId) {}
    /** 正在打开界面、菜单尚未建立时的租约。 */
    private record Opening(HubBlockEntity shell, BlockEntity member) {}

    /**
     * Both maps are weak-keyed, so a player object that is no longer referenced drops its lease.
     */
    private static final Map<ServerPlayer, Access> ACTIVE = new WeakHashMap<>();
    private static final Map<ServerPlayer, Opening> OPENING = new WeakHashMap<>();
    /**
     * Counts nested still-valid scopes on the current thread; isWithinStillValid is true while any
     * begin lacks its matching end.
     */
    private static final ThreadLocal<Integer> STILL_VALID_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Boolean> RESOLVING = ThreadLocal.withInitial(() -> false);

    private HubMemberLease() {}

    static void begin(ServerPlayer actor, HubBlockEntity shell, BlockEntity member) {
        // Reads the player's current containerId, so this must run after the member's menu is
        // open, or it records the previous menu's id.
        ACTIVE.put(actor, new Access(shell, member, actor.containerMenu.containerId));
    }

    static void beginOpening(ServerPlayer actor, HubBlockEntity shell, BlockEntity member) {
        // A null actor or member is ignored. The shell may be null.
        if (actor != null && member != null) {
            OPENING.put(actor, new Opening(shell, member));
        }
    }

    static void endOpening(ServerPlayer actor) {
        if (actor != null) {
            OPENING.remove(actor);
        }
    }

    public static void beginStillValid() {
        STILL_VALID_DEPTH.set(STILL_VALID_DEPTH.get() + 1);
    }

    public static void endStillValid() {
        // An extra end call clears the counter instead of letting it go negative.
        int next = STILL_VALID_DEPTH.get() - 1;
        if (next <= 0) {
            STILL_VALID_DEPTH.remove();
        } else {
            STILL_VALID_DEPTH.set(next);
        }
    }

    public static boolean isWithinStillValid() {
        return STILL_VALID_DEPTH.get() > 0;
    }

    // RESOLVING 防止解析租约时再次进入距离检查
    public static boolean shouldBypassDistance(ServerPlayer player, BlockPos pos) {
        // If resolving a lease triggers another distance check on the same thread, RESOLVING makes
        // that inner call return false instead of recursing.
        if (player != null && pos != null && !player.isRemoved() && !RESOLVING.get()) {
            // Players with no lease take this fast path and skip all validation.
            if (!OPENING.containsKey(player) && !ACTIVE.containsKey(player)) {
                return false;
            } else {
                RESOLVING.set(true);

                boolean bypass;
                try {
                    Opening target = resolveTarget(player);
                    bypass = target != null && matchesLeasedPos(target.shell, target.member, pos);
                } finally {
                    // Clearing the flag in finally means an exception during resolution cannot
                    // leave the thread locked out of later bypasses.
                    RESOLVING.remove();
                }
                return bypass;
            }
        }
        return false;
    }

    /**
     * Same flow as the BlockPos overload, but it matches raw coordinates through
     * matchesLeasedCoords.
     */
    public static boolean shouldBypassDistance(ServerPlayer player, double x, double y, double z) {
        if (player != null && !player.isRemoved() && !RESOLVING.get()) {
            if (!OPENING.containsKey(player) && !ACTIVE.containsKey(player)) {
                return false;
            } else {
                RESOLVING.set(true);

                boolean bypass;
                try {
                    Opening target = resolveTarget(player);
                    bypass = target != null && matchesLeasedCoords(target.shell, target.member, x, y, z);
                } finally {
                    RESOLVING.remove();
                }
                return bypass;
            }
        }
        return false;
    }

    private static Opening resolveTarget(ServerPlayer player) {
        // An OPENING lease takes precedence over an ACTIVE one for the same player.
        Opening opening = OPENING.get(player);
        if (opening != null) {
            return validateShellAndMember(player, opening.shell, opening.member) ? opening : null;
        }

        // An ACTIVE lease only counts while a non-inventory menu is open that either has the
        // recorded id or is an AE menu for the same member block entity. It is returned as an
        // Opening so both cases share one shape.
        Access active = ACTIVE.get(player);
        if (active == null) {
            return null;
        } else if (player.containerMenu != player.inventoryMenu
            && (
                player.containerMenu.containerId == active.menuId
                    || player.containerMenu instanceof AEBaseMenu ae && ae.getBlockEntity() == active.member
            )) {
            return validateShellAndMember(player, active.shell, active.member) ? new Opening(active.shell, active.member) : null;
        } else {
            return null;
        }
    }

    /**
     * With a null shell, only the member's removal state and level are checked. With a shell, the
     * player must be in reach, both block entities must still occupy their positions, and the
     * shell's structure must contain the member.
     */
    private static boolean validateShellAndMember(ServerPlayer player, HubBlockEntity shell, BlockEntity member) {
        if (member != null && !member.isRemoved()) {
            if (player.level() != member.getLevel()) {
                return false;
            } else if (shell == null) {
                return true;
            } else if (!shell.isRemoved() && player.level() == shell.getLevel()) {
                if (!isWithinShellReach(player.getX(), player.getY(), player.getZ(), shell.getBlockPos())) {
                    return false;
                } else if (player.level() instanceof ServerLevel sl) {
                    if (sl.getBlockEntity(shell.getBlockPos()) != shell || sl.getBlockEntity(member.getBlockPos()) != member) {
                        return false;
                    } else {
                        HubStructure form = HubStructures.find(sl, shell.getBlockPos());
                        return form != null && form.contains(member.getBlockPos());
                    }
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The member's own position always matches. Other positions match only if the shell's
     * structure contains them, so a null shell allows the member alone.
     */
    private static boolean matchesLeasedPos(HubBlockEntity shell, BlockEntity member, BlockPos pos) {
        BlockPos memberPos = member.getBlockPos();
        if (pos.equals(memberPos)) {
            return true;
        } else if (shell != null && shell.getLevel() instanceof ServerLevel sl) {
            HubStructure form = HubStructures.find(sl, shell.getBlockPos());
            return form != null && form.contains(pos);
        } else {
            return false;
        }
    }

    /**
     * Coordinates near the member match first. Otherwise BlockPos.containing floors them to a
     * block, which is tested against the structure.
     */
    private static boolean matchesLeasedCoords(HubBlockEntity shell, BlockEntity member, double x, double y, double z) {
        BlockPos memberPos = member.getBlockPos();
        if (matchesBlockCoords(memberPos, x, y, z)) {
            return true;
        } else if (shell != null && shell.getLevel() instanceof ServerLevel sl) {
            HubStructure form = HubStructures.find(sl, shell.getBlockPos());
            return form != null ? form.contains(BlockPos.containing(x, y, z)) : false;
        } else {
            return false;
        }
    }

    /**
     * Squared distance from the shell's block centre is compared with 64, a radius of 8. For a
     * shell at 0,0,0, a player at 6.5,0.5,5.5 gives 36+0+25=61 and is in reach, while 6.5,0.5,6.5
     * gives 72 and is not.
     */
    static boolean isWithinShellReach(double playerX, double playerY, double playerZ, BlockPos shellPos) {
        double dx = playerX - (shellPos.getX() + 0.5);
        double dy = playerY - (shellPos.getY() + 0.5);
        double dz = playerZ - (shellPos.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz <= 64.0;
    }

    /**
     * Each axis may be at most 1.0 from the block centre, a cube of side 2. For x=10, x=11.4 gives
     * 0.9 and passes, while x=11.6 gives 1.1 and fails.
     */
    static boolean matchesBlockCoords(BlockPos target, double x, double y, double z) {
        return Math.abs(x - (target.getX() + 0.5)) <= 1.0
            && Math.abs(y - (target.getY() + 0.5)) <= 1.0
            && Math.abs(z - (target.getZ() + 0.5)) <= 1.0;
    }

    /**
     * Only ACTIVE leases are checked here; OPENING entries are left alone. Removal goes through
     * the iterator so the map can shrink while it is being walked.
     */
    static void tick(ServerTickEvent.Post event) {
        Iterator<Map.Entry<ServerPlayer, Access>> iterator = ACTIVE.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<ServerPlayer, Access> entry = iterator.next();
            ServerPlayer actor = entry.getKey();
            Access access = entry.getValue();
            if (actor != null
                && !actor.isRemoved()
                && actor.containerMenu != actor.inventoryMenu
                && (
                    actor.containerMenu.containerId == access.menuId
                        || actor.containerMenu instanceof AEBaseMenu ae && ae.getBlockEntity() == access.member
                )) {
                // 每 tick 复核租约，失效则关闭界面
                HubStructure form = HubUi.accessible(actor, access.shell);
                BlockPos pos = access.member.getBlockPos();
                if (form != null
                    && !access.member.isRemoved()
                    && form.contains(pos)
                    && access.shell.getLevel() instanceof ServerLevel level
                    && HubUi.permitted(actor, level, pos)
                    && level.getBlockEntity(pos) == access.member) {
                    continue;
                }
                // The lease is removed before closeContainer, so it is already gone while the menu
                // closes.
                iterator.remove();
                actor.closeContainer();
            } else {
                // If the player has left or switched to another menu, the lease is dropped without
                // closing anything.
                iterator.remove();
            }
        }
    }

}
