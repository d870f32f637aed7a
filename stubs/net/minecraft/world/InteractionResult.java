// Stand-in for Minecraft's InteractionResult: the outcomes this mod returns.
package net.minecraft.world;

/**
 * A plain enum here, unlike Minecraft's interface of result types.
 */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL, TRY_WITH_EMPTY_HAND
}
