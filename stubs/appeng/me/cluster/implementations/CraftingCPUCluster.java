// Stand-in for AE2's CraftingCPUCluster: the units of one crafting CPU, with the storage and co-processors they add.
package appeng.me.cluster.implementations;

import java.util.ArrayList;
import java.util.List;

import appeng.blockentity.crafting.CraftingBlockEntity;

public class CraftingCPUCluster implements appeng.me.cluster.IAECluster {
    public final appeng.crafting.execution.CraftingCpuLogic craftingLogic = new appeng.crafting.execution.CraftingCpuLogic();

    public CraftingCPUCluster() {
    }

    /** A cluster over the box between the two corners. */
    public CraftingCPUCluster(net.minecraft.core.BlockPos min, net.minecraft.core.BlockPos max) {
    }

    /** Whether a crafting job runs on it; the stand-in runs no jobs. */
    public boolean isBusy() {
        return false;
    }

    public java.util.Iterator<CraftingBlockEntity> getBlockEntities() {
        return java.util.List.copyOf(blockEntities).iterator();
    }

    /**
     * This does nothing here, while AE2's cluster refreshes the formed state of each of its units.
     */
    @Override
    public void updateStatus(boolean updateGrid) {
    }

    /** Completes the cluster once every unit was added: the core's saved state comes back into it. */
    void done() {
        if (core == null || core.getPreviousState() == null) return;
        core.getPreviousState().read("inventory", null)
                .ifPresent(held -> craftingLogic.getInventory().list.addAll((appeng.api.stacks.KeyCounter) held));
        core.setPreviousState(null);
    }

    /** Saves what the cluster holds, for its core to restore it. */
    public void writeToNBT(net.minecraft.world.level.storage.ValueOutput output) {
        appeng.api.stacks.KeyCounter held = new appeng.api.stacks.KeyCounter();
        held.addAll(craftingLogic.getInventory().list);
        output.store("inventory", null, held);
    }

    private CraftingBlockEntity core;

    private final List<CraftingBlockEntity> blockEntities = new ArrayList<>();
    private long storage;
    private int accelerator;
    private boolean destroyed;

    void addBlockEntity(CraftingBlockEntity te) {
        blockEntities.add(te);
        if (te.isCoreBlock()) core = te;
        storage += te.getStorageBytes();
        accelerator += te.getAcceleratorThreads();
    }

    public long getAvailableStorage() {
        return storage;
    }

    public int getCoProcessors() {
        return accelerator;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Takes the cluster apart; its units are unformed until a new calculation forms them again. */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        for (CraftingBlockEntity te : blockEntities) {
            if (te.getCluster() == this) te.updateStatus(null);
        }
    }
}
