/*
 * Bridges a grid's AE energy into the FE block next to the Loop Ticker, available only when the
 * induction card item is registered. setup looks the card up once and registers it as an upgrade
 * for both the Loop Ticker block and part. Until the card is found, the static checks all return
 * false. Each instance owns one transfer, so push on one instance moves energy at most once per
 * server tick.
 */
package com.example.ae2lightoptimizer.integration;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.config.PowerUnit;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.Upgrades;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** AE2/FE bridge for the Loop Ticker, enabled by the optional induction card. */
public final class LoopTickerPower {

    /**
     * Stays AIR when no item with that id is registered; AIR is what marks the card as
     * unavailable.
     */
    private static Item inductionCard = Items.AIR;
    private final LoopTickerEnergyTransfer transfer = new LoopTickerEnergyTransfer();

    public static void setup() {
        Identifier id = Identifier.fromNamespaceAndPath("appflux", "induction_card");
        inductionCard = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
        if (cardAvailable()) {
            // Allows at most one card in each of the two upgrade inventories.
            Upgrades.add(inductionCard, ModBlocks.LOOP_TICKER.get(), 1);
            Upgrades.add(inductionCard, ModItems.LOOP_TICKER_PART.get(), 1);
        }
    }

    public static boolean cardAvailable() {
        return inductionCard != Items.AIR;
    }

    public static boolean isCard(ItemStack stack) {
        return cardAvailable() && stack.is(inductionCard);
    }

    public static boolean installed(IUpgradeInventory upgrades) {
        return cardAvailable() && upgrades.isInstalled(inductionCard);
    }

    public void push(ServerLevel level, BlockPos pos, Direction side, IGrid grid, boolean enabled) {
        if (!enabled || grid == null || side == null) return;
        BlockPos neighbor = pos.relative(side);
        // Skips neighbors whose position is not loaded, so no capability lookup is made there.
        if (!level.isLoaded(neighbor)) return;
        // Queries the neighbor on its face that touches this block.
        EnergyHandler receiver = level.getCapability(Capabilities.Energy.BLOCK, neighbor, side.getOpposite());
        if (receiver == null) return;
        IEnergyService energy = grid.getEnergyService();
        // AE cost of one FE, used as the transfer rate.
        double aePerFe = PowerUnit.FE.convertTo(PowerUnit.AE, 1.0);
        // Server tick count is the clock for the once-per-tick rule.
        transfer.push(level.getServer().getTickCount(), aePerFe,
                (ae, simulate) -> energy.extractAEPower(ae,
                        simulate ? Actionable.SIMULATE : Actionable.MODULATE,
                        PowerMultiplier.ONE),
                ae -> energy.injectPower(ae, Actionable.MODULATE),
                (fe, simulate) -> {
                    // Each insert runs in its own root transaction; a simulated insert is never
                    // committed, so closing the transaction rolls it back.
                    try (Transaction tx = Transaction.openRoot()) {
                        int accepted = receiver.insert(fe, tx);
                        if (!simulate) tx.commit();
                        return accepted;
                    }
                });
    }
}
