// Stand-in for Minecraft's TagValueInput: reads a CompoundTag as a value input.
package net.minecraft.world.level.storage;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput {
    private TagValueInput() {
    }

    public static ValueInput create(ProblemReporter reporter, RegistryAccess registries, CompoundTag tag) {
        return new ValueInput(toOutput(tag));
    }

    private static ValueOutput toOutput(CompoundTag tag) {
        ValueOutput output = new ValueOutput();
        for (Map.Entry<String, Object> e : tag.entries().entrySet()) {
            Object value = e.getValue();
            if (value instanceof CompoundTag child) value = toOutput(child);
            else if (value instanceof ListTag list) {
                ValueOutput.ValueOutputList children = new ValueOutput.ValueOutputList();
                // Entries of a list that are not compound tags are dropped here, so only lists of
                // compounds can be read back.
                for (Tag t : list) if (t instanceof CompoundTag c) children.children.add(toOutput(c));
                value = children;
            }
            output.values.put(e.getKey(), value);
        }
        return output;
    }
}
