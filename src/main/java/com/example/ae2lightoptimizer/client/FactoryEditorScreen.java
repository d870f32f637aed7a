package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.factory.FactoryEncoderItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Edits the code held in a factory encoder: one code area with a cursor; the text is kept in the stack. */
public final class FactoryEditorScreen extends Screen {
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_BACKSPACE = 259;
    private final ItemStack encoder;
    private int cursor;

    public FactoryEditorScreen(ItemStack encoder) {
        super(Component.translatable("gui.ae2lpt.factory_editor"));
        this.encoder = encoder;
        this.cursor = FactoryEncoderItem.code(encoder).length();
    }

    public static void open(ItemStack encoder) {
        Minecraft.getInstance().setScreen(new FactoryEditorScreen(encoder));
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

    public boolean insertCodeAtCursor(String selector) {
        if (!canInsertCode(selector)) return false;
        String code = code();
        FactoryEncoderItem.setCode(encoder, code.substring(0, cursor) + selector + code.substring(cursor));
        cursor += selector.length();
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return insertCodeAtCursor(Character.toString(event.codepoint()));
    }

    /** Left and right move the cursor, backspace deletes before it; Escape closes. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        String code = code();
        if (event.key() == KEY_LEFT) cursor = Math.max(0, cursor - 1);
        else if (event.key() == KEY_RIGHT) cursor = Math.min(code.length(), cursor + 1);
        else if (event.key() == KEY_BACKSPACE && cursor > 0) {
            FactoryEncoderItem.setCode(encoder, code.substring(0, cursor - 1) + code.substring(cursor));
            cursor--;
        } else return super.keyPressed(event);
        return true;
    }
}
