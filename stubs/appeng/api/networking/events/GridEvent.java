// Stand-in for AE2's GridEvent: an event posted to a grid.
package appeng.api.networking.events;

public abstract class GridEvent {
}
