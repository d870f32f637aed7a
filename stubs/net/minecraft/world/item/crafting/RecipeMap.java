// Stand-in for Minecraft's RecipeMap: recipes grouped by their type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecipeMap {
    public static final RecipeMap EMPTY = create(List.of());
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType;

    private RecipeMap(Map<RecipeType<?>, List<RecipeHolder<?>>> byType) {
        this.byType = byType;
    }

    /**
     * This stub keeps every recipe with a repeated id, and byKey returns the first. Minecraft's
     * map builder throws on a repeated id.
     */
    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            byType.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
        }
        return new RecipeMap(byType);
    }

    /** Every recipe, by type in the order the types first came. */
    public Collection<RecipeHolder<?>> values() {
        return byType.values().stream().flatMap(List::stream).toList();
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.getOrDefault(type, List.of());
    }

    public RecipeHolder<?> byKey(net.minecraft.resources.ResourceKey<Recipe<?>> id) {
        for (List<RecipeHolder<?>> holders : byType.values()) {
            for (RecipeHolder<?> holder : holders) {
                if (holder.id().equals(id)) return holder;
            }
        }
        return null;
    }
}
