// Stand-in for Minecraft's client: the one client, its player and level, the game mode that talks to the server, the open screen, options, window and particle engine.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI-scaled size of a 1280x720 window at GUI scale 3. */
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    public final Font font = new Font();
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine(null);
    private final Window window = new Window(GUI_WIDTH * 3, GUI_HEIGHT * 3, 3);
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;

    public Window getWindow() {
        return window;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Closes the open screen and initialises the next one (null for none) at the window's size. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
