/*
 * The integrated CPU block. It adds an ONLINE state to AE2's crafting unit and opens the
 * integrated CPU menu for its block entity. Its unit type reports no bytes or threads, and its
 * item is the integrated CPU.
 */
package com.example.ae2lightoptimizer.block;

import appeng.block.crafting.AbstractCraftingUnitBlock;
import appeng.block.crafting.ICraftingUnitType;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.LoopIntegratedCpuMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The integrated CPU unit; ONLINE shows whether its CPU is formed and active. */
public final class LoopIntegratedCpuBlock extends AbstractCraftingUnitBlock<LoopIntegratedCpuBlockEntity> {
    public static final BooleanProperty ONLINE = BooleanProperty.create("online");

    /** No bytes or threads of its own: its cells give them through the entity (see the IntegratedCpu mixins). */
    private static final ICraftingUnitType UNIT_TYPE = new ICraftingUnitType() {
        @Override
        public long getStorageBytes() {
            return 0;
        }

        @Override
        public int getAcceleratorThreads() {
            return 0;
        }

        @Override
        public Item getItemFromType() {
            return ModItems.LOOP_INTEGRATED_CPU.get();
        }
    };

    public LoopIntegratedCpuBlock(BlockBehaviour.Properties properties) {
        super(properties, UNIT_TYPE);
        // The state from super already holds the crafting unit properties, so only ONLINE is set
        // here, and it starts false.
        registerDefaultState(defaultBlockState().setValue(ONLINE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // ONLINE is added after the properties from super, so the unit's own states are kept.
        builder.add(ONLINE);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Opens the integrated CPU menu on the server only, and both sides report SUCCESS.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof LoopIntegratedCpuBlockEntity host) {
            MenuOpener.open(LoopIntegratedCpuMenu.TYPE.get(), player, MenuLocators.forBlockEntity(host));
        }
        return InteractionResult.SUCCESS;
    }
}
