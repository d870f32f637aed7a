// Stand-in for AE2's GridConnection: joining two nodes merges their grids, removing it splits them again.
package appeng.me;

import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;

public final class GridConnection implements IGridConnection, appeng.me.pathfinding.IPathItem {
    private final GridNode a;
    private final GridNode b;
    private GridNode route;
    /** Made by two in-world nodes meeting at a face, not through GridHelper. */
    boolean inWorld;

    private GridConnection(GridNode a, GridNode b) {
        this.a = a;
        this.b = b;
    }

    public static GridConnection create(GridNode a, GridNode b) {
        for (var existing : a.connections) {
            if (existing.getOtherSide(a) == b) {
                throw new IllegalStateException("Connection already exists");
            }
        }
        GridConnection c = new GridConnection(a, b);
        a.connections.add(c);
        b.connections.add(c);
        Grid.merge(a.grid, b.grid);
        return c;
    }

    @Override
    public IGridNode a() {
        return a;
    }

    @Override
    public IGridNode b() {
        return b;
    }

    /** The side toward the controller; without controllers, side a. */
    @Override
    public GridNode getControllerRoute() {
        return route != null ? route : a;
    }

    public void setControllerRoute(GridNode fromNode) {
        this.route = fromNode;
    }

    @Override
    public boolean isInWorld() {
        return inWorld;
    }

    public int getUsedChannels() {
        return a.grid.usedChannels(this);
    }

    public void destroy() {
        a.connections.remove(this);
        b.connections.remove(this);
        a.grid.split();
    }
}
