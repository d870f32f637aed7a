/*
 * Defines a block that faces one of six directions and, when used with an empty hand, opens the
 * loop ticker menu for its block entity on the server side. Placement turns the block to face into
 * the block it was placed against, and AE2's facing orientation strategy is declared for it.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseEntityBlock;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import com.example.ae2lightoptimizer.menu.LoopTickerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class LoopTickerBlock extends AEBaseEntityBlock<LoopTickerBlockEntity> {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public LoopTickerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default; getStateForPlacement chooses the facing for blocks placed by
        // a player.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server, and only when the block entity at this position is a
        // LoopTickerBlockEntity; otherwise nothing opens.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LoopTickerBlockEntity host) {
            MenuOpener.open(LoopTickerMenu.TYPE.get(), player, MenuLocators.forBlockEntity(host));
        }
        // SUCCESS is returned on both sides, including when no block entity was found.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Example: clicking the top face of a block gives UP, so the new block faces DOWN, into
        // the block it was placed on.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.facing();
    }
}
