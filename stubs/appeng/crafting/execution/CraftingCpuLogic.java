// Stand-in for AE2's CraftingCpuLogic: a crafting CPU's job state; here only the items it holds.
package appeng.crafting.execution;

import appeng.crafting.inv.ListCraftingInventory;

public class CraftingCpuLogic {
    private final ListCraftingInventory inventory = new ListCraftingInventory();

    public ListCraftingInventory getInventory() {
        return inventory;
    }
}
