/*
 * The Crafting Ripper block, which opens the ripper menu for its block entity when used with an
 * empty hand.
 */
package com.example.ae2lightoptimizer.block;

import appeng.block.AEBaseEntityBlock;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class CraftingRipperBlock extends AEBaseEntityBlock<CraftingRipperBlockEntity> {
    public CraftingRipperBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu, and MenuOpener syncs it to the player. Both sides return
        // SUCCESS, so a missing or different block entity opens nothing yet still ends the
        // interaction.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CraftingRipperBlockEntity host) {
            MenuOpener.open(CraftingRipperMenu.TYPE.get(), player, MenuLocators.forBlockEntity(host));
        }
        return InteractionResult.SUCCESS;
    }
}
