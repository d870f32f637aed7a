// Stand-in for Minecraft's BlockStateModel: the baked model of a block state (nothing is rendered).
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModel {
}
