// Stand-in for Minecraft's ItemStackTemplate: an item and a count from which stacks are made.
package net.minecraft.world.item;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public record ItemStackTemplate(Item item, int count) {
    public static final Codec<ItemStackTemplate> CODEC = Codec.of(template -> {
        JsonObject json = new JsonObject();
        json.addProperty("id", BuiltInRegistries.ITEM.getKey(template.item).toString());
        if (template.count != 1) json.addProperty("count", template.count);
        return json;
    }, json -> new ItemStackTemplate(BuiltInRegistries.ITEM.getOptional(Identifier.parse(json.getAsJsonObject().get("id").getAsString()))
            .orElseThrow(), json.getAsJsonObject().has("count") ? json.getAsJsonObject().get("count").getAsInt() : 1));

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
