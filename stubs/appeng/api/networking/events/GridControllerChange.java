// Stand-in for AE2's GridControllerChange: posted when a grid's controller state changes.
package appeng.api.networking.events;

public class GridControllerChange extends GridEvent {
}
