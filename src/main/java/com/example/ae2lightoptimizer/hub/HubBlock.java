/*
 * Hub frame, glass and placeholder blocks, sharing one block entity class and carrying formed,
 * controller-online and neighbour-link state. Placement and shape updates run through
 * HubVisualLinks, which derives the link properties from adjacent blocks. The glass kind blocks
 * all light and hides faces shared with the same glass block. Once formed, a plain use opens the
 * hub screen on the server and a sneaking item use may insert upgrades.
 */
package com.example.ae2lightoptimizer.hub;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseEntityBlock;

import com.example.ae2lightoptimizer.hub.ui.HubUi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class HubBlock extends AEBaseEntityBlock<HubBlockEntity> {
    public enum Kind { FRAME, GLASS, PLACEHOLDER }
    public static final BooleanProperty FORMED =
            BooleanProperty.create("formed");
    public static final BooleanProperty CONTROLLER_ONLINE =
            BooleanProperty.create("controller_online");

    /**
     * Assigned after the superclass constructor has built the state definition, so
     * createBlockStateDefinition must not depend on it.
     */
    public final Kind kind;

    public HubBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
        // The base state must already hold the link, formed and online properties added in
        // createBlockStateDefinition, or setValue throws; a fresh block starts unformed and
        // offline.
        registerDefaultState(HubVisualLinks.unlinked(defaultBlockState())
                .setValue(FORMED, false).setValue(CONTROLLER_ONLINE, false));
    }

    @Override public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.none();
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FORMED, CONTROLLER_ONLINE);
        HubVisualLinks.define(builder);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // A null state from the superclass means placement is refused and is passed on unchanged;
        // otherwise HubVisualLinks fills the link state from the level at the clicked position.
        return state == null
                ? null
                : HubVisualLinks.placed(state, context.getLevel(), context.getClickedPos());
    }

    @Override protected BlockState updateShape(BlockState state,
                                               LevelReader level,
                                               ScheduledTickAccess ticks,
                                               BlockPos pos,
                                               Direction face,
                                               BlockPos neighborPos,
                                               BlockState neighbor,
                                               RandomSource random) {
        // The inherited update is applied first, then its result is adjusted by HubVisualLinks
        // using the changed face and the new neighbour state.
        return HubVisualLinks.neighbor(super.updateShape(state, level, ticks, pos,
                face, neighborPos, neighbor, random), face, neighbor);
    }
    @Override protected int getLightDampening(BlockState state) {
        // Glass dampens light by the full 15 levels and passes no skylight; the other kinds keep
        // the inherited values.
        return kind == Kind.GLASS ? 15 : super.getLightDampening(state);
    }
    @Override public boolean propagatesSkylightDown(BlockState state) {
        return kind != Kind.GLASS && super.propagatesSkylightDown(state);
    }

    @Override public boolean skipRendering(BlockState state, BlockState neighbor, Direction face) {
        // Faces between two glass blocks of this same block are not drawn; all other pairs fall
        // back to the inherited rule.
        return kind == Kind.GLASS && neighbor.is(this)
                || super.skipRendering(state, neighbor, face);
    }
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level,
                                                         BlockPos pos, Player player,
                                                         BlockHitResult hit) {
        // Unformed blocks pass; formed ones return SUCCESS on both sides, but only the server
        // player opens the screen.
        if (!state.getValue(FORMED)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof HubBlockEntity hub) {
            HubUi.open(serverPlayer, hub);
        }
        return InteractionResult.SUCCESS;
    }

    @Override protected InteractionResult useItemOn(ItemStack stack, BlockState state,
                                                    Level level, BlockPos pos,
                                                    Player player, InteractionHand hand,
                                                    BlockHitResult hit) {
        // The upgrade path is taken only when formed, sneaking, on the server and when
        // insertUpgrades returns true; any other case falls back to default item use.
        if (state.getValue(FORMED) && player.isShiftKeyDown()
                && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof HubBlockEntity hub
                && HubUi.insertUpgrades(serverPlayer, hub, hand)) {
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
