// Stand-in for AE2's IPartHost: a block holding parts on its sides.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IPartHost {
    IPart getPart(Direction side);

    <T extends IPart> T addPart(IPartItem<T> partItem, Direction side, Player player);

    void removePart(IPart part);

    BlockEntity getBlockEntity();

    void markForSave();
}
