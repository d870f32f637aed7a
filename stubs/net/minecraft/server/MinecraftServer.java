// Stand-in for Minecraft's MinecraftServer: one level and queued tasks, ticked with NeoForge's server tick events.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final net.minecraft.core.RegistryAccess registryAccess = new net.minecraft.core.RegistryAccess();
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);
    private int tickCount;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Path worldFolder;

    /** A new world in a folder of its own, made when first needed. */
    public MinecraftServer() {
    }

    /** The world saved in this folder. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public Path getWorldPath() {
        if (worldFolder == null) {
            try {
                worldFolder = Files.createTempDirectory("world");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return worldFolder;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld; the game also lists the Nether, the End and any other loaded
        // dimension.
        return List.of(overworld);
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return registryAccess;
    }

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task on the server thread, before the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        while (!tasks.isEmpty()) tasks.poll().run();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Unloads the level, saves the world data and tells the game bus that the server stopped. */
    public void stopServer() {
        // No ServerStoppingEvent is posted first, unlike NeoForge on a running server.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(overworld));
        overworld.unload();
        overworld.saveData();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
