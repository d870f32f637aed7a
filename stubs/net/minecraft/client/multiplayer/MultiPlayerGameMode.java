// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests, handed without network to the joined server player and run on the server's next tick.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server gives the id to its open menu if the container id matches, and syncs the menu when it accepts. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        serverPlayer.level().getServer().execute(() -> {
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)
                    && menu.clickMenuButton(serverPlayer, buttonId)) {
                menu.broadcastChanges();
            }
        });
    }

    /** No network: what the server does with a packet the client sends, run as the joined server player on the server's next tick. */
    public void sendToServer(Consumer<ServerPlayer> handler) {
        serverPlayer.level().getServer().execute(() -> handler.accept(serverPlayer));
    }
}
