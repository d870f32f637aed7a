// Stand-in for AE2's IGridNode.
package appeng.api.networking;

import java.util.List;

public interface IGridNode {
    IGrid getGrid();

    Object getOwner();

    boolean isActive();

    boolean isPowered();

    boolean meetsChannelRequirements();

    boolean hasFlag(GridFlags flag);

    appeng.api.stacks.AEItemKey getVisualRepresentation();

    List<IGridConnection> getConnections();
}
