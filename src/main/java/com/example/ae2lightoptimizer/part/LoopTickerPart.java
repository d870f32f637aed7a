/*
 * Accelerates the block in front of the part's side each time accelerateFromTicker is called,
 * after first pushing power for that side through LoopTickerPower. The speed is kept as a base
 * rate per card multiplier, so adding or removing speed cards rescales it. Changes to the upgrade
 * inventory and calls to setRate both mark the host for saving through saveRate. The base rate and
 * the upgrades are stored in the part's data.
 */
package com.example.ae2lightoptimizer.part;

import appeng.api.parts.IPartItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.core.definitions.AEItems;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.AEBasePart;

import com.example.ae2lightoptimizer.api.LoopTickerHost;
import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.integration.LoopTickerPower;
import com.example.ae2lightoptimizer.integration.LoopTickerTarget;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** The Loop Ticker as a cable-bus part: driven by a ticker facing its host, it accelerates the block in front of its side. */
public final class LoopTickerPart extends AEBasePart implements LoopTickerHost {
    /**
     * Rate ceiling with no speed cards; each card doubles it.
     */
    private static final int BASE_CAP = 4;
    private final IUpgradeInventory upgrades;
    private final LoopTickerPower induction = new LoopTickerPower();
    private double selectedBaseRate;

    public LoopTickerPart(IPartItem<?> partItem) {
        super(partItem);
        // Holds MAX_CARDS + 1 upgrade slots, and any change to them calls saveRate so the host is
        // written out.
        this.upgrades = UpgradeInventories.forMachine(partItem, LoopTickerBlockEntity.MAX_CARDS + 1, this::saveRate);
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    private int cardMultiplier() {
        // Doubles once per installed speed card, counting at most MAX_CARDS cards: 2 cards give 1
        // << 2 = 4, so maxRate is 16.
        return 1 << Math.min(LoopTickerBlockEntity.MAX_CARDS, upgrades.getInstalledUpgrades(AEItems.SPEED_CARD));
    }

    @Override
    public int maxRate() {
        return BASE_CAP * cardMultiplier();
    }

    @Override
    public int rate() {
        // A base rate of zero or less, as in a fresh part, means run at the full current ceiling.
        if (selectedBaseRate <= 0) return maxRate();
        // Scales the base rate by the current cards and clamps it to 1..maxRate: a base of 1.5
        // with 2 cards gives round(6.0) = 6.
        return Math.max(1, Math.min(maxRate(), (int) Math.round(selectedBaseRate * cardMultiplier())));
    }

    @Override
    public void setRate(int value) {
        // Clamps the request to 1..maxRate and divides out the multiplier: 12 with 2 cards stores
        // 3.0, which becomes 24 once a third card makes the multiplier 8.
        selectedBaseRate = Math.max(1, Math.min(value, maxRate())) / (double) cardMultiplier();
        saveRate();
    }

    @Override
    public void saveRate() {
        if (getHost() != null) getHost().markForSave();
    }

    public void accelerateFromTicker() {
        // Runs only on the server; on the client the level is not a ServerLevel.
        if (!(getLevel() instanceof ServerLevel server)) return;
        BlockPos pos = getBlockEntity().getBlockPos();
        induction.push(server, pos, getSide(), getMainNode().getGrid(), LoopTickerPower.installed(upgrades));
        // The target is the block next to the host's position on the part's side, driven at the
        // current rate.
        LoopTickerTarget.accelerate(this, server, pos.relative(getSide()), rate());
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) {
            MenuOpener.open(LoopTickerMenu.PART_TYPE.get(), player, MenuLocators.forPart(this));
        }
        return true;
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        for (var stack : upgrades) {
            // Every upgrade slot's stack is added as a copy.
            drops.add(stack.copy());
        }
    }

    @Override
    public void writeToNBT(ValueOutput data) {
        super.writeToNBT(data);
        data.putDouble("ae2lfBaseRate", selectedBaseRate);
        upgrades.writeToNBT(data, "upgrades");
    }

    @Override
    public void readFromNBT(ValueInput data) {
        super.readFromNBT(data);
        upgrades.readFromNBT(data, "upgrades");
        // Upgrades are read first so the multiplier reflects the loaded cards. Data with only the
        // integer "ae2lfRate" key is converted by that multiplier, and with neither key the base
        // is 0, which means full speed.
        selectedBaseRate = data.getDoubleOr("ae2lfBaseRate", data.getInt("ae2lfRate").orElse(0) / (double) cardMultiplier());
    }
}
