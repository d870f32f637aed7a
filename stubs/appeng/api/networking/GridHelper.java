// Stand-in for AE2's GridHelper: makes managed nodes and connections.
package appeng.api.networking;

import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.me.ManagedGridNode;

public final class GridHelper {
    private GridHelper() {
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<? super T> listener) {
        return new ManagedGridNode(owner, listener);
    }

    /**
     * Declares no checked exception here, unlike AE2's FailedConnectionException.
     */
    public static IGridConnection createConnection(IGridNode a, IGridNode b) {
        return GridConnection.create((GridNode) a, (GridNode) b);
    }
}
