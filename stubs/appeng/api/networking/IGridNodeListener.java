// Stand-in for AE2's IGridNodeListener: tells the owner that its node changed.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    default void onStateChanged(T owner, IGridNode node, State state) {
    }

    default void onSaveChanges(T owner, IGridNode node) {
    }

    enum State {
        POWER, CHANNEL, GRID_BOOT
    }
}
