// Stand-in for AE2's GridNode: a node in one grid, active when the grid is powered and it holds the channel it needs.
package appeng.me;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;

public class GridNode implements IGridNode, appeng.me.pathfinding.IPathItem {
    private final Object owner;
    private final Set<GridFlags> flags;
    final List<IGridConnection> connections = new ArrayList<>();
    Grid grid;
    private appeng.me.pathfinding.IPathItem controllerRoute;
    appeng.api.stacks.AEItemKey visual;

    public GridNode(Object owner, Set<GridFlags> flags) {
        this.owner = owner;
        this.flags = flags.isEmpty() ? EnumSet.noneOf(GridFlags.class) : EnumSet.copyOf(flags);
        this.grid = new Grid(this);
    }

    @Override
    public Grid getGrid() {
        return grid;
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public boolean isActive() {
        return isPowered() && meetsChannelRequirements();
    }

    @Override
    public boolean isPowered() {
        return grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public boolean meetsChannelRequirements() {
        return !hasFlag(GridFlags.REQUIRE_CHANNEL) || grid.hasChannel(this);
    }

    /** The item the node shows as in AE2's network views; null when none was set. */
    @Override
    public appeng.api.stacks.AEItemKey getVisualRepresentation() {
        return visual;
    }

    @Override
    public boolean hasFlag(GridFlags flag) {
        return flags.contains(flag);
    }

    @Override
    public List<IGridConnection> getConnections() {
        return List.copyOf(connections);
    }

    /** Dense nodes carry 32 channels, others 8. */
    public int getMaxChannels() {
        // The capacity here is fixed at 8 or 32 whatever the grid's channel mode, while in AE2 the
        // channel mode scales cable capacity.
        return hasFlag(GridFlags.DENSE_CAPACITY) ? 32 : 8;
    }

    /** The connection toward the controller, set by the pathing calculation; null at a root. */
    @Override
    public appeng.me.pathfinding.IPathItem getControllerRoute() {
        return controllerRoute;
    }

    public void setControllerRoute(appeng.me.pathfinding.IPathItem via) {
        this.controllerRoute = via;
    }

    /** Drops every connection; the grid splits where it must. */
    public void destroy() {
        for (IGridConnection c : getConnections()) {
            ((GridConnection) c).destroy();
        }
        grid.remove(this);
    }
}
