/*
 * Defines the world simulator machine block: a horizontally facing block with an ACTIVE flag in
 * its state that opens the simulator menu for its block entity when a player uses it with an empty
 * hand.
 */
package com.example.ae2lightoptimizer.world;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseEntityBlock;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class WorldSimulatorBlock extends AEBaseEntityBlock<WorldSimulatorBlockEntity> {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public WorldSimulatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    public IOrientationStrategy getOrientationStrategy() { return OrientationStrategies.horizontalFacing(); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Calling super first keeps the properties the base block defines alongside ACTIVE.
        builder.add(ACTIVE);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        var blockEntity = getBlockEntity(level, pos);
        if (blockEntity instanceof WorldSimulatorBlockEntity machine) {
            // The menu opens only on the server; the client still returns SUCCESS so the
            // interaction counts as handled on both sides.
            if (!level.isClientSide()) MenuOpener.open(WorldSimulatorMenu.TYPE.get(), player, MenuLocators.forBlockEntity(machine));
            return InteractionResult.SUCCESS;
        }
        // PASS when no simulator block entity is present, letting other handling proceed.
        return InteractionResult.PASS;
    }
}
