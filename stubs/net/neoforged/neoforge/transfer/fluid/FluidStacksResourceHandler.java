// Stand-in for NeoForge's FluidStacksResourceHandler: tanks of one capacity each, rolled back with their transaction.
package net.neoforged.neoforge.transfer.fluid;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class FluidStacksResourceHandler extends SnapshotJournal<FluidStack[]> implements ResourceHandler<FluidResource>, ValueIOSerializable {
    private FluidStack[] stacks;
    private final int capacity;

    public FluidStacksResourceHandler(int size, int capacity) {
        this.stacks = new FluidStack[size];
        this.capacity = capacity;
        Arrays.fill(stacks, FluidStack.EMPTY);
    }

    protected int getCapacity(int index, FluidResource resource) {
        return capacity;
    }

    protected void onContentsChanged(int index, FluidStack previousContents) {
    }

    public boolean isValid(int index, FluidResource resource) {
        return true;
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public FluidResource getResource(int index) {
        return FluidResource.of(stacks[index]);
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks[index].getAmount();
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        FluidStack present = stacks[index];
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        // Only the fluid is compared, not data components, so differing stacks of one fluid merge
        // here; NeoForge's handler takes only a matching resource.
        if (!present.isEmpty() && present.getFluid() != resource.getFluid()) return 0;
        int inserted = Math.min(amount, getCapacity(index, resource) - present.getAmount());
        if (inserted <= 0) return 0;
        updateSnapshots(transaction);
        change(index, resource.toStack(present.getAmount() + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        FluidStack present = stacks[index];
        // Same fluid-only match as in insert, unlike NeoForge's resource match.
        if (resource.isEmpty() || amount <= 0 || present.isEmpty() || present.getFluid() != resource.getFluid()) return 0;
        int extracted = Math.min(amount, present.getAmount());
        updateSnapshots(transaction);
        change(index, present.copyWithAmount(present.getAmount() - extracted));
        return extracted;
    }

    /** Sets an index directly, without the isValid check. */
    public void set(int index, FluidResource resource, int amount) {
        change(index, resource.toStack(amount));
    }

    private void change(int index, FluidStack stack) {
        FluidStack previous = stacks[index];
        stacks[index] = stack.isEmpty() ? FluidStack.EMPTY : stack;
        onContentsChanged(index, previous);
    }

    @Override
    protected FluidStack[] createSnapshot() {
        return stacks.clone();
    }

    @Override
    protected void revertToSnapshot(FluidStack[] snapshot) {
        stacks = snapshot;
    }

    @Override
    public void serialize(ValueOutput output) {
        output.store("fluids", null, List.of(stacks.clone()));
    }

    @Override
    public void deserialize(ValueInput input) {
        Arrays.fill(stacks, FluidStack.EMPTY);
        List<?> saved = input.read("fluids", null).map(list -> (List<?>) list).orElse(List.of());
        for (int i = 0; i < Math.min(saved.size(), stacks.length); i++) stacks[i] = (FluidStack) saved.get(i);
    }
}
