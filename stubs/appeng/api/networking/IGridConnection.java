// Stand-in for AE2's IGridConnection: a link between two nodes.
package appeng.api.networking;

public interface IGridConnection {
    IGridNode a();

    IGridNode b();

    int getUsedChannels();

    void destroy();

    default IGridNode getOtherSide(IGridNode node) {
        return node == a() ? b() : a();
    }

    /** Whether the connection joins two blocks in the world (not a wireless or virtual link). */
    default boolean isInWorld() {
        return true;
    }
}
