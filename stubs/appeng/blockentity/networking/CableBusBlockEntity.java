// Stand-in for AE2's CableBusBlockEntity: a cable node with parts on its sides.
package appeng.blockentity.networking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.networking.IGridNode;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlockEntity extends AENetworkedBlockEntity implements IPartHost {
    /**
     * Parts are not saved or loaded here, while AE2 saves every part with the block.
     */
    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);

    public CableBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * The cable node is simply this block entity's main node here; in AE2 the cable is a part with
     * its own node.
     */
    public IGridNode getCableNode() {
        return getMainNode().getNode();
    }

    @Override
    public IPart getPart(Direction side) {
        return parts.get(side);
    }

    @Override
    public <T extends IPart> T addPart(IPartItem<T> partItem, Direction side, Player player) {
        if (parts.containsKey(side)) return null;
        T part = partItem.createPart();
        parts.put(side, part);
        part.setPartHostInfo(side, this, this);
        if (level != null && !level.isClientSide()) part.addToWorld();
        return part;
    }

    @Override
    public void removePart(IPart part) {
        parts.values().remove(part);
        part.removeFromWorld();
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public void markForSave() {
        saveChanges();
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        for (IPart part : new ArrayList<>(parts.values())) {
            drops.add(new ItemStack(part.getPartItem()));
            part.addAdditionalDrops(drops, false);
        }
    }

    @Override
    public void setRemoved() {
        parts.values().forEach(IPart::removeFromWorld);
        super.setRemoved();
    }
}
