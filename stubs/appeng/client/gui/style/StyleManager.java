// Stand-in for AE2's StyleManager: loads a screen style JSON from the classpath under assets/ae2.
package appeng.client.gui.style;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonParser;

public final class StyleManager {
    private StyleManager() {
    }

    /** path as "/screens/<name>.json". */
    public static ScreenStyle loadStyleDoc(String path) {
        try (InputStream in = StyleManager.class.getResourceAsStream("/assets/ae2" + path)) {
            if (in == null) throw new IllegalStateException("Missing screen style " + path);
            return new ScreenStyle(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
