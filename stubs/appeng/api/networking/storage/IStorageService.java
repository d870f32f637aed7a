// Stand-in for AE2's IStorageService: the grid's network inventory.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}
