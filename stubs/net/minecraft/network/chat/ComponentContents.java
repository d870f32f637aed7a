// Stand-in for Minecraft's ComponentContents: what a component holds, rendered to plain text.
package net.minecraft.network.chat;

public interface ComponentContents {
    String render();
}
