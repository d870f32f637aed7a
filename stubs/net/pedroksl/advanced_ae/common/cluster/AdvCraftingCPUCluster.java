// Stand-in for AdvancedAE's AdvCraftingCPUCluster: a quantum computer's storage and threads, summed from its blocks and multiplied, and its job CPUs.
package net.pedroksl.advanced_ae.common.cluster;

import appeng.api.util.IConfigManager;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.cluster.IAECluster;
import appeng.util.ConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.pedroksl.advanced_ae.common.blocks.AdvCraftingUnitType;
import net.pedroksl.advanced_ae.common.entities.AdvCraftingBlockEntity;

public class AdvCraftingCPUCluster implements IAECluster {
    public final BlockPos min;
    public final BlockPos max;
    private final List<AdvCraftingBlockEntity> blockEntities = new ArrayList<>();
    private final Map<UUID, AdvCraftingCPU> activeCpus = new LinkedHashMap<>();
    private final ConfigManager configManager = new ConfigManager(() -> { });
    private AdvCraftingBlockEntity core;
    private long storage;
    private long storageMultiplier = 1;
    private int accelerator;
    private int acceleratorMultiplier = 1;
    private long remainingStorage;
    private boolean destroyed;

    public AdvCraftingCPUCluster(BlockPos min, BlockPos max) {
        this.min = min;
        this.max = max;
    }

    void addBlockEntity(AdvCraftingBlockEntity be) {
        if (be.isCoreBlock()) core = be;
        blockEntities.add(be);
        AdvCraftingUnitType type = be.getUnitBlock().type;
        storage += type.storageBytes;
        accelerator += type.threads;
        if (type == AdvCraftingUnitType.DATA_ENTANGLER) storageMultiplier++;
        if (type == AdvCraftingUnitType.MULTI_THREADER) acceleratorMultiplier++;
    }

    void done() {
        recalculateRemainingStorage();
    }

    public void recalculateRemainingStorage() {
        long used = 0;
        for (AdvCraftingCPU cpu : activeCpus.values()) used += cpu.bytes;
        remainingStorage = storage * storageMultiplier - used;
    }

    public boolean isActive() {
        return !destroyed && core != null && core.getMainNode().isActive();
    }

    public int getCoProcessors() {
        return accelerator * acceleratorMultiplier;
    }

    public long getAvailableStorage() {
        return remainingStorage;
    }

    public List<AdvCraftingCPU> getActiveCPUs() {
        return List.copyOf(activeCpus.values());
    }

    public Collection<ListCraftingInventory> getInventories() {
        return activeCpus.values().stream().map(cpu -> cpu.inventory).toList();
    }

    public IConfigManager getConfigManager() {
        return configManager;
    }

    public void writeToNBT(ValueOutput out) {
        ValueOutput.ValueOutputList list = out.childrenList("cpuList");
        for (AdvCraftingCPU cpu : activeCpus.values()) {
            ValueOutput entry = list.addChild();
            entry.putString("key", cpu.key.toString());
            entry.putLong("bytes", cpu.bytes);
            cpu.writeToNBT(entry.child("cpu"));
        }
        out.child("config");
    }

    public void readFromNBT(ValueInput in) {
        for (ValueInput entry : in.childrenListOrEmpty("cpuList")) {
            AdvCraftingCPU cpu = new AdvCraftingCPU(this, UUID.fromString(entry.getStringOr("key", "")), entry.getLongOr("bytes", 0));
            entry.child("cpu").ifPresent(cpu::readFromNBT);
            activeCpus.put(cpu.key, cpu);
        }
        recalculateRemainingStorage();
    }

    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        for (AdvCraftingBlockEntity be : blockEntities) be.updateStatus(null);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Empty in this stub; the mod's cluster pushes its status to its block entities here.
     */
    @Override
    public void updateStatus(boolean updateGrid) {
    }

    @Override
    public Iterator<?> getBlockEntities() {
        return blockEntities.iterator();
    }
}
