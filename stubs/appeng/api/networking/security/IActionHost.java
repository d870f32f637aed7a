// Stand-in for AE2's IActionHost: a machine acting on the grid through one node.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

public interface IActionHost {
    IGridNode getActionableNode();
}
