// Stand-in for AE2's ControllerState: whether a grid has a controller.
package appeng.api.networking.pathing;

public enum ControllerState {
    NO_CONTROLLER, CONTROLLER_ONLINE, CONTROLLER_CONFLICT
}
