// Stand-in for AE2's PathingService: grids here have no controller and use the default channel mode.
package appeng.me.service;

import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.pathing.IPathingService;

public class PathingService implements IPathingService {
    @Override
    public ChannelMode getChannelMode() {
        return ChannelMode.DEFAULT;
    }

    @Override
    public ControllerState getControllerState() {
        return ControllerState.NO_CONTROLLER;
    }
}
