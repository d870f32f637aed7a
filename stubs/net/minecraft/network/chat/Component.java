// Stand-in for Minecraft's Component: a translation key with arguments, or literal text, rendered through the lang file.
package net.minecraft.network.chat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

public final class Component {
    private static Map<String, String> lang;
    private final String key;
    private final String text;
    private final List<Object> args;

    private Component(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = Arrays.asList(args);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, null, args);
    }

    public static Component literal(String text) {
        return new Component(null, text, new Object[0]);
    }

    public String getKey() {
        return key;
    }

    public List<Object> getArgs() {
        return args;
    }

    /** A key missing from the lang file renders as itself, as the game does. */
    public String getString() {
        if (key == null) return text;
        String format = lang().getOrDefault(key, key);
        Object[] shown = args.stream().map(a -> a instanceof Component c ? c.getString() : a).toArray();
        return String.format(format, shown);
    }

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            try (InputStream in = Component.class.getResourceAsStream("/assets/ae2lpt/lang/en_us.json")) {
                if (in != null) {
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return lang;
    }

    @Override
    public String toString() {
        return getString();
    }
}
