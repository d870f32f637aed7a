// Stand-in for AE2's ScreenStyle: a screen's size, slot positions, texts and widget positions read from its style JSON; a missing widget id fails.
package appeng.client.gui.style;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

public final class ScreenStyle {
    private final int width;
    private final int height;
    private final Map<String, SlotPosition> slots = new LinkedHashMap<>();
    private final Map<String, Component> text = new LinkedHashMap<>();
    private final Map<String, WidgetStyle> widgets = new LinkedHashMap<>();
    private final Map<String, Blitter> images = new LinkedHashMap<>();

    /**
     * Only generatedBackground.dimensions gives the size here, so a style that has just a
     * background image fails with a NullPointerException, while AE2 accepts such a style; includes
     * are not read either, so slots, texts and widgets that AE2 would merge in from included style
     * files are missing.
     */
    ScreenStyle(JsonObject json) {
        JsonObject size = json.getAsJsonObject("generatedBackground").getAsJsonObject("dimensions");
        width = size.get("width").getAsInt();
        height = size.get("height").getAsInt();
        for (Map.Entry<String, JsonElement> e : entries(json, "slots")) {
            JsonObject s = e.getValue().getAsJsonObject();
            slots.put(e.getKey(), new SlotPosition(s.get("left").getAsInt(), s.get("top").getAsInt(),
                    s.has("grid") ? SlotGridLayout.valueOf(s.get("grid").getAsString()) : SlotGridLayout.HORIZONTAL));
        }
        for (Map.Entry<String, JsonElement> e : entries(json, "text")) {
            JsonObject t = e.getValue().getAsJsonObject().getAsJsonObject("text");
            text.put(e.getKey(), t.has("translate") ? Component.translatable(t.get("translate").getAsString())
                    : Component.literal(t.get("text").getAsString()));
        }
        for (Map.Entry<String, JsonElement> e : entries(json, "images")) {
            JsonObject i = e.getValue().getAsJsonObject();
            var src = i.getAsJsonArray("srcRect");
            images.put(e.getKey(), Blitter.texture(net.minecraft.resources.Identifier.parse(i.get("texture").getAsString()))
                    .src(src.get(0).getAsInt(), src.get(1).getAsInt(), src.get(2).getAsInt(), src.get(3).getAsInt()));
        }
        for (Map.Entry<String, JsonElement> e : entries(json, "widgets")) {
            JsonObject w = e.getValue().getAsJsonObject();
            widgets.put(e.getKey(), new WidgetStyle(w.get("left").getAsInt(), w.get("top").getAsInt(),
                    w.has("width") ? w.get("width").getAsInt() : 0, w.has("height") ? w.get("height").getAsInt() : 0));
        }
    }

    private static Iterable<Map.Entry<String, JsonElement>> entries(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonObject(name).entrySet() : java.util.Set.of();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Slot positions by slot semantic id. */
    public Map<String, SlotPosition> getSlots() {
        return slots;
    }

    public Map<String, Component> getText() {
        return text;
    }

    public WidgetStyle getWidget(String id) {
        WidgetStyle style = widgets.get(id);
        if (style == null) throw new IllegalStateException("Screen is missing a widget style for id " + id);
        return style;
    }

    public Blitter getImage(String id) {
        Blitter image = images.get(id);
        if (image == null) throw new IllegalStateException("Screen is missing an image for id " + id);
        return image;
    }

    /** Position relative to the GUI origin; a width or height of 0 leaves the widget's own. */
    public record WidgetStyle(int left, int top, int width, int height) {
    }

    public record SlotPosition(int left, int top, SlotGridLayout grid) {
    }

    /** How the slots of one semantic are laid out from the first slot's position, 18 pixels apart. */
    public enum SlotGridLayout {
        HORIZONTAL, VERTICAL, BREAK_AFTER_3COLS, BREAK_AFTER_9COLS;

        public int x(int left, int index) {
            return switch (this) {
                case HORIZONTAL -> left + 18 * index;
                case VERTICAL -> left;
                case BREAK_AFTER_3COLS -> left + 18 * (index % 3);
                case BREAK_AFTER_9COLS -> left + 18 * (index % 9);
            };
        }

        public int y(int top, int index) {
            return switch (this) {
                case HORIZONTAL -> top;
                case VERTICAL -> top + 18 * index;
                case BREAK_AFTER_3COLS -> top + 18 * (index / 3);
                case BREAK_AFTER_9COLS -> top + 18 * (index / 9);
            };
        }
    }
}
