/*
 * Block entity shared by the hub blocks: it acts as an AE grid node host whose per-side lookup is
 * delegated to HubNetwork, and it carries a light shard (anchor and size) set on the server and
 * streamed to clients. On the server its ready, unload and removal callbacks report to
 * HubStructures; on the client they turn the shard's light on or off through HubLighting.
 */
package com.example.ae2lightoptimizer.hub;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.util.AECableType;
import appeng.blockentity.AEBaseBlockEntity;

import com.example.ae2lightoptimizer.block.ModBlockEntities;
import com.example.ae2lightoptimizer.hub.light.HubLighting;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class HubBlockEntity extends AEBaseBlockEntity implements IInWorldGridNodeHost {
    private BlockPos lightAnchor = BlockPos.ZERO;
    private int lightSize;

    public void setLightShard(BlockPos anchor, int size) {
        // Size zero means unlit and the anchor is ignored, so moving from (A, 0) to (B, 0)
        // triggers no update.
        if (lightSize == size && (size == 0 || lightAnchor.equals(anchor))) return;
        lightSize = size;
        lightAnchor = anchor.immutable();
        markForUpdate();
    }

    private void refreshLight(boolean forceDark) {
        // Lighting is applied only on the client; forceDark sends size zero while the stored shard
        // stays for a later refresh.
        if (level != null && level.isClientSide()) {
            HubLighting.client(level, getBlockPos(), lightAnchor,
                    forceDark ? 0 : lightSize);
        }
    }

    @Override protected void writeToStream(RegistryFriendlyByteBuf data) {
        super.writeToStream(data);
        data.writeByte(lightSize);
        // The anchor is written only for a lit shard, and readFromStream mirrors this layout.
        if (lightSize != 0) data.writeLong(lightAnchor.asLong());
    }

    @Override protected boolean readFromStream(RegistryFriendlyByteBuf data) {
        boolean changed = super.readFromStream(data);
        int size = data.readUnsignedByte();
        // Zero means unlit; any other size outside the HubBounds range rejects the packet.
        if (size != 0 && (size < HubBounds.MIN || size > HubBounds.MAX))
            throw new IllegalArgumentException("Hub light size");
        BlockPos anchor = size == 0 ? BlockPos.ZERO : BlockPos.of(data.readLong());
        if (size != 0) {
            BlockPos own = getBlockPos();
            // The anchor must share the hub's Y and lie within 12 blocks on X and Z, so a hub at
            // x=100 accepts anchor x=88 but not 87; long arithmetic keeps the subtraction from
            // overflowing.
            if (anchor.getY() != own.getY()
                    || Math.abs((long) own.getX() - anchor.getX()) > HubBounds.MAX - 1L
                    || Math.abs((long) own.getZ() - anchor.getZ()) > HubBounds.MAX - 1L) {
                throw new IllegalArgumentException("Hub light origin");
            }
        }
        // Change is reported, and the light redrawn, only when size or anchor differ.
        if (size == lightSize && anchor.equals(lightAnchor)) return changed;
        lightSize = size;
        lightAnchor = anchor;
        refreshLight(false);
        return true;
    }


    @Override
    public IGridNode getGridNode(Direction direction) {
        return HubNetwork.exposed(this, direction);
    }

    @Override
    public AECableType getCableConnectionType(Direction direction) {
        return AECableType.DENSE_SMART;
    }

    public HubBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INTEGRATION_HUB.get(), pos, state);
    }

    @Override public void clearRemoved() {
        super.clearRemoved();
        scheduleInit();
    }

    @Override public void onReady() {
        super.onReady();
        if (level instanceof ServerLevel serverLevel) HubStructures.loaded(serverLevel, this);
        else if (lightSize > 0) refreshLight(false);
    }

    @Override public void onChunkUnloaded() {
        // The flag tells HubStructures a chunk unload (true) apart from removal (false).
        if (level instanceof ServerLevel serverLevel) HubStructures.unloaded(serverLevel, this, true);
        else if (lightSize > 0) refreshLight(true);
        super.onChunkUnloaded();
    }

    @Override public void setRemoved() {
        if (level instanceof ServerLevel serverLevel) HubStructures.unloaded(serverLevel, this, false);
        else if (lightSize > 0) refreshLight(true);
        super.setRemoved();
    }

}
