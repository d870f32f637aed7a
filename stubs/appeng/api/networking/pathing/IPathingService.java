// Stand-in for AE2's IPathingService: the grid's channel mode and controller state.
package appeng.api.networking.pathing;

public interface IPathingService {
    ChannelMode getChannelMode();

    ControllerState getControllerState();
}
