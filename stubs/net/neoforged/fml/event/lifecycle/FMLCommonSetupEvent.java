// Stand-in for FML's FMLCommonSetupEvent: work queued here runs after the event, on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        queued.add(work);
        // The future is already complete before the work runs, unlike FML, whose future completes
        // after the work is done.
        return CompletableFuture.completedFuture(null);
    }

    /** Called by the host once every listener has run. */
    public void runQueuedWork() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
