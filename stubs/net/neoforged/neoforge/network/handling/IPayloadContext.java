// Stand-in for NeoForge's IPayloadContext: where a received payload is handled.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    /** The stand-in has one thread, so queued work runs at once. */
    default void enqueueWork(Runnable work) {
        work.run();
    }
}
