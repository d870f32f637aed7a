// Stand-in for AE2's IPathItem: a node or connection on a channel route, pointing toward the controller.
package appeng.me.pathfinding;

public interface IPathItem {
    IPathItem getControllerRoute();
}
