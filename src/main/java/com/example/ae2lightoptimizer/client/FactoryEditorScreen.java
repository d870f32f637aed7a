/*
 * A minimal one-line code editor for a factory encoder stack on the client. The code text is never
 * cached: code() rereads it from the stack each time, and every change goes through setCode, which
 * writes the stack and sends the whole new text to the server. The cursor is the screen's only own
 * state, a character index from 0 to the code's length; typing, insertion and backspace shift it
 * to match the edit.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.factory.FactoryCodePacket;
import com.example.ae2lightoptimizer.factory.FactoryEncoderItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Edits the code held in a factory encoder: one code area with a cursor; the text is kept in the stack and each
 * edit is sent to the server's encoder in the same hand.
 */
public final class FactoryEditorScreen extends Screen {
    /**
     * Raw GLFW key codes, compared against KeyEvent.key().
     */
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_BACKSPACE = 259;
    private final InteractionHand hand;
    private final ItemStack encoder;
    private int cursor;

    public FactoryEditorScreen(InteractionHand hand, ItemStack encoder) {
        super(Component.translatable("gui.ae2lpt.factory_editor"));
        this.hand = hand;
        this.encoder = encoder;
        // Opens with the cursor after the last character.
        this.cursor = FactoryEncoderItem.code(encoder).length();
    }

    public static void open(InteractionHand hand, ItemStack encoder) {
        Minecraft.getInstance().setScreen(new FactoryEditorScreen(hand, encoder));
    }

    /**
     * Client and server both store the text; the packet carries the full code, not a diff, and the
     * server keeps it only while that hand still holds an encoder.
     */
    private void setCode(String code) {
        FactoryEncoderItem.setCode(encoder, code);
        ClientPacketDistributor.sendToServer(new FactoryCodePacket(hand, code));
    }

    public String code() {
        return FactoryEncoderItem.code(encoder);
    }

    public int cursor() {
        return cursor;
    }

    /** The code area fills the screen below the title line, with an 8 px margin. */
    public Rect2i getCodeDropArea() {
        return new Rect2i(8, 20, width - 16, height - 28);
    }

    /** An empty selector names nothing, so it is refused. */
    public boolean canInsertCode(String selector) {
        return !selector.isEmpty();
    }

    /**
     * E.g. code "ab", cursor 1, selector "X": the code becomes "aXb" and the cursor 2, just after
     * the insert.
     */
    public boolean insertCodeAtCursor(String selector) {
        if (!canInsertCode(selector)) return false;
        String code = code();
        setCode(code.substring(0, cursor) + selector + code.substring(cursor));
        cursor += selector.length();
        return true;
    }

    /** The title above the code area, the code in it, and the cursor as a bar at its place. */
    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        Rect2i area = getCodeDropArea();
        graphics.text(font, title, area.getX(), 6, 0xFFFFFFFF, false);
        graphics.fill(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight(), 0xFF1E1E24);
        String code = code();
        int x = area.getX() + 4;
        int y = area.getY() + 4;
        graphics.text(font, Component.literal(code), x, y, 0xFFE0E0E0, false);
        // The bar sits at the pixel width of the text before the cursor, so cursor must not exceed
        // the code's length or substring throws.
        int cursorX = x + font.width(code.substring(0, cursor));
        graphics.fill(cursorX, y - 1, cursorX + 1, y + font.lineHeight, 0xFFFFFFFF);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // A code point outside the BMP becomes two chars, and the cursor moves past both.
        return insertCodeAtCursor(Character.toString(event.codepoint()));
    }

    /** Left and right move the cursor, backspace deletes before it; Escape closes. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        String code = code();
        if (event.key() == KEY_LEFT) cursor = Math.max(0, cursor - 1);
        else if (event.key() == KEY_RIGHT) cursor = Math.min(code.length(), cursor + 1);
        else if (event.key() == KEY_BACKSPACE && cursor > 0) {
            setCode(code.substring(0, cursor - 1) + code.substring(cursor));
            cursor--;
        } else return super.keyPressed(event);
        return true;
    }
}
