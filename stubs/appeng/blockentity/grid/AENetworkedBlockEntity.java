// Stand-in for AE2's AENetworkedBlockEntity: owns a managed in-world grid node, created once loaded on the server.
package appeng.blockentity.grid;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.orientation.BlockOrientation;
import appeng.api.util.AECableType;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.me.ManagedGridNode;

import net.minecraft.core.BlockPos;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AENetworkedBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost, appeng.me.helpers.IGridConnectedBlockEntity {
    private final IManagedGridNode mainNode;

    public AENetworkedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.mainNode = createMainNode().setInWorldNode(true);
        mainNode.setExposedOnSides(getGridConnectableSides(getOrientation()));
    }

    protected IManagedGridNode createMainNode() {
        return GridHelper.createManagedNode(this, new IGridNodeListener<AENetworkedBlockEntity>() {
            @Override
            public void onStateChanged(AENetworkedBlockEntity owner, IGridNode node, State state) {
                owner.onMainNodeStateChanged(state);
            }
        });
    }

    /** The sides cables may join, asked when the block entity is made. */
    public Set<Direction> getGridConnectableSides(BlockOrientation orientation) {
        // The sides are not asked for again when the block turns here; AE2 re-exposes them after
        // an orientation change.
        return EnumSet.allOf(Direction.class);
    }

    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    public IGridNode getGridNode() {
        return mainNode.getNode();
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        return ((ManagedGridNode) mainNode).isExposedOnSide(dir) ? mainNode.getNode() : null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) {
            // onReady runs straight away during onLoad here, unlike AE2, which defers it until the
            // chunk has ticked once.
            onReady();
        }
    }

    public void onReady() {
        mainNode.create(level, getBlockPos());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        mainNode.destroy();
    }
}
