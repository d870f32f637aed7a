package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.factory.FactoryEncoderItem;
import com.example.ae2lightoptimizer.item.ModItems;
import com.example.host.ExampleHost;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiDragDropHandlers;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FactoryEditorScreenTest {
    private final ExampleHost host = ExampleHost.start();
    private final EmiDragDropHandlers emi = new EmiDragDropHandlers(new FactoryEditorEmiPlugin());

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void itemsAndFluidsDraggedFromEmiOntoTheCodeAreaGoInAtTheCursor() {
        host.joinClient();
        Minecraft client = Minecraft.getInstance();
        ItemStack encoder = new ItemStack(ModItems.FACTORY_ENCODER.get());
        client.player.setItemInHand(InteractionHand.MAIN_HAND, encoder);
        ModItems.FACTORY_ENCODER.get().use(client.level, client.player, InteractionHand.MAIN_HAND);
        FactoryEditorScreen screen = assertInstanceOf(FactoryEditorScreen.class, client.screen);

        screen.charTyped(new CharacterEvent('(', 0));
        screen.charTyped(new CharacterEvent(')', 0));
        screen.keyPressed(new KeyEvent(263, 0, 0));
        var area = screen.getCodeDropArea();
        int x = area.getX() + 5;
        int y = area.getY() + 5;
        assertTrue(emi.dropStack(screen, EmiStack.of(new ItemStack(ModItems.FACTORY_CABLE.get())), x, y));
        assertTrue(emi.dropStack(screen, EmiStack.of(Fluids.WATER), x, y));
        assertEquals("(ae2lpt:factory_cableminecraft:water)", FactoryEncoderItem.code(encoder), "the text is kept in the encoder");

        assertFalse(emi.dropStack(screen, EmiStack.of(Fluids.WATER), area.getX() - 1, y), "outside the code area");
        assertFalse(emi.dropStack(screen, EmiIngredient.of(List.of(EmiStack.of(Fluids.WATER), EmiStack.of(Fluids.LAVA))), x, y),
                "several choices name no one id");
        assertFalse(emi.dropStack(screen, EmiStack.of(Fluids.EMPTY), x, y), "an empty selector is refused");
        assertEquals("(ae2lpt:factory_cableminecraft:water)", screen.code());
    }
}
