// Stand-in for AE2's PathingService: told of each node joining or leaving its grid; keeps the grid's controllers and their state; gives the ad-hoc channel limit.
package appeng.me.service;

import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.networking.pathing.IPathingService;
import appeng.blockentity.networking.ControllerBlockEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public class PathingService implements IPathingService {
    private final Set<ControllerBlockEntity> controllers = new LinkedHashSet<>();
    private ControllerState controllerState = ControllerState.NO_CONTROLLER;
    private boolean recalculateControllerNextTick;
    private boolean reboot = true;
    private final ChannelMode channelMode;

    /** A service in the channel mode AE2's config sets; the default mode unless given. */
    public PathingService(ChannelMode channelMode) {
        this.channelMode = channelMode;
    }

    public PathingService() {
        this(ChannelMode.DEFAULT);
    }

    public void addNode(IGridNode node, CompoundTag savedData) {
        if (node.getOwner() instanceof ControllerBlockEntity controller && controllers.add(controller)) {
            recalculateControllerNextTick = true;
        }
    }

    public void removeNode(IGridNode node) {
        if (node.getOwner() instanceof ControllerBlockEntity controller && controllers.remove(controller)) {
            recalculateControllerNextTick = true;
        }
    }

    public void onServerEndTick() {
        if (recalculateControllerNextTick) updateControllerState();
        reboot = false;
    }

    /**
     * Only NO_CONTROLLER or CONTROLLER_ONLINE result here, while AE2 also reports
     * CONTROLLER_CONFLICT when the controllers form an invalid structure.
     */
    private void updateControllerState() {
        recalculateControllerNextTick = false;
        controllerState = controllers.isEmpty() ? ControllerState.NO_CONTROLLER : ControllerState.CONTROLLER_ONLINE;
    }

    /** The channels a grid without a controller can hand out. */
    public int calculateAdHocChannels() {
        return getChannelMode().getAdHocNetworkChannels();
    }

    @Override
    public ChannelMode getChannelMode() {
        return channelMode;
    }

    @Override
    public ControllerState getControllerState() {
        return controllerState;
    }
}
