// Stand-in for NeoForge's IPayloadContext: where a received payload is handled, and the player it concerns.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** On the server the player who sent the payload; on the client the client's player. */
    Player player();

    /** The stand-in has one thread, so queued work runs at once. */
    default void enqueueWork(Runnable work) {
        work.run();
    }
}
