// Stand-in for AE2 Lightning Tech's OverloadedChannelOwnerHelper: the controller nodes of a grid.
package com.moakiee.ae2lt.grid;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.blockentity.networking.ControllerBlockEntity;

import java.util.ArrayList;
import java.util.List;

public final class OverloadedChannelOwnerHelper {
    private OverloadedChannelOwnerHelper() {
    }

    public static List<IGridNode> getAllControllerNodes(IGrid grid) {
        List<IGridNode> nodes = new ArrayList<>();
        for (IGridNode node : grid.getNodes()) if (node.getOwner() instanceof ControllerBlockEntity) nodes.add(node);
        return nodes;
    }
}
