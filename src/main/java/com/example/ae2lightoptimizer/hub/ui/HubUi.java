/*
 * Server-side entry points for a hub. Access checks are layered: permitted checks a single
 * position, accessible adds the reach and shell-identity checks, and validated adds structure
 * validation for actions. open goes straight to a member's own menu when exactly one permitted
 * member has one, and otherwise opens the paged HubMenu. insertUpgrades spreads a held
 * upgrade-card stack across the hub's upgradeable members.
 */
package com.example.ae2lightoptimizer.hub.ui;

import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.Upgrades;
import appeng.api.util.DimensionalBlockPos;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.util.Platform;

import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.cpu.HubCpu;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class HubUi {
    private HubUi() {}

    public static void register(IEventBus modBus) {
        HubMenu.MENUS.register(modBus);
        // The lease tick listener goes on the global NeoForge bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(HubMemberLease::tick);
    }

    // Not a spectator, in the same level, chunk loaded, and AE2 permissions for the position.
    static boolean permitted(ServerPlayer player, ServerLevel level, BlockPos pos) {
        return !player.isSpectator() && player.level() == level && level.hasChunkAt(pos)
                && Platform.hasPermissions(new DimensionalBlockPos(level, pos), player);
    }

    static HubStructure accessible(ServerPlayer player, HubBlockEntity shell) {
        // Requires a server level, a live shell within squared distance 64 (8 blocks) of its
        // centre, and that the level still holds this shell at its position; find may still return
        // null.
        return shell.getLevel() instanceof ServerLevel level && !shell.isRemoved()
                && permitted(player, level, shell.getBlockPos())
                && !(player.distanceToSqr(Vec3.atCenterOf(shell.getBlockPos())) > 64.0)
                && level.getBlockEntity(shell.getBlockPos()) == shell
                ? HubStructures.find(level, shell.getBlockPos()) : null;
    }

    /** The accessible hub, revalidated for an action. */
    static HubStructure validated(ServerPlayer player, HubBlockEntity shell) {
        // The cast holds because accessible returns non-null only for a ServerLevel.
        return accessible(player, shell) == null
                ? null : HubStructures.validateForAction((ServerLevel) shell.getLevel(), shell.getBlockPos());
    }

    /** The only permitted member with its own menu, or null when there are none or several;
     *  the members of one crafting CPU cluster count once. */
    static BlockEntity findSoleOpenableMember(ServerPlayer player, ServerLevel level,
                                              HubStructure structure) {
        BlockEntity sole = null;
        // Clusters are compared by identity.
        Set<CraftingCPUCluster> seenCpuClusters = null;
        for (BlockPos block : structure.members()) {
            if (!permitted(player, level, block)) continue;
            BlockEntity member = level.getBlockEntity(block);
            if (member == null || member.isRemoved() || !HubMemberMenus.hasMenu(member)) continue;
            // Blocks of one CPU cluster count as a single candidate, so two blocks of the same
            // cluster alone still yield the first block, while a CPU block plus a separate
            // provider yields null.
            if (member instanceof CraftingBlockEntity cpu
                    && HubCpu.isVanillaPathCpuMember(cpu)
                    && cpu.getCluster() != null) {
                CraftingCPUCluster cluster = cpu.getCluster();
                if (seenCpuClusters == null) {
                    seenCpuClusters = Collections.newSetFromMap(
                            new IdentityHashMap<CraftingCPUCluster, Boolean>());
                }
                if (!seenCpuClusters.add(cluster)) continue;
            }
            // A second distinct candidate makes the choice ambiguous, so the method returns null
            // at once.
            if (sole != null) return null;
            sole = member;
        }
        return sole;
    }

    public static void open(ServerPlayer player, HubBlockEntity shell) {
        HubStructure structure = validated(player, shell);
        // An invalid hub opens nothing at all, not even the member list.
        if (structure == null) return;
        if (shell.getLevel() instanceof ServerLevel level) {
            BlockEntity sole = findSoleOpenableMember(player, level, structure);
            // The member list opens only when there is no sole member or its menu failed to open.
            if (sole != null && HubMemberMenus.open(player, shell, sole)) {
                HubMemberLease.begin(player, shell, sole);
                return;
            }
        }
        MenuOpener.open(HubMenu.TYPE.get(), player, MenuLocators.forBlockEntity(shell));
    }

    /** Returns true when a shift-use with an upgrade card is handled here, even when the hub
     *  turns out to be invalid. */
    public static boolean insertUpgrades(ServerPlayer player, HubBlockEntity shell,
                                         InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Returns false only in this case; every later outcome, including an invalid hub, reports
        // the use as handled.
        if (!player.isShiftKeyDown() || !Upgrades.isUpgradeCardItem(held)) return false;
        var structure = validated(player, shell);
        if (structure == null) return true;
        ServerLevel level = (ServerLevel) shell.getLevel();
        for (BlockPos block : structure.members()) {
            // Walks the members in structure order until the held stack is used up.
            if (held.isEmpty()) break;
            if (!permitted(player, level, block)) continue;
            BlockEntity member = level.getBlockEntity(block);
            // Uses the member itself if it is upgradeable, and otherwise a pattern provider's
            // logic if that is upgradeable.
            IUpgradeableObject target = member instanceof IUpgradeableObject upgradeable
                    ? upgradeable
                    : member instanceof PatternProviderLogicHost host
                            && host.getLogic() instanceof IUpgradeableObject logicUpgradeable
                            ? logicUpgradeable : null;
            if (target == null) continue;
            var slots = target.getUpgrades();
            // Free capacity, floored at 0; for example, with a maximum of 4, 1 installed and 5
            // held, this inserts 3.
            int capacity = Math.max(0, slots.getMaxInstalled(held.getItem())
                    - slots.getInstalledUpgrades(held.getItem()));
            int quantity = Math.min(held.getCount(), capacity);
            if (quantity == 0) continue;
            var returned = slots.addItems(held.copyWithCount(quantity));
            // addItems returns the part it did not take, so accepted is whatever left the copy.
            int accepted = quantity - returned.getCount();
            if (accepted > 0) {
                held.shrink(accepted);
                // Marks the member changed only when something was inserted.
                member.setChanged();
            }
        }
        return true;
    }
}
