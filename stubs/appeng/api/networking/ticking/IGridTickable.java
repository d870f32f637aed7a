// Stand-in for AE2's IGridTickable: a machine ticked by the grid's tick manager.
package appeng.api.networking.ticking;

public interface IGridTickable {
}
