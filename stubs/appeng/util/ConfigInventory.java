// Stand-in for AE2's ConfigInventory: filter slots holding keys, reporting each change.
package appeng.util;

import java.util.LinkedHashSet;
import java.util.Set;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

public class ConfigInventory {
    private final GenericStack[] stacks;
    private final Runnable listener;

    public ConfigInventory(int size, Runnable listener) {
        this.stacks = new GenericStack[size];
        this.listener = listener;
    }

    public int size() {
        return stacks.length;
    }

    public GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public AEKey getKey(int slot) {
        return stacks[slot] == null ? null : stacks[slot].what();
    }

    public void setStack(int slot, GenericStack stack) {
        stacks[slot] = stack;
        listener.run();
    }

    /** The distinct keys in the slots. */
    public Set<AEKey> keySet() {
        Set<AEKey> keys = new LinkedHashSet<>();
        for (GenericStack stack : stacks) {
            if (stack != null) keys.add(stack.what());
        }
        return keys;
    }
}
