package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGridNode;
import appeng.me.Grid;
import appeng.me.service.PathingService;

import com.example.ae2lightoptimizer.block.LoopCondenserBlockEntity;
import com.example.ae2lightoptimizer.omni.OmniNetworkNode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the grid size used by AE2's ad-hoc network check with the count of
 * nodes that are neither Omni nodes nor Loop Condensers.
 */
@Mixin(value = PathingService.class, remap = false)
public abstract class OmniAdHocEnergyMixin
{
	/**
	 * Only the size() call inside onServerEndTick changes; elsewhere Grid.size() still counts
	 * every node.
	 */
	@Redirect(method = "onServerEndTick", at = @At(value = "INVOKE", target = "Lappeng/me/Grid;size()I"))
	private int ae2lf$freeAdHocNodes(Grid grid)
	{
		int count = 0;
		for (IGridNode node : grid.getNodes())
		{
			// Walks all nodes on each call, so the cost grows with grid size, e.g. 10 nodes with 3
			// Omni nodes give 7.
			if (!(node.getOwner() instanceof OmniNetworkNode) &&
					!(node.getOwner() instanceof LoopCondenserBlockEntity))
			{
				++count;
			}
		}
		return count;
	}
}
