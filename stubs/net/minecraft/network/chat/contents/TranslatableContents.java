// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, rendered through the en_us lang files on the classpath.
package net.minecraft.network.chat.contents;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    /** The namespaces whose assets/<namespace>/lang/en_us.json is read. */
    private static final List<String> NAMESPACES = List.of("minecraft", "ae2", "ae2lpt");
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;

    private final String fallback;

    public TranslatableContents(String key, Object[] args) {
        this(key, null, args);
    }

    /** With a fallback shown when no lang file names the key. */
    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    /** The lang file's pattern with %s / %1$s filled; the key itself when no lang file names it. */
    @Override
    public String render() {
        String pattern = language().get(key);
        if (pattern == null) return fallback != null ? fallback : key;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        try {
            return String.format(Locale.ROOT, pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String namespace : NAMESPACES) {
                try (InputStream in = TranslatableContents.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                    if (in == null) continue;
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }

    @Override
    public boolean equals(Object o) {
        // Ignores fallback, so equal keys and arguments make two contents equal whatever their
        // fallbacks; the game's equals compares fallbacks too.
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }
}
