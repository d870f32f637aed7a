/*
 * The Loop Condenser block, which opens AE2's condenser menu on the server for its block entity.
 */
package com.example.ae2lightoptimizer.block;

import appeng.block.AEBaseEntityBlock;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.CondenserMenu;
import appeng.menu.locator.MenuLocators;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The Loop Condenser block; using it opens AE2's condenser menu. */
public final class LoopCondenserBlock extends AEBaseEntityBlock<LoopCondenserBlockEntity> {
    public LoopCondenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LoopCondenserBlockEntity host) {
            // CondenserMenu.TYPE is used directly, with no deferred get. As with the other
            // machines, the client returns SUCCESS without opening anything.
            MenuOpener.open(CondenserMenu.TYPE, player, MenuLocators.forBlockEntity(host));
        }
        return InteractionResult.SUCCESS;
    }
}
