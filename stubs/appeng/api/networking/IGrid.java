// Stand-in for AE2's IGrid: the nodes joined by connections and the grid's services.
package appeng.api.networking;

import java.util.Set;

import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;

public interface IGrid {
    Iterable<IGridNode> getNodes();

    <T> Set<T> getMachines(Class<T> machineClass);

    Set<Class<?>> getMachineClasses();

    IEnergyService getEnergyService();

    IPathingService getPathingService();

    int size();
}
