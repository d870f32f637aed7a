// Stand-in for AE2's ListCraftingInventory: the items a crafting CPU holds.
package appeng.crafting.inv;

import appeng.api.stacks.KeyCounter;

public class ListCraftingInventory {
    public final KeyCounter list = new KeyCounter();
}
