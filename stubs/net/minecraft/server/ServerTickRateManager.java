// Stand-in for Minecraft's ServerTickRateManager: whether the game runs normally or is frozen (/tick freeze).
package net.minecraft.server;

public class ServerTickRateManager {
    private boolean frozen;

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean runsNormally() {
        return !frozen;
    }
}
