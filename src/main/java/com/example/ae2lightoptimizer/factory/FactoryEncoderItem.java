/*
 * An unstackable item whose two strings, the factory id and the code, live in its custom data
 * component. read and write copy the compound, change one key and store a new component, and a
 * missing key reads as ""; refresh keeps the factory id in step with the player's position, and
 * use opens the client editor.
 */
package com.example.ae2lightoptimizer.factory;

import com.example.ae2lightoptimizer.client.FactoryEditorScreen;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** Holds a factory's code; it records the factory its holder is in, and using it opens the editor. */
public final class FactoryEncoderItem extends Item {
    public static final String FACTORY = "Factory";
    public static final String CODE = "Code";

    public FactoryEncoderItem(Item.Properties properties) {
        // Forces a stack size of one, whatever the given properties say.
        super(properties.stacksTo(1));
    }

    /** Keeps the held encoder's record of the factory the player is in; "" when in none. */
    public static void refresh(ServerPlayer player, ItemStack stack) {
        var factory = FactoryServer.at(player.level(), player.blockPosition());
        String id = factory == null ? "" : factory.factoryId();
        // Writes only when the id changed, so an unchanged position does not replace the
        // component.
        if (!id.equals(factoryId(stack))) write(stack, FACTORY, id);
    }

    public static String factoryId(ItemStack stack) {
        return read(stack, FACTORY);
    }

    public static String code(ItemStack stack) {
        return read(stack, CODE);
    }

    public static void setCode(ItemStack stack, String code) {
        write(stack, CODE, code);
    }

    private static String read(ItemStack stack, String key) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(key).orElse("");
    }

    private static void write(ItemStack stack, String key, String value) {
        // copyTag hands back a copy, so the change takes effect only through the set below.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(key, value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the editor; both sides report success.
        if (level.isClientSide()) FactoryEditorScreen.open(hand, player.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }
}
