// Stand-in for Minecraft's ServerPlayer: a player in a server level.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The host's network part: the client player joined as this player, to whom what is sent to it is handed; null when none. */
    public Player client;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** The server closes the menu; the joined client closes its menu and screen too (a close packet in the game). */
    @Override
    public void closeContainer() {
        super.closeContainer();
        if (client != null) {
            client.closeContainer();
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
        }
    }

    /** A player's tick sends its open menu's changes. */
    public void tick() {
        if (containerMenu != null) containerMenu.broadcastChanges();
        // The server closes a menu that is no longer valid for the player.
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }
}
