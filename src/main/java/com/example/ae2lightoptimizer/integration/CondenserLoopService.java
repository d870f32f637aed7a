/*
 * Each server tick, walks the registered Loop Condensers and, for each active grid-connected one
 * holding a Loop Storage Cell, drains the cell's partitioned items from network storage into the
 * condenser's stored power. It then settles that power either as condensed output inserted back
 * into storage or by zeroing it. drive picks the filter path and calls drain for each matching
 * key, then calls settle once. Registration is weak, removed entities are pruned during the tick,
 * and an exception from one condenser does not stop the others.
 */
package com.example.ae2lightoptimizer.integration;

import appeng.api.config.Actionable;
import appeng.api.config.CondenserOutput;
import appeng.api.config.IncludeExclude;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.blockentity.misc.CondenserBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.me.helpers.BaseActionSource;
import appeng.util.ConfigInventory;
import appeng.util.prioritylist.IPartitionList;

import com.example.ae2lightoptimizer.block.LoopCondenserBlockEntity;
import com.example.ae2lightoptimizer.mixin.CondenserStorageSlotAccessor;
import com.example.ae2lightoptimizer.storage.LoopStorageCellItem;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-tick driver for the Loop Condenser. Each registered condenser that has a
 * Loop Storage Cell in its storage slot behaves like an export bus filtered to the cell's
 * partition (ME -> condenser) and, depending on its Condenser Output setting, settles
 * power either into condensed items in the ME network or the void.
 */
public final class CondenserLoopService {

    /**
     * Weak-keyed set: an entry drops out once its block entity is otherwise unreachable, and
     * repeated register calls keep a single entry.
     */
    private static final Set<LoopCondenserBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    private CondenserLoopService() {
    }

    public static void register(LoopCondenserBlockEntity condenser) {
        LOADED.add(condenser);
    }

    public static void unregister(LoopCondenserBlockEntity condenser) {
        LOADED.remove(condenser);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (LOADED.isEmpty()) {
            return;
        }
        // Iterates a copy because the loop removes entries from LOADED, which would break a live
        // iterator over the set.
        for (LoopCondenserBlockEntity condenser : new ArrayList<>(LOADED)) {
            if (condenser.isRemoved()) {
                LOADED.remove(condenser);
                continue;
            }
            try {
                drive(condenser);
            } catch (RuntimeException ignored) {
                // A failing condenser must not crash the server tick.
            }
        }
    }

    private static void drive(LoopCondenserBlockEntity condenser) {
        Level level = condenser.getLevel();
        if (level == null || level.isClientSide() || !condenser.mainNode().isActive()) {
            return;
        }
        if (!level.shouldTickBlocksAt(condenser.getBlockPos())) {
            return;
        }
        IGrid grid = condenser.mainNode().getGrid();
        if (grid == null) {
            return;
        }
        // Only slot 0 of the storage slot is read; an empty stack or any other item ends this
        // condenser's work for the tick.
        ItemStack cellStack = ((CondenserStorageSlotAccessor) condenser).ae2lf$storageSlot().getStackInSlot(0);
        if (!(cellStack.getItem() instanceof LoopStorageCellItem cellItem)) {
            return;
        }
        ConfigInventory config = cellItem.getConfigInventory(cellStack);
        Set<AEKey> keys = config.keySet();
        // An unconfigured cell returns before settle, so stored power is left as it is this tick.
        if (keys.isEmpty()) {
            return;
        }

        IUpgradeInventory upgrades = cellItem.getUpgrades(cellStack);
        boolean inverted = upgrades.isInstalled(AEItems.INVERTER_CARD);
        boolean fuzzy = upgrades.isInstalled(AEItems.FUZZY_CARD);

        MEStorage storage = grid.getStorageService().getInventory();
        IActionSource source = new BaseActionSource();

        // Without inverter or fuzzy cards, each configured key is extracted directly with no upper
        // bound, and non-item keys in the config are skipped.
        if (!inverted && !fuzzy) {
            for (AEKey key : keys) {
                if (key instanceof AEItemKey) {
                    drain(condenser, storage, source, key, Long.MAX_VALUE);
                }
            }
        } else {
            // Inverted or fuzzy matching cannot be done by exact key lookup, so the whole
            // inventory is listed and each item key is tested against the partition in blacklist
            // or whitelist mode.
            var builder = IPartitionList.builder();
            if (fuzzy) {
                builder.fuzzyMode(cellItem.getFuzzyMode(cellStack));
            }
            builder.addAll(keys);
            IPartitionList partition = builder.build();
            IncludeExclude matchMode = inverted ? IncludeExclude.BLACKLIST : IncludeExclude.WHITELIST;

            KeyCounter available = new KeyCounter();
            storage.getAvailableStacks(available);
            for (Object2LongMap.Entry<AEKey> entry : available) {
                AEKey key = entry.getKey();
                if (key instanceof AEItemKey && partition.matchesFilter(key, matchMode)) {
                    // The listed amount is only a request; drain credits power from what extract
                    // actually returns.
                    drain(condenser, storage, source, key, entry.getLongValue());
                }
            }
        }

        settle(condenser, storage, source);
    }

    /** Pull up to requested amount of one partitioned key into the condenser's power buffer. */
    private static void drain(CondenserBlockEntity condenser, MEStorage storage, IActionSource source, AEKey key,
                              long requested) {
        // MODULATE commits the removal, and power is computed from the extracted amount rather
        // than the requested one.
        long extracted = storage.extract(key, requested, Actionable.MODULATE, source);
        if (extracted > 0) {
            // Power gained is items divided by amount per operation, e.g. 64 extracted of a key
            // whose amount per operation is 1 adds 64.0.
            double gained = (double) extracted / key.getAmountPerOperation();
            ((CondenserStorageSlotAccessor) condenser).ae2lf$setStoredPower(condenser.getStoredPower() + gained);
        }
    }

    /** Settle accumulated power: produce condensed items into the ME network or void it. */
    private static void settle(CondenserBlockEntity condenser, MEStorage storage, IActionSource source) {
        CondenserOutput output = condenser.getConfigManager()
                .getSetting(Settings.CONDENSER_OUTPUT);
        double storedPower = condenser.getStoredPower();

        // TRASH discards all accumulated power, so the drained items are simply voided.
        if (output == CondenserOutput.TRASH) {
            if (storedPower > 0) {
                ((CondenserStorageSlotAccessor) condenser).ae2lf$setStoredPower(0.0);
            }
            return;
        }

        double requiredPower = condenser.getRequiredPower();
        if (requiredPower <= 0) {
            return;
        }
        // Truncated count of whole outputs: stored 2500 with required 1000 gives 2.
        long producible = (long) (storedPower / requiredPower);
        if (producible <= 0) {
            return;
        }

        var outputDef = output == CondenserOutput.SINGULARITY
                ? AEItems.SINGULARITY : AEItems.MATTER_BALL;
        AEItemKey outputKey = AEItemKey.of(outputDef.asItem());
        if (outputKey == null) {
            return;
        }
        // Power is deducted only for what storage accepted: stored 2500, required 1000, producible
        // 2 but only 1 inserted leaves 1500; if nothing fits, power is kept for a later tick.
        long inserted = storage.insert(outputKey, producible, Actionable.MODULATE, source);
        ((CondenserStorageSlotAccessor) condenser).ae2lf$setStoredPower(storedPower - inserted * requiredPower);
    }
}
