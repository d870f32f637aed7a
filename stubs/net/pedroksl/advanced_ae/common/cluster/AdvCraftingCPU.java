// Stand-in for AdvancedAE's AdvCraftingCPU: one job slot of a quantum computer, with the bytes it holds and its inventory.
package net.pedroksl.advanced_ae.common.cluster;

import appeng.crafting.inv.ListCraftingInventory;

import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AdvCraftingCPU {
    public final AdvCraftingCPUCluster cluster;
    public final UUID key;
    public final long bytes;
    public final ListCraftingInventory inventory = new ListCraftingInventory();
    /** What the job crafts; empty when idle. */
    public String job = "";

    public AdvCraftingCPU(AdvCraftingCPUCluster cluster, UUID key, long bytes) {
        this.cluster = cluster;
        this.key = key;
        this.bytes = bytes;
    }

    public void writeToNBT(ValueOutput out) {
        out.putString("job", job);
    }

    public void readFromNBT(ValueInput in) {
        job = in.getStringOr("job", "");
    }
}
