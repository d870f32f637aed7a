// Stand-in for Minecraft's ClientLevel: the client's copy of a level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess = new RegistryAccess();

    public ClientLevel() {
        super(true);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
