// Stand-in for AE2's IPathingService: the grid service that hands out channels.
package appeng.api.networking.pathing;

public interface IPathingService {
    ChannelMode getChannelMode();

    ControllerState getControllerState();
}
