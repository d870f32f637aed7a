// Stand-in for AE2's IGridConnectedBlockEntity: a block entity on the grid through its main node.
package appeng.me.helpers;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;

public interface IGridConnectedBlockEntity extends IActionHost {
    IManagedGridNode getMainNode();

    @Override
    default IGridNode getActionableNode() {
        return getMainNode().getNode();
    }
}
