// Stand-in for AE2's InternalInventoryHost: the owner told when one of its inventories changes.
package appeng.util.inv;

public interface InternalInventoryHost {
    default void saveChangedInventory(AppEngInternalInventory inv) {
    }

    default void onChangeInventory(AppEngInternalInventory inv, int slot) {
    }

    /** Changes are reported to the host on the server only. */
    default boolean isClientSide() {
        return false;
    }
}
