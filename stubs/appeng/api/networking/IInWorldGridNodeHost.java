// Stand-in for AE2's IInWorldGridNodeHost: what cables look up on neighbouring blocks.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);

    default appeng.api.util.AECableType getCableConnectionType(net.minecraft.core.Direction dir) {
        return appeng.api.util.AECableType.GLASS;
    }
}
