// Stand-in for AE2's ManagedGridNode: creates the node in the world and connects it to neighbouring in-world nodes.
package appeng.me;

import java.util.EnumSet;
import java.util.Set;

import appeng.api.AECapabilities;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    private boolean inWorldNode;
    private GridNode node;
    private Level level;
    private BlockPos pos;
    private appeng.api.stacks.AEItemKey visual;

    /**
     * The listener is ignored, so this stub never calls back on state changes, unlike AE2, which
     * keeps the listener and notifies it.
     */
    public ManagedGridNode(Object owner, IGridNodeListener<?> listener) {
        this.owner = owner;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... requiredFlags) {
        flags.clear();
        flags.addAll(java.util.List.of(requiredFlags));
        return this;
    }

    /**
     * The usage is dropped and the node draws no idle power here, unlike AE2, which applies it to
     * the node.
     */
    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorldNode) {
        this.inWorldNode = inWorldNode;
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> sides) {
        this.exposedOnSides = sides.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(sides);
        if (node != null && inWorldNode) {
            // A created node drops its links on sides no longer exposed and links up on newly exposed ones.
            for (Direction side : Direction.values()) {
                IGridNode other = neighbor(side);
                if (other == null) continue;
                if (!exposedOnSides.contains(side)) {
                    for (var c : node.getConnections()) {
                        if (c.getOtherSide(node) == other) ((GridConnection) c).destroy();
                    }
                } else if (other.getGrid() != node.getGrid()) {
                    ((GridConnection) GridHelper.createConnection(node, other)).inWorld = true;
                }
            }
        }
        return this;
    }

    private IGridNode neighbor(Direction side) {
        IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos.relative(side), side.getOpposite());
        return host == null ? null : host.getGridNode(side.getOpposite());
    }

    public boolean isExposedOnSide(Direction side) {
        return inWorldNode && exposedOnSides.contains(side);
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike visual) {
        this.visual = visual == null ? null : appeng.api.stacks.AEItemKey.of(visual);
        if (node != null) node.visual = this.visual;
        return this;
    }

    @Override
    public void create(Level level, BlockPos pos) {
        if (node != null) return;
        node = new GridNode(owner, flags);
        node.visual = visual;
        this.level = level;
        this.pos = pos;
        if (!inWorldNode) return;
        for (Direction side : exposedOnSides) {
            IInWorldGridNodeHost neighbor = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos.relative(side), side.getOpposite());
            IGridNode other = neighbor == null ? null : neighbor.getGridNode(side.getOpposite());
            if (other != null && other != node && other.getGrid() != node.getGrid()) {
                ((GridConnection) GridHelper.createConnection(node, other)).inWorld = true;
            }
        }
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.destroy();
            node = null;
        }
    }

    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    public IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public boolean isActive() {
        return node != null && node.isActive();
    }

    @Override
    public boolean isPowered() {
        return node != null && node.isPowered();
    }

    @Override
    public boolean isOnline() {
        return isActive();
    }
}
