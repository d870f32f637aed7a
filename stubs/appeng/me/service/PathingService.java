// Stand-in for AE2's PathingService: told of each node joining or leaving its grid; gives the ad-hoc channel limit.
package appeng.me.service;

import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.pathing.IPathingService;

import net.minecraft.nbt.CompoundTag;

public class PathingService implements IPathingService {
    public void addNode(IGridNode node, CompoundTag savedData) {
    }

    public void removeNode(IGridNode node) {
    }

    /** The channels a grid without a controller can hand out. */
    public int calculateAdHocChannels() {
        return getChannelMode().getAdHocNetworkChannels();
    }

    @Override
    public ChannelMode getChannelMode() {
        return ChannelMode.DEFAULT;
    }

    /** Grids here have no controller. */
    @Override
    public ControllerState getControllerState() {
        return ControllerState.NO_CONTROLLER;
    }
}
