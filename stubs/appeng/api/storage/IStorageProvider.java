// Stand-in for AE2's IStorageProvider: a machine that mounts storage on the grid.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;

public interface IStorageProvider {
    /** Asks the grid to remount this provider's storage; the stand-in grid reads storage live. */
    static void requestUpdate(IManagedGridNode node) {
    }
}
