// Stand-in for AE2's IPartItem: the item that makes a part.
package appeng.api.parts;

import net.minecraft.world.level.ItemLike;

public interface IPartItem<P extends IPart> extends ItemLike {
    Class<P> getPartClass();

    P createPart();
}
