// Stand-in for AE2's LockCraftingMode: when a pattern provider pauses crafting.
package appeng.api.config;

public enum LockCraftingMode {
    NONE,
    /**
     * AE2 also has LOCK_WHILE_HIGH and LOCK_WHILE_LOW.
     */
    LOCK_UNTIL_RESULT
}
