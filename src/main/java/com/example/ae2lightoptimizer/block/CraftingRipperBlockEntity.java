/*
 * The ripper's block entity: a pattern provider that uses CraftingRipperLogic and has one upgrade
 * slot. startImport begins a pattern import for a player. serverTick then advances the importer
 * each tick and mirrors its moved count into imported, until the import finishes or stopImport
 * drops it. The upgrades are saved, dropped and cleared along with the provider's own content.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.security.IActionSource;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.crafting.PatternProviderBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CraftingRipperBlockEntity extends PatternProviderBlockEntity implements IUpgradeableObject {
    /**
     * A single upgrade slot; any change calls saveChanges so the entity is saved.
     */
    private final IUpgradeInventory upgrades =
            UpgradeInventories.forMachine(ModBlocks.CRAFTING_RIPPER.get(), 1, this::saveChanges);
    /**
     * The running import, or null when idle. It is held only in memory, alongside the player who
     * started it and the count moved so far.
     */
    private RipperPatternImporter importer;
    private Player importingPlayer;
    private long imported;

    public CraftingRipperBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAFTING_RIPPER.get(), pos, state);
    }

    @Override
    protected CraftingRipperLogic createLogic() {
        return new CraftingRipperLogic(getMainNode(), this);
    }

    @Override
    public CraftingRipperLogic getLogic() {
        return (CraftingRipperLogic) logic;
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public boolean ownsPattern(IPatternDetails pattern) {
        // Recomputes the logic's available patterns and searches that list on every call.
        return getLogic().getAvailablePatterns().contains(pattern);
    }

    /** Starts a player's import; it runs over the following ticks. */
    public void startImport(Player player) {
        // Replaces any running import, even one started by another player, and resets the count.
        // An importer that is finished from the start is dropped at once.
        importer = new RipperPatternImporter(this, player, IActionSource.ofPlayer(player));
        importingPlayer = player;
        imported = 0;
        if (importer.finished()) importer = null;
    }

    /** Ends the import the player started, as when the player closes the menu. */
    public void stopImport(Player player) {
        // Compares by identity, so a different player closing the menu leaves the running import
        // alone.
        if (importingPlayer == player) importer = null;
    }

    public boolean isImporting() {
        return importer != null;
    }

    public long importedPatterns() {
        return imported;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CraftingRipperBlockEntity ripper) {
        var running = ripper.importer;
        if (running == null) return;
        running.tick();
        // The count is copied before the importer is dropped, so importedPatterns still reports
        // the total once the import has ended.
        ripper.imported = running.moved();
        if (running.finished()) ripper.importer = null;
    }

    @Override
    public void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Upgrades are stored under "upgrades" after the provider's data, and loadTag reads them
        // back from the same key.
        upgrades.writeToNBT(output, "upgrades");
    }

    @Override
    public void loadTag(ValueInput input) {
        super.loadTag(input);
        upgrades.readFromNBT(input, "upgrades");
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        // Copies of the upgrade stacks are added to the drops, and clearContent then empties the
        // slot.
        for (var stack : upgrades) drops.add(stack.copy());
    }

    @Override
    public void clearContent() {
        super.clearContent();
        upgrades.clear();
    }
}
