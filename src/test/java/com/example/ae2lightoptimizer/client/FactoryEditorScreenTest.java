/*
 * Opens the factory editor by using a factory encoder held in the client player's hand. It drives
 * the editor's code text with typed characters, a cursor key and EMI drag-and-drop, routed through
 * EmiDragDropHandlers built from FactoryEditorEmiPlugin. A dropped single item or fluid inserts
 * its id at the cursor. Drops outside the code area, ingredients with several stacks and the empty
 * fluid are refused. The client's encoder stack holds the text at once, while the server's encoder
 * receives it only after ticks, and only while that hand still holds it. A Recorder captures draw
 * calls so that text and cursor positions can be checked.
 */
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

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FactoryEditorScreenTest {
    private final ExampleHost host = ExampleHost.start();
    /**
     * A drag-drop handler set built from the editor's EMI plugin alone, so dropStack exercises
     * only that plugin's handling.
     */
    private final EmiDragDropHandlers emi = new EmiDragDropHandlers(new FactoryEditorEmiPlugin());

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Records the text and the bars a screen draws. */
    private static final class Recorder extends GuiGraphicsExtractor {
        /**
         * Each drawn text as "string@x,y"; the overrides never call super, so nothing else is
         * drawn.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Each fill as its corner coordinates in the order minX, minY, maxX, maxY; the colour is
         * dropped.
         */
        final List<List<Integer>> fills = new ArrayList<>();

        @Override
        public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
            texts.add(text.getString() + "@" + x + "," + y);
        }

        @Override
        public void fill(int minX, int minY, int maxX, int maxY, int color) {
            fills.add(List.of(minX, minY, maxX, maxY));
        }
    }

    @Test
    void itemsAndFluidsDraggedFromEmiOntoTheCodeAreaGoInAtTheCursor() {
        ServerPlayer server = host.joinClient();
        Minecraft client = Minecraft.getInstance();
        ItemStack encoder = new ItemStack(ModItems.FACTORY_ENCODER.get());
        // A separate stack for the server player, so the client's copy and the server's copy can
        // be checked apart.
        ItemStack held = new ItemStack(ModItems.FACTORY_ENCODER.get());
        server.setItemInHand(InteractionHand.MAIN_HAND, held);
        client.player.setItemInHand(InteractionHand.MAIN_HAND, encoder);
        // The client-side use opens the screen directly; the assertion that follows needs no tick.
        ModItems.FACTORY_ENCODER.get().use(client.level, client.player, InteractionHand.MAIN_HAND);
        FactoryEditorScreen screen = assertInstanceOf(FactoryEditorScreen.class, client.screen);

        screen.charTyped(new CharacterEvent('(', 0));
        screen.charTyped(new CharacterEvent(')', 0));
        // Key 263 is the GLFW left arrow: after typing "()", it moves the cursor back to between
        // the two brackets.
        screen.keyPressed(new KeyEvent(263, 0, 0));
        var area = screen.getCodeDropArea();
        // A point 5 pixels inside the code area's top-left corner.
        int x = area.getX() + 5;
        int y = area.getY() + 5;
        assertTrue(emi.dropStack(screen, EmiStack.of(new ItemStack(ModItems.FACTORY_CABLE.get())), x, y));
        // Each drop inserts at the cursor and moves it past the inserted id, so the water id lands
        // right after the cable id.
        assertTrue(emi.dropStack(screen, EmiStack.of(Fluids.WATER), x, y));
        assertEquals("(ae2lpt:factory_cableminecraft:water)", FactoryEncoderItem.code(encoder), "the text is kept in the encoder");

        // One pixel left of the code area.
        assertFalse(emi.dropStack(screen, EmiStack.of(Fluids.WATER), area.getX() - 1, y), "outside the code area");
        assertFalse(emi.dropStack(screen, EmiIngredient.of(List.of(EmiStack.of(Fluids.WATER), EmiStack.of(Fluids.LAVA))), x, y),
                "several choices name no one id");
        assertFalse(emi.dropStack(screen, EmiStack.of(Fluids.EMPTY), x, y), "an empty selector is refused");
        assertEquals("(ae2lpt:factory_cableminecraft:water)", screen.code());

        // The server's encoder gets the code on its next tick and keeps it when its factory record is refreshed.
        assertEquals("", FactoryEncoderItem.code(held));
        // The server copy is still empty until these ticks pass.
        host.tick(20);
        assertEquals("(ae2lpt:factory_cableminecraft:water)", FactoryEncoderItem.code(held));

        // The screen draws its title, the code in the code area and the cursor before the last ")".
        Recorder graphics = new Recorder();
        screen.render(graphics, 0, 0, 0);
        // Code text is drawn 4 pixels inside the area.
        int textX = area.getX() + 4;
        int textY = area.getY() + 4;
        assertEquals(List.of("Factory Editor@8,6", "(ae2lpt:factory_cableminecraft:water)@" + textX + "," + textY), graphics.texts);
        // The cursor sits before the final ")". The code is 37 characters long, so the cursor
        // index is 36, and at 6 pixels per character that gives cursorX = textX + 216. The cursor
        // is a 1-pixel-wide bar from textY - 1 to textY + 9.
        int cursorX = textX + 6 * (screen.code().length() - 1);
        assertEquals(List.of(cursorX, textY - 1, cursorX + 1, textY + 9), graphics.fills.getLast());

        // Once that hand holds something else, the server sets no code.
        ItemStack other = new ItemStack(ModItems.FACTORY_CABLE.get());
        server.setItemInHand(InteractionHand.MAIN_HAND, other);
        // Typing a character changes the code so that a new update goes out, this time while the
        // server's hand holds a cable.
        screen.charTyped(new CharacterEvent('x', 0));
        host.tick(1);
        assertEquals("", FactoryEncoderItem.code(other));
        // The earlier encoder keeps its old code untouched.
        assertEquals("(ae2lpt:factory_cableminecraft:water)", FactoryEncoderItem.code(held));
    }
}
