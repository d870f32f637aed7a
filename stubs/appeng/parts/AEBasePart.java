// Stand-in for AE2's AEBasePart: a part with a managed node that joins its host's cable.
package appeng.parts;

import java.util.EnumSet;
import java.util.List;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.blockentity.networking.CableBusBlockEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class AEBasePart implements IPart {
    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    private IPartHost host;
    private BlockEntity blockEntity;
    private Direction side;

    protected AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = GridHelper.createManagedNode(this, new IGridNodeListener<AEBasePart>() {
        }).setExposedOnSides(EnumSet.noneOf(Direction.class));
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    @Override
    public IGridNode getGridNode() {
        return mainNode.getNode();
    }

    public IPartHost getHost() {
        return host;
    }

    public Direction getSide() {
        return side;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public Level getLevel() {
        return blockEntity.getLevel();
    }

    public boolean isClientSide() {
        return getLevel() == null || getLevel().isClientSide();
    }

    @Override
    public void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    @Override
    public void addToWorld() {
        mainNode.create(getLevel(), blockEntity.getBlockPos());
        if (host instanceof CableBusBlockEntity bus && bus.getCableNode() != null && getGridNode() != null) {
            // The part joins the cable node itself here; in AE2 the cable bus connects its parts'
            // nodes to the cable.
            GridHelper.createConnection(getGridNode(), bus.getCableNode());
        }
    }

    @Override
    public void removeFromWorld() {
        mainNode.destroy();
    }

    /**
     * Saves nothing here, where AE2's part writes its node's data.
     */
    @Override
    public void writeToNBT(ValueOutput data) {
    }

    @Override
    public void readFromNBT(ValueInput data) {
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }
}
