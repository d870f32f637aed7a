/*
 * Joins this connector to a chosen named link through OmniNetworks and, unless it is the
 * bridge-core variant, bridges it to a factory block sitting behind its back face. selectLink,
 * onReady and the periodic refreshFactoryLink keep both registrations current, while setRemoved
 * and onChunkUnloaded undo them. refreshFactoryLink finds the factory, joins OmniFactoryNetworks,
 * and, for a provider with a link set, opens a direct grid connection to the provider's main node,
 * tracked in factoryNode and factoryLink. The link id is saved in block data and carried on the
 * dismantled item as custom data.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.orientation.BlockOrientation;
import appeng.api.orientation.RelativeSide;
import appeng.api.util.AECableType;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.util.SettingsFrom;

import com.example.ae2lightoptimizer.factory.FactoryBlock;
import com.example.ae2lightoptimizer.factory.FactoryBlockEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class OmniConnectorBlockEntity extends AENetworkedBlockEntity implements OmniNetworkNode {
    /**
     * An empty id means no link. Both refreshFactoryLink and getGridConnectableSides treat the
     * empty id as a special case.
     */
    private String linkId = "";
    /**
     * The provider main node that was last targeted, and the connection made to it. The connection
     * stays null when both nodes already share a grid or when creating it failed. dropAeLink
     * clears both.
     */
    private IGridNode factoryNode;
    private IGridConnection factoryLink;

    public OmniConnectorBlockEntity(BlockPos pos, BlockState state) {
        this(OmniContent.ENTITY.get(), pos, state);
    }

    public OmniConnectorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        getMainNode().setFlags(GridFlags.DENSE_CAPACITY).setIdlePowerUsage(0);
    }

    /**
     * The bridge core uses this same class under its own block entity type, so the type alone
     * tells the two apart.
     */
    public boolean isBridgeCore() {
        return getType() == OmniContent.BRIDGE_CORE_ENTITY.get();
    }

    public String linkId() {
        return linkId;
    }

    public void selectLink(String id) {
        // Choosing the current link again does nothing, so the connector is not detached and
        // reattached.
        if (id.equals(linkId)) return;
        // The connector leaves its old link before linkId changes. It attaches to the new one only
        // when a server and a live grid node exist; otherwise onReady does the attaching later.
        OmniNetworks.remove(this);
        linkId = id;
        // The link decides whether a terminal below is a cable side, so the sides are exposed anew.
        getMainNode().setExposedOnSides(getGridConnectableSides(getOrientation()));
        saveChanges();
        markForUpdate();
        if (getLevel() != null && getLevel().getServer() != null && getMainNode().getNode() != null)
            OmniNetworks.get(getLevel().getServer()).attach(this);
        refreshFactoryLink();
    }

    public boolean linked() {
        return getLevel() != null && getLevel().getServer() != null
                && OmniNetworks.get(getLevel().getServer()).linked(this);
    }

    public boolean factoryLinked() {
        return OmniFactoryNetworks.linked(this);
    }

    private Direction base() {
        return getOrientation().getSide(RelativeSide.BACK);
    }

    public void refreshFactoryLink() {
        var level = getLevel();
        // The client side and bridge cores never take part in factory linking.
        if (level == null || level.isClientSide() || isBridgeCore()) return;
        var target = OmniFactoryWireless.target(level, getBlockPos(), base());
        var self = getMainNode().getNode();
        // With no factory behind it, or no grid node yet, the connector drops both the grid
        // connection and its factory network membership.
        if (target == null || self == null) {
            dropFactoryLink();
            markForUpdate();
            return;
        }
        OmniFactoryNetworks.join(this, target);
        // A factory that is not a provider still joins the factory network, but gets no direct
        // grid connection.
        if (!target.isProvider()) {
            dropAeLink();
            markForUpdate();
            return;
        }
        // Any existing connection to the provider's node on the facing side is destroyed, so the
        // two meet only through the main node. The loop walks a snapshot because destroying a
        // connection can change the node's connection set.
        var subnet = target.getGridNode(base().getOpposite());
        if (subnet != null)
            for (var connection : List.copyOf(self.getConnections())) {
                if (connection.getOtherSide(self) == subnet)
                    try {
                        connection.destroy();
                    } catch (RuntimeException ignored) {
                    }
            }
        var main = target.getMainNode().getNode();
        // No link selected, no provider node, or a provider node that is this node itself: no
        // connection is kept.
        if (main == null || main == self || linkId.isEmpty()) {
            dropAeLink();
            markForUpdate();
            return;
        }
        // A connection is rebuilt only when the target node changes. When both nodes are already
        // on one grid, only factoryNode is recorded.
        if (factoryNode != main) {
            dropAeLink();
            factoryNode = main;
            if (main.getGrid() != self.getGrid())
                try {
                    factoryLink = GridHelper.createConnection(self, main);
                } catch (RuntimeException unused) {
                    factoryLink = null;
                }
        }
        markForUpdate();
    }

    private void dropAeLink() {
        if (factoryLink != null) {
            try {
                factoryLink.destroy();
            } catch (RuntimeException ignored) {
            }
            factoryLink = null;
        }
        factoryNode = null;
    }

    /**
     * Unlike dropAeLink, this also removes the connector from the factory network.
     */
    private void dropFactoryLink() {
        dropAeLink();
        OmniFactoryNetworks.leave(this);
    }

    @Override
    public void onReady() {
        super.onReady();
        if (getLevel().getServer() != null)
            OmniNetworks.get(getLevel().getServer()).attach(this);
        refreshFactoryLink();
    }

    @Override
    public void setRemoved() {
        // Factory state is torn down first, then link membership, and only then the block entity
        // itself.
        dropFactoryLink();
        OmniNetworks.remove(this);
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        dropFactoryLink();
        OmniNetworks.remove(this);
        super.onChunkUnloaded();
    }

    @Override
    public Set<Direction> getGridConnectableSides(BlockOrientation orientation) {
        if (isBridgeCore())
            return EnumSet.allOf(Direction.class);
        var back = orientation.getSide(RelativeSide.BACK);
        var level = getLevel();
        if (level != null && level.getBlockEntity(getBlockPos().relative(back))
                instanceof FactoryBlockEntity factory) {
            if (factory.kind() == FactoryBlock.Kind.PROVIDER && factory.getFront() == back.getOpposite())
                return Set.of();
            if (factory.kind() == FactoryBlock.Kind.TERMINAL)
                return back == Direction.DOWN && linkId.isEmpty() ? Set.of() : Set.of(back);
        }
        return Set.of(back);
    }

    @Override
    public AECableType getCableConnectionType(Direction direction) {
        return AECableType.DENSE_SMART;
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State state) {
        markForUpdate();
    }

    public void open(Player player) {
        MenuOpener.open(OmniConnectorMenu.TYPE.get(), player, MenuLocators.forBlockEntity(this));
    }

    @Override
    public void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putString("OmniLink", linkId);
    }

    @Override
    public void loadTag(ValueInput tag) {
        super.loadTag(tag);
        // Missing data loads as the empty id, which means unlinked.
        linkId = tag.getStringOr("OmniLink", "");
    }

    @Override
    public void exportSettings(SettingsFrom from, DataComponentMap.Builder builder, Player player) {
        super.exportSettings(from, builder, player);
        // Only a dismantled item with a link carries the id.
        if (from == SettingsFrom.DISMANTLE_ITEM && !linkId.isEmpty()) {
            var tag = new CompoundTag();
            tag.putString("AE2LFOmniLink", linkId);
            builder.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public void importSettings(SettingsFrom from, DataComponentMap components, Player player) {
        super.importSettings(from, components, player);
        var custom = components.get(DataComponents.CUSTOM_DATA);
        if (from == SettingsFrom.DISMANTLE_ITEM && custom != null) {
            // Importing goes through selectLink so that sides, link membership and the factory
            // link are all refreshed. Custom data with no key yields "", which unlinks.
            selectLink(custom.copyTag().getString("AE2LFOmniLink").orElse(""));
        }
    }
}
