// Stand-in for AE2's InternalInventoryHost: told when one of its inventories changes.
package appeng.util.inv;

public interface InternalInventoryHost {
    void onChangeInventory(AppEngInternalInventory inv, int slot);

    boolean isClientSide();
}
