// Stand-in for Minecraft's Screen: the base of every client screen (nothing is drawn).
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
