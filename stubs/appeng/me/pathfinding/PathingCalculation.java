// Stand-in for AE2's PathingCalculation: routes nodes breadth first from the controllers and hands out channels along each route.
package appeng.me.pathfinding;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.GridConnection;
import appeng.me.GridNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathingCalculation {
    private final IGrid grid;
    private final List<GridNode> roots = new ArrayList<>();
    private final Deque<GridNode> queue = new ArrayDeque<>();
    private final Set<GridNode> visited = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<GridNode, Integer> used = new IdentityHashMap<>();
    private int channelsInUse;

    public PathingCalculation(IGrid grid) {
        this.grid = grid;
        for (IGridNode root : grid.getMachineNodes(ControllerBlockEntity.class)) {
            if (visited.add((GridNode) root)) {
                roots.add((GridNode) root);
                queue.add((GridNode) root);
            }
        }
    }

    public void compute() {
        while (!queue.isEmpty()) {
            GridNode node = queue.poll();
            if (node.hasFlag(GridFlags.REQUIRE_CHANNEL)) tryUseChannel(node);
            for (IGridConnection c : node.getConnections()) {
                GridNode next = (GridNode) c.getOtherSide(node);
                if (visited.add(next)) {
                    ((GridConnection) c).setControllerRoute(node);
                    next.setControllerRoute((GridConnection) c);
                    queue.add(next);
                }
            }
        }
        propagateAssignments();
    }

    /** Takes a channel on every node from n up to its root, if each still has one free. */
    private boolean tryUseChannel(GridNode n) {
        List<GridNode> path = new ArrayList<>();
        for (GridNode cur = n; ; cur = ((GridConnection) cur.getControllerRoute()).getControllerRoute()) {
            if (used.getOrDefault(cur, 0) >= cur.getMaxChannels()) return false;
            path.add(cur);
            if (roots.contains(cur)) break;
        }
        for (GridNode node : path) used.merge(node, 1, Integer::sum);
        return true;
    }

    /** The channels in use are those that reached the roots. */
    private void propagateAssignments() {
        channelsInUse = 0;
        for (IGridNode root : grid.getMachineNodes(ControllerBlockEntity.class)) channelsInUse += used.getOrDefault((GridNode) root, 0);
    }
}
