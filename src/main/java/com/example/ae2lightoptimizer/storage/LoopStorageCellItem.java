/*
 * Makes a one-per-stack item that the cell workbench can configure. Its partition inventory and
 * its two upgrade slots are both built over the item stack itself. Its fuzzy mode is read from and
 * written to a data component on that same stack.
 */
package com.example.ae2lightoptimizer.storage;

import appeng.api.config.FuzzyMode;
import appeng.api.ids.AEComponents;
import appeng.api.storage.cells.ICellWorkbenchItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.items.contents.CellConfig;
import appeng.util.ConfigInventory;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Infinite Loop Storage Cell. Its partition, set in the cell workbench, names what a Loop
 * Condenser drains from the network; an inverter card turns it into an exclusion list and a fuzzy
 * card makes it fuzzy.
 */
public class LoopStorageCellItem extends Item implements ICellWorkbenchItem {
    /** One slot each for the inverter and the fuzzy card. */
    private static final int UPGRADE_SLOTS = 2;

    public LoopStorageCellItem(Item.Properties properties) {
        // Any stack size in the given properties is replaced by 1.
        super(properties.stacksTo(1));
    }

    @Override
    public ConfigInventory getConfigInventory(ItemStack stack) {
        return CellConfig.create(stack);
    }

    @Override
    public IUpgradeInventory getUpgrades(ItemStack stack) {
        return UpgradeInventories.forItem(stack, UPGRADE_SLOTS);
    }

    @Override
    public FuzzyMode getFuzzyMode(ItemStack stack) {
        // A stack that has never had a mode set reports IGNORE_ALL.
        return stack.getOrDefault(AEComponents.STORAGE_CELL_FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    }

    @Override
    public void setFuzzyMode(ItemStack stack, FuzzyMode fuzzyMode) {
        stack.set(AEComponents.STORAGE_CELL_FUZZY_MODE, fuzzyMode);
    }
}
