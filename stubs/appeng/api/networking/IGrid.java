// Stand-in for AE2's IGrid: the nodes joined by connections and the grid's services.
package appeng.api.networking;

import java.util.Set;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;
import appeng.api.networking.storage.IStorageService;

public interface IGrid {
    Iterable<IGridNode> getNodes();

    <T> Set<T> getMachines(Class<T> machineClass);

    Set<Class<?>> getMachineClasses();

    /** The nodes whose owner is of exactly this class. */
    default Iterable<IGridNode> getMachineNodes(Class<?> machineClass) {
        java.util.List<IGridNode> result = new java.util.ArrayList<>();
        for (IGridNode n : getNodes()) if (n.getOwner().getClass() == machineClass) result.add(n);
        return result;
    }

    IEnergyService getEnergyService();

    IPathingService getPathingService();
    IStorageService getStorageService();

    int size();

    /** Hands the event to the grid's services; the stand-in's services read the grid live, so nothing listens. */
    default <T extends appeng.api.networking.events.GridEvent> T postEvent(T event) {
        return event;
    }

    /** The grid's tick manager; the stand-in ticks no grid machines, so nothing sleeps. */
    default appeng.api.networking.ticking.ITickManager getTickManager() {
        return node -> false;
    }
}
