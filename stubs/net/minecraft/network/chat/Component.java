// Stand-in for Minecraft's Component: chat text kept as a lang key with arguments, or literal text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, null);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, new Object[0], text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The text as shown, rendered through the lang files on the classpath. */
    String getString();
}
