// Stand-in for Minecraft's MutableComponent: a component with its contents and the components appended to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private net.minecraft.ChatFormatting color;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(contents.render());
        for (Component sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && other.contents.equals(contents) && other.siblings.equals(siblings)
                && other.color == color;
    }

    @Override
    public int hashCode() {
        return contents.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // The game's toString shows the contents and siblings as structure, not the rendered text.
        return getString();
    }

    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents);
        copy.siblings.addAll(siblings);
        copy.color = color;
        return copy;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Any format replaces the one kept colour, so BOLD after RED drops RED; the game keeps both in
     * the style.
     */
    public MutableComponent withStyle(net.minecraft.ChatFormatting format) {
        color = format;
        return this;
    }

    /** The colour set by withStyle, or null. */
    public net.minecraft.ChatFormatting getColor() {
        return color;
    }
}
