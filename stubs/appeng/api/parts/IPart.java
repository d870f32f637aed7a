// Stand-in for AE2's IPart: a part on one side of a cable bus.
package appeng.api.parts;

import java.util.List;

import appeng.api.networking.IGridNode;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public interface IPart {
    IPartItem<?> getPartItem();

    IGridNode getGridNode();

    void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity);

    void addToWorld();

    void removeFromWorld();

    void writeToNBT(ValueOutput data);

    void readFromNBT(ValueInput data);

    void addAdditionalDrops(List<ItemStack> drops, boolean wrenched);

    boolean onUseWithoutItem(Player player, Vec3 pos);
}
