/*
 * The bridge core's block handles two interactions on its OmniConnectorBlockEntity. With a memory
 * card, after a server-side permission check, sneaking copies the core's link id to the card, and
 * otherwise the card's stored link is applied to the core. An empty hand opens the connector's
 * menu unless the player is sneaking. Any other item falls through to AEBaseEntityBlock's
 * handling.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.api.util.DimensionalBlockPos;
import appeng.block.AEBaseEntityBlock;
import appeng.core.definitions.AEItems;
import appeng.util.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A full block that joins its omni link's grid and takes cables on every side. Its block entity is
 * an OmniConnectorBlockEntity of the bridge core type; the link is chosen in the connector's menu
 * or with a memory card, as on the connector.
 */
public final class LoopWirelessBridgeCoreBlock extends AEBaseEntityBlock<OmniConnectorBlockEntity> {
    public LoopWirelessBridgeCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a memory card used on a block whose entity is an OmniConnectorBlockEntity is
        // handled here.
        if (stack.is(AEItems.MEMORY_CARD.asItem()) && level.getBlockEntity(pos) instanceof OmniConnectorBlockEntity core) {
            if (level.isClientSide()) {
                // The client returns success without acting, and the server does the work.
                return InteractionResult.SUCCESS;
            }
            // Permission for this position is checked before the card or the link changes.
            if (!Platform.hasPermissions(new DimensionalBlockPos(level, pos), player)) {
                return InteractionResult.FAIL;
            }
            if (player.isShiftKeyDown()) {
                OmniMemoryCard.write(stack, core.linkId());
                player.sendSystemMessage(Component.translatable("message.ae2lpt.omni.link_copied", core.linkId()));
            } else {
                // Whatever the card holds is passed to selectLink unchanged, and the message
                // echoes it back.
                String copied = OmniMemoryCard.read(stack);
                core.selectLink(copied);
                player.sendSystemMessage(Component.translatable("message.ae2lpt.omni.link_pasted", copied));
            }
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player.isShiftKeyDown()) {
            // Sneaking hands the use to the parent block.
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        // The client opens nothing but still returns SUCCESS; the menu is opened on the server.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof OmniConnectorBlockEntity core) {
            if (!Platform.hasPermissions(new DimensionalBlockPos(level, pos), player)) {
                return InteractionResult.FAIL;
            }
            core.open(player);
        }
        return InteractionResult.SUCCESS;
    }
}
