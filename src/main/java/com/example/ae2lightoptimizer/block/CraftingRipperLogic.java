/*
 * Crafting ripper behaviour layered on AE2's pattern provider logic. Patterns come from a
 * RipperPatternInventory that accepts only crafting patterns. Any change to it refreshes the
 * provider and marks the host for saving. pushPattern handles the ripper's own crafting patterns
 * without an adjacent machine and leaves every other pattern to the normal provider.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.helpers.patternprovider.PatternProviderLogic;

import com.example.ae2lightoptimizer.crafting.RipperPatternPolicy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A pattern provider that crafts its crafting patterns itself: a pushed crafting pattern is finished at once and its
 * outputs go straight to the network. Its patterns live in a growing {@link RipperPatternInventory}.
 */
public class CraftingRipperLogic extends PatternProviderLogic {
    private final CraftingRipperBlockEntity host;
    private final RipperPatternInventory patterns;

    public CraftingRipperLogic(IManagedGridNode mainNode, CraftingRipperBlockEntity host) {
        // The base pattern capacity is 0, since getPatternInv serves this logic's own inventory
        // instead.
        super(mainNode, host, 0);
        this.host = host;
        this.patterns = new RipperPatternInventory(this::acceptsPattern, this::onPatternsChanged);
    }

    @Override
    public RipperPatternInventory getPatternInv() {
        return patterns;
    }

    /**
     * First refreshes the provider's pattern list so the network sees the change, then saves the
     * host.
     */
    private void onPatternsChanged() {
        updatePatterns();
        saveChanges();
    }

    public boolean acceptsPattern(ItemStack stack) {
        // Decodes against the host's level. Processing patterns and stacks that fail to decode are
        // rejected.
        return PatternDetailsHelper.decodePattern(stack, host.getLevel()) instanceof AECraftingPattern;
    }

    /** The installed patterns, then the automatic ones whose output no installed pattern makes. */
    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        // Gathers the primary output key of every installed pattern and hands the list, that set
        // and the output key function to RipperPatternPolicy.select.
        List<IPatternDetails> installed = super.getAvailablePatterns();
        Set<AEKey> installedOutputs = new HashSet<>();
        for (IPatternDetails pattern : installed) installedOutputs.add(pattern.getPrimaryOutput().what());
        return RipperPatternPolicy.select(installed, List.<IPatternDetails>of(), installedOutputs,
                pattern -> pattern.getPrimaryOutput().what());
    }

    @Override
    public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputs) {
        // Patterns that are not crafting patterns, or that this ripper doesn't list, go through
        // the normal provider push.
        if (!(pattern instanceof AECraftingPattern) || !host.ownsPattern(pattern)) return super.pushPattern(pattern, inputs);
        // An inactive node has no reachable grid, so the push fails and AE2 keeps the inputs.
        if (!host.getMainNode().isActive()) return false;
        var storage = host.getMainNode().getGrid().getStorageService().getInventory();
        // Nothing is crafted unless storage takes every output, as a provider that can't push keeps its inputs.
        for (var output : pattern.getOutputs()) {
            // Example: the pattern makes 4 planks and a simulated insert reports 2 accepted. 2 <
            // 4, so the push fails before anything is inserted.
            if (storage.insert(output.what(), output.amount(), Actionable.SIMULATE, IActionSource.empty()) < output.amount()) return false;
        }
        for (var output : pattern.getOutputs()) {
            storage.insert(output.what(), output.amount(), Actionable.MODULATE, IActionSource.empty());
        }
        // The inputs are used up by the craft.
        for (KeyCounter input : inputs) input.clear();
        // Runs only after a successful craft, so an override sees each completed push exactly
        // once.
        onRipperCrafted(pattern);
        return true;
    }

    /** Called after this ripper crafted a pattern itself; the Hub hooks its bookkeeping in here. */
    public void onRipperCrafted(IPatternDetails pattern) {
    }

    public boolean isClientSide() {
        // A level that is not yet set counts as the server side.
        return host.getLevel() != null && host.getLevel().isClientSide();
    }

    @Override
    public void writeToNBT(ValueOutput output) {
        super.writeToNBT(output);
        patterns.write(output);
    }

    @Override
    public void readFromNBT(ValueInput input) {
        super.readFromNBT(input);
        patterns.read(input);
        // The pattern inventory is read after the provider's own data, then the provider's list is
        // rebuilt from the loaded patterns.
        updatePatterns();
    }
}
