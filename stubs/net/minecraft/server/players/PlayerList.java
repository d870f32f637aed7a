// Stand-in for Minecraft's PlayerList: the players of a server.
package net.minecraft.server.players;

import net.minecraft.server.MinecraftServer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** The players in the server's level. */
    public java.util.List<net.minecraft.server.level.ServerPlayer> getPlayers() {
        return server.overworld().getEntitiesOfClass(net.minecraft.server.level.ServerPlayer.class);
    }

    public MinecraftServer getServer() {
        return server;
    }
}
