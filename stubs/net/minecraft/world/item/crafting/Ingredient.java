// Stand-in for Minecraft's Ingredient: a set of items, or an item tag, that a stack is tested against.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /** A string item id, "#" and a tag id, or a list of item ids. */
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::toJson, Ingredient::fromJson);
    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) list.add(item.asItem());
        return new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && (tag != null ? stack.is(tag) : items.contains(stack.getItem()));
    }

    private JsonElement toJson() {
        if (tag != null) return new JsonPrimitive("#" + tag.location());
        if (items.size() == 1) return new JsonPrimitive(BuiltInRegistries.ITEM.getKey(items.get(0)).toString());
        JsonArray array = new JsonArray();
        for (Item item : items) array.add(BuiltInRegistries.ITEM.getKey(item).toString());
        return array;
    }

    private static Ingredient fromJson(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
            return of(TagKey.create(Registries.ITEM, Identifier.parse(json.getAsString().substring(1))));
        }
        List<Item> items = new ArrayList<>();
        for (JsonElement id : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            items.add(BuiltInRegistries.ITEM.getOptional(Identifier.parse(id.getAsString())).orElseThrow());
        }
        return new Ingredient(List.copyOf(items), null);
    }
}
