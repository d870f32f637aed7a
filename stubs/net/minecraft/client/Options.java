// Stand-in for Minecraft's Options: the key bindings this mod reads, at their defaults.
package net.minecraft.client;

public class Options {
    /** GLFW key E. */
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69);
}
