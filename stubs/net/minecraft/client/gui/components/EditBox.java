// Stand-in for Minecraft's EditBox: a one-line text field; typed text is appended (the cursor stays at the end), filtered and reported to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Predicate<String> filter = value -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Grey text shown while the box is empty. */
    public void setHint(Component hint) {
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) change(value.substring(0, maxLength));
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text if the filter admits it, cut to the maximum length. */
    public void setValue(String text) {
        if (filter.test(text)) change(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** Appends what fits in the maximum length, if the filter admits the result. */
    public void insertText(String text) {
        String next = value + text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (filter.test(next)) change(next);
    }

    private void change(String next) {
        value = next;
        if (responder != null) responder.accept(next);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled here; the game's box also moves the cursor, deletes forward,
        // selects text and uses the clipboard.
        if (!isFocused() || event.key() != KEY_BACKSPACE) return false;
        if (!value.isEmpty() && filter.test(value.substring(0, value.length() - 1))) change(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused()) return false;
        // Inserts any codepoint here; the game's box skips characters not allowed in chat, such as
        // control characters, and returns false for them.
        insertText(Character.toString(event.codepoint()));
        return true;
    }
}
