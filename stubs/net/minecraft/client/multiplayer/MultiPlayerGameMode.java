// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests, handed without network to the joined server player and run on the server's next tick.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The server gives the id to its open menu if the container id matches, and syncs the menu when it accepts. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        // No packet is sent in this stub: the click is queued straight onto the server with this
        // player, while the game sends a button-click packet over the connection.
        serverPlayer.level().getServer().execute(() -> {
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)
                    && menu.clickMenuButton(serverPlayer, buttonId)) {
                menu.broadcastChanges();
            }
        });
    }

    /** A menu request of the client (a packet in the game): run on the server's open menu if its id matches. */
    public void handleMenuAction(int containerId, java.util.function.Consumer<AbstractContainerMenu> action) {
        serverPlayer.level().getServer().execute(() -> {
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu != null && menu.containerId == containerId) {
                action.accept(menu);
                menu.broadcastChanges();
            }
        });
    }

    /** A payload of the client's: read by the server's handler on its next tick, with this player as its sender. */
    public void sendToServer(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        serverPlayer.level().getServer().execute(
                () -> net.neoforged.neoforge.network.registration.PayloadRegistrar.deliverToServer(payload, serverPlayer));
    }
}
