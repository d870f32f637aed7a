// Stand-in for AE2's BaseInternalInventory: the base class of inventories that implement InternalInventory.
package appeng.api.inventories;

public abstract class BaseInternalInventory implements InternalInventory {
}
