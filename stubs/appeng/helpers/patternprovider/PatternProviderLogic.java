// Stand-in for AE2's PatternProviderLogic: holds encoded patterns and offers the decoded ones to the grid.
package appeng.helpers.patternprovider;

import java.util.ArrayList;
import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.KeyCounter;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PatternProviderLogic implements ICraftingProvider, InternalInventoryHost {
    private final PatternProviderLogicHost host;
    private final IManagedGridNode mainNode;
    private final AppEngInternalInventory patternInventory;
    private final List<IPatternDetails> patterns = new ArrayList<>();
    private int priority;
    private final appeng.util.ConfigManager configManager = new appeng.util.ConfigManager(() -> {
    });
    private final appeng.api.stacks.KeyCounter returnInv = new appeng.api.stacks.KeyCounter();

    {
        // Only the lock mode is registered, unlike AE2's logic, which also registers blocking mode
        // and pattern access terminal visibility, so this manager does not know those settings.
        configManager.registerSetting(appeng.api.config.Settings.LOCK_CRAFTING_MODE, appeng.api.config.LockCraftingMode.NONE);
    }

    public PatternProviderLogic(IManagedGridNode mainNode, PatternProviderLogicHost host) {
        this(mainNode, host, 9);
    }

    public PatternProviderLogic(IManagedGridNode mainNode, PatternProviderLogicHost host, int patternInventorySize) {
        this.host = host;
        this.mainNode = mainNode;
        this.patternInventory = new AppEngInternalInventory(this, patternInventorySize, 1);
    }

    public InternalInventory getPatternInv() {
        return patternInventory;
    }

    /** Decodes every pattern in the pattern inventory again. */
    public void updatePatterns() {
        patterns.clear();
        var level = host.getBlockEntity().getLevel();
        for (ItemStack stack : getPatternInv()) {
            var details = PatternDetailsHelper.decodePattern(stack, level);
            // The grid is never told that the pattern list changed, unlike AE2's logic, which asks
            // the crafting service to update this provider at this point.
            if (details != null) patterns.add(details);
        }
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        return patterns;
    }

    /** The stand-in world has no machine adapters, so only an override can take a push. */
    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        return false;
    }

    @Override
    public boolean isBusy() {
        // Never busy, even in blocking mode, unlike AE2's provider, which reports busy while it
        // still has stacks left to send.
        return false;
    }

    @Override
    public int getPatternPriority() {
        return priority;
    }

    public IGrid getGrid() {
        return mainNode.getGrid();
    }

    public void saveChanges() {
        host.saveChanges();
    }

    public void writeToNBT(ValueOutput output) {
        // Only the priority is written, unlike AE2's logic, which also saves the pattern inventory
        // and any pending sends.
        output.putInt("priority", priority);
    }

    public void readFromNBT(ValueInput input) {
        priority = input.getIntOr("priority", 0);
    }

    public void addDrops(List<ItemStack> drops) {
        for (ItemStack stack : getPatternInv()) drops.add(stack.copy());
    }

    public void clearContent() {
        getPatternInv().clear();
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) {
        saveChanges();
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inv, int slot) {
        updatePatterns();
    }

    public appeng.api.util.IConfigManager getConfigManager() {
        return configManager;
    }

    /** Why crafting is paused; the stand-in waits only on a result (no redstone). */
    public appeng.api.config.LockCraftingMode getCraftingLockedReason() {
        return awaitedResult != null ? appeng.api.config.LockCraftingMode.LOCK_UNTIL_RESULT : appeng.api.config.LockCraftingMode.NONE;
    }

    /** The result a provider locked until result waits for after a push; null when it waits for none. */
    private appeng.api.stacks.AEKey awaitedResult;

    private void onPushPatternSuccess(IPatternDetails pattern) {
        if (configManager.getSetting(appeng.api.config.Settings.LOCK_CRAFTING_MODE) == appeng.api.config.LockCraftingMode.LOCK_UNTIL_RESULT) {
            awaitedResult = pattern.getPrimaryOutput().what();
        }
    }

    private void onStackReturnedToNetwork(appeng.api.stacks.GenericStack stack) {
        if (stack.what().equals(awaitedResult)) awaitedResult = null;
    }

    /** Where results coming back to the provider are kept until they go to the grid. */
    public appeng.api.storage.MEStorage getReturnInv() {
        return new appeng.api.storage.MEStorage() {
            @Override
            public long insert(appeng.api.stacks.AEKey what, long amount, appeng.api.config.Actionable mode,
                    appeng.api.networking.security.IActionSource source) {
                if (mode == appeng.api.config.Actionable.MODULATE) {
                    returnInv.add(what, amount);
                    onStackReturnedToNetwork(new appeng.api.stacks.GenericStack(what, amount));
                }
                return amount;
            }

            @Override
            public void getAvailableStacks(appeng.api.stacks.KeyCounter out) {
                out.addAll(returnInv);
            }
        };
    }
}
