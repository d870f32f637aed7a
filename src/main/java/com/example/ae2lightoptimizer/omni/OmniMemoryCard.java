/*
 * Stores a link id string on an item stack under TAG in its custom data component, and reads it
 * back.
 */
package com.example.ae2lightoptimizer.omni;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class OmniMemoryCard {
    public static final String TAG = "ae2lfOmniLink";

    private OmniMemoryCard() {}

    public static void write(ItemStack card, String link) {
        // The tag is copied and a new component is set, which keeps any other custom-data keys on
        // the card.
        CompoundTag tag = card.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(TAG, link);
        card.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static String read(ItemStack card) {
        // Gives an empty string when the card has no custom data or no such string.
        return card.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(TAG).orElse("");
    }
}
