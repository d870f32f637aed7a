/*
 * Networked block entity that, while its grid node is active on a server, pushes power and speeds
 * up the block directly in front of it. Speed cards set how fast it can run. It registers with
 * LoopTickerService when loaded on the server and unregisters when removed. The chosen speed is
 * kept as a base rate per card multiplier, so a saved choice scales up or down as cards are added
 * or taken out.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.networking.GridFlags;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.api.LoopTickerHost;
import com.example.ae2lightoptimizer.integration.LoopTickerPower;
import com.example.ae2lightoptimizer.integration.LoopTickerService;
import com.example.ae2lightoptimizer.integration.LoopTickerTarget;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class LoopTickerBlockEntity extends AENetworkedBlockEntity implements IUpgradeableObject, LoopTickerHost {
    /**
     * Caps how many speed cards count toward the multiplier, while the upgrade inventory itself is
     * built with MAX_CARDS + 1 slots.
     */
    public static final int MAX_CARDS = 4;
    private static final int BASE_CAP = 4;
    private final IUpgradeInventory upgrades;
    private final LoopTickerPower induction = new LoopTickerPower();
    private double selectedBaseRate;

    public LoopTickerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOOP_TICKER.get(), pos, state);
        // The node needs a channel and draws no idle power.
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(0);
        this.upgrades = UpgradeInventories.forMachine(ModBlocks.LOOP_TICKER.get(), MAX_CARDS + 1, this::onUpgradesChanged);
    }

    private void onUpgradesChanged() {
        saveChanges();
        // After the upgrades change, cached capability lookups at this position are invalidated on
        // the server.
        if (level instanceof ServerLevel) {
            level.invalidateCapabilities(getBlockPos());
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            LoopTickerService.register(this);
        }
    }

    @Override
    public void setRemoved() {
        LoopTickerService.unregister(this);
        super.setRemoved();
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        for (var stack : upgrades) {
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        upgrades.clear();
    }

    public int cardMultiplier() {
        // The multiplier doubles per speed card up to four: 0 cards give 1, 2 give 4, and 4 or
        // more give 16.
        return 1 << Math.min(MAX_CARDS, upgrades.getInstalledUpgrades(AEItems.SPEED_CARD));
    }

    @Override
    public void saveRate() {
        saveChanges();
    }

    /**
     * The maximum rate is 4 times the multiplier, so it ranges from 4 to 64.
     */
    @Override public int maxRate() { return BASE_CAP * cardMultiplier(); }
    @Override
    public int rate() {
        // A base rate of zero or less means no rate was chosen, so the ticker runs at its maximum.
        if (selectedBaseRate <= 0) return maxRate();
        // Example: a base of 3.0 with 2 cards gives round(3.0 * 4) = 12, which stays under the cap
        // of 16; the result is always at least 1.
        return Math.max(1, Math.min(maxRate(), (int) Math.round(selectedBaseRate * cardMultiplier())));
    }
    @Override
    public void setRate(int value) {
        // The value is clamped to 1..maxRate and then divided by the multiplier. Example:
        // setRate(6) with 1 card stores 3.0; adding three more cards later gives a rate of 48.
        selectedBaseRate = Math.max(1, Math.min(value, maxRate())) / (double) cardMultiplier();
        saveChanges();
    }

    @Override
    public void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putDouble("ae2lfBaseRate", selectedBaseRate);
        upgrades.writeToNBT(out, "upgrades");
    }

    @Override
    public void loadTag(ValueInput in) {
        super.loadTag(in);
        // Upgrades must be read before the rate, because the integer fallback below divides by the
        // multiplier from the loaded cards.
        upgrades.readFromNBT(in, "upgrades");
        // If the double key is absent, the integer key "ae2lfRate" is converted into a base rate;
        // if that is absent too, the result is 0, which means maximum rate.
        selectedBaseRate = in.getDoubleOr("ae2lfBaseRate",
                in.getInt("ae2lfRate").orElse(0) / (double) cardMultiplier());
    }

    public Direction facing() {
        BlockState st = getBlockState();
        // Falls back to NORTH if the current state has no FACING property.
        return st.hasProperty(LoopTickerBlock.FACING) ? st.getValue(LoopTickerBlock.FACING) : Direction.NORTH;
    }

    public void accelerate() {
        // Does nothing off the server or while the grid node is inactive.
        if (!(level instanceof ServerLevel server) || !getMainNode().isActive()) return;
        Direction face = facing();
        // Power is pushed through the facing side before acceleration, using the node's grid and
        // the upgrade count reported by LoopTickerPower.installed.
        induction.push(server, getBlockPos(), face, getMainNode().getGrid(), LoopTickerPower.installed(upgrades));
        BlockPos target = getBlockPos().relative(face);
        LoopTickerTarget.accelerate(this, server, target, rate());
    }
}
