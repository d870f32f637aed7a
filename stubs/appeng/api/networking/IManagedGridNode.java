// Stand-in for AE2's IManagedGridNode: a node a machine owns and creates once it is in the world.
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setInWorldNode(boolean inWorldNode);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setVisualRepresentation(ItemLike visual);

    void create(Level level, BlockPos pos);

    void destroy();

    IGridNode getNode();

    IGrid getGrid();

    boolean isReady();

    boolean isActive();

    boolean isPowered();

    boolean isOnline();
}
