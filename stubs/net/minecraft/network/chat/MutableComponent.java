// Stand-in for Minecraft's MutableComponent: a component with its contents.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final ComponentContents contents;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public String getString() {
        return contents.render();
    }

    @Override
    public String toString() {
        return getString();
    }
}
