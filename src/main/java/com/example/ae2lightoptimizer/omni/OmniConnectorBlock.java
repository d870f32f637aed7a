/*
 * Defines a connector block that takes its facing, placement, shape and collision from the AE2
 * wireless access point and adds waterlogging plus ONLINE and WIRELESS flags. On the server,
 * updateBlockStateFromBlockEntity derives ONLINE, WIRELESS and the access point's STATE from the
 * block entity's link status, and neighbor changes ask that entity to refresh its factory link. On
 * the client, animateTick reads those flags to spawn orbit and pulse particles. Memory cards copy
 * or paste link ids, and an empty-hand use without sneaking calls the entity's open after a
 * permission check.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.api.util.DimensionalBlockPos;
import appeng.block.AEBaseEntityBlock;
import appeng.block.networking.WirelessAccessPointBlock;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.util.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class OmniConnectorBlock extends AEBaseEntityBlock<OmniConnectorBlockEntity> implements SimpleWaterloggedBlock {
    /**
     * True only when the entity is linked and its main node is active; animateTick needs it for
     * pulse particles.
     */
    public static final BooleanProperty ONLINE = BooleanProperty.create("online");
    /**
     * Mirrors the entity's factoryLinked() and switches on the orbit particles.
     */
    public static final BooleanProperty WIRELESS = BooleanProperty.create("wireless");

    public OmniConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(WirelessAccessPointBlock.STATE, WirelessAccessPointBlock.State.OFF)
                .setValue(BlockStateProperties.WATERLOGGED, false)
                .setValue(ONLINE, false)
                .setValue(WIRELESS, false));
    }

    @Override
    public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.facing();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // All four properties must be registered here, or the setValue calls in the constructor
        // and elsewhere would throw.
        builder.add(WirelessAccessPointBlock.STATE, BlockStateProperties.WATERLOGGED, ONLINE, WIRELESS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placement is delegated to the access point block so facing and waterlogging match what
        // it would choose, and its null result, which refuses placement, is passed on.
        var nativeState = AEBlocks.WIRELESS_ACCESS_POINT.block().getStateForPlacement(context);
        return nativeState == null ? null : defaultBlockState()
                .setValue(BlockStateProperties.FACING, nativeState.getValue(BlockStateProperties.FACING))
                .setValue(BlockStateProperties.WATERLOGGED, nativeState.getValue(BlockStateProperties.WATERLOGGED));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return nativeState(state).getShape(level, pos, context);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return nativeState(state).getCollisionShape(level, pos, context);
    }

    /**
     * Builds an access point state with this block's facing and waterlogging, so shape and
     * collision match the access point in the same orientation.
     */
    private BlockState nativeState(BlockState state) {
        return AEBlocks.WIRELESS_ACCESS_POINT.block().defaultBlockState()
                .setValue(BlockStateProperties.FACING, state.getValue(BlockStateProperties.FACING))
                .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED));
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // A waterlogged connector reports a still water source, so the block holds water.
        return state.getValue(BlockStateProperties.WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction side, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // Schedules a water tick so water next to a waterlogged connector keeps updating after
            // a neighbor changes.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, ticks, pos, side, neighborPos, neighborState, random);
    }

    @Override
    protected BlockState updateBlockStateFromBlockEntity(BlockState current, OmniConnectorBlockEntity endpoint) {
        // An entity without a level, or whose position no longer holds this block, leaves the
        // state untouched, and the client never computes the flags.
        if (endpoint.getLevel() == null || !endpoint.getLevel().getBlockState(endpoint.getBlockPos()).is(this)) {
            return current;
        }
        if (endpoint.getLevel().isClientSide()) {
            return current;
        }
        // Example: linked gives HAS_CHANNEL, unlinked with an empty linkId gives OFF, and unlinked
        // with a selected id gives ON. ONLINE also needs an active node, so a linked connector
        // whose node is inactive shows HAS_CHANNEL but no pulse particles.
        return current
                .setValue(ONLINE, endpoint.linked() && endpoint.getMainNode().isActive())
                .setValue(WIRELESS, endpoint.factoryLinked())
                .setValue(WirelessAccessPointBlock.STATE, endpoint.linked() ? WirelessAccessPointBlock.State.HAS_CHANNEL
                        : endpoint.linkId().isEmpty() ? WirelessAccessPointBlock.State.OFF : WirelessAccessPointBlock.State.ON);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, Orientation orientation, boolean movedByPiston) {
        if (level.isClientSide()) {
            return;
        }
        if (level.getBlockEntity(pos) instanceof OmniConnectorBlockEntity endpoint) {
            // Every server-side neighbor change asks the entity to re-evaluate its factory link.
            endpoint.refreshFactoryLink();
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Orbit particles run whenever WIRELESS is set, independent of the channel checks below.
        if (state.getValue(WIRELESS)) {
            var facing = state.getValue(BlockStateProperties.FACING).getOpposite();
            var ring = OmniOrbitMath.basis(facing);
            // The phase advances 6 degrees per game tick, offset by the packed position so
            // neighboring connectors are out of step, and floorMod keeps it in 0..359 even for
            // negative sums. Example: time 10 and asLong 5 give 65 degrees, about 1.134 radians.
            double phase = Math.floorMod(level.getGameTime() * 6L + pos.asLong(), 360L) * Math.PI / 180.0;
            double radius = 0.30 + random.nextDouble() * 0.06;
            double c = Math.cos(phase);
            double s = Math.sin(phase);
            // The position is the center plus u·cos + v·sin scaled by a radius between 0.30 and
            // 0.36, a point on the ring spanned by the basis vectors.
            double x = pos.getX() + 0.5 + (ring.u().x() * c + ring.v().x() * s) * radius;
            double y = pos.getY() + 0.5 + (ring.u().y() * c + ring.v().y() * s) * radius;
            double z = pos.getZ() + 0.5 + (ring.u().z() * c + ring.v().z() * s) * radius;
            double speed = 0.020;
            // The velocity -u·sin + v·cos is the derivative of the position term, so each particle
            // starts out moving along the ring.
            level.addParticle(OmniContent.ORBIT.get(), x, y, z,
                    (-ring.u().x() * s + ring.v().x() * c) * speed,
                    (-ring.u().y() * s + ring.v().y() * c) * speed,
                    (-ring.u().z() * s + ring.v().z() * c) * speed);
        }
        if (!state.getValue(ONLINE) || state.getValue(WirelessAccessPointBlock.STATE) != WirelessAccessPointBlock.State.HAS_CHANNEL) {
            return;
        }
        // Takes a random point in the cube from -1 to 1 on each axis and normalizes it below into
        // an outward direction.
        double x = random.nextDouble() * 2.0 - 1.0;
        double y = random.nextDouble() * 2.0 - 1.0;
        double z = random.nextDouble() * 2.0 - 1.0;
        double length = Math.sqrt(x * x + y * y + z * z);
        // A near-zero vector cannot be normalized, so that tick spawns no pulse.
        if (length < 0.001) {
            return;
        }
        double speed = 0.006 + random.nextDouble() * 0.002;
        x /= length;
        y /= length;
        z /= length;
        // The pulse starts 0.06 blocks from the center and drifts outward at 0.006 to 0.008 blocks
        // per tick.
        level.addParticle(OmniContent.PULSE.get(),
                pos.getX() + 0.5 + x * 0.06,
                pos.getY() + 0.5 + y * 0.06,
                pos.getZ() + 0.5 + z * 0.06,
                x * speed,
                y * speed,
                z * speed);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Anything other than a memory card used on a connector entity falls through to the
        // superclass.
        if (stack.is(AEItems.MEMORY_CARD.asItem()) && level.getBlockEntity(pos) instanceof OmniConnectorBlockEntity connector) {
            // The client reports success without acting, and the server performs the copy or
            // paste.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            if (!Platform.hasPermissions(new DimensionalBlockPos(level, pos), player)) {
                return InteractionResult.FAIL;
            }
            // Sneaking copies the connector's link id onto the card; otherwise the card's id is
            // read and handed to selectLink.
            if (player.isShiftKeyDown()) {
                OmniMemoryCard.write(stack, connector.linkId());
                player.sendSystemMessage(Component.translatable("message.ae2lpt.omni.link_copied", connector.linkId()));
            } else {
                String copied = OmniMemoryCard.read(stack);
                connector.selectLink(copied);
                player.sendSystemMessage(Component.translatable("message.ae2lpt.omni.link_pasted", copied));
            }
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Sneaking with an empty hand falls back to the superclass behavior instead of opening the
        // connector.
        if (player.isShiftKeyDown()) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }
        // The permission check and opening happen only on the server; the client always returns
        // SUCCESS, so a denied player gets FAIL from the server alone.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof OmniConnectorBlockEntity endpoint) {
            if (!Platform.hasPermissions(new DimensionalBlockPos(level, pos), player)) {
                return InteractionResult.FAIL;
            }
            endpoint.open(player);
        }
        return InteractionResult.SUCCESS;
    }
}
