// Stand-in for Minecraft's TagValueOutput: a value output whose result is a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput extends ValueOutput {
    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        // The reporter and registries are ignored in this stub.
        return new TagValueOutput();
    }

    public CompoundTag buildResult() {
        return toTag(this);
    }

    /** Children become compound tags and child lists list tags; the rest is kept as written. */
    static CompoundTag toTag(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, Object> e : output.values.entrySet()) {
            Object value = e.getValue();
            if (value instanceof ValueOutput child) value = toTag(child);
            else if (value instanceof ValueOutputList list) {
                ListTag tags = new ListTag();
                for (ValueOutput child : list.children) tags.add(toTag(child));
                value = tags;
            }
            tag.entries().put(e.getKey(), value);
        }
        return tag;
    }
}
