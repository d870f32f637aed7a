// Stand-in for Minecraft's Pack: a found resource or data pack with its title and place in the list.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public final class Pack {
    private final String id;
    private final Component title;
    private final PackSource source;
    private final boolean required;
    private final Position defaultPosition;

    public Pack(String id, Component title, PackSource source, boolean required, Position defaultPosition) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.required = required;
        this.defaultPosition = defaultPosition;
    }

    public String getId() {
        return id;
    }

    public Component getTitle() {
        return title;
    }

    public PackSource getPackSource() {
        return source;
    }

    public boolean isRequired() {
        return required;
    }

    public Position getDefaultPosition() {
        return defaultPosition;
    }

    public enum Position {
        TOP, BOTTOM
    }
}
