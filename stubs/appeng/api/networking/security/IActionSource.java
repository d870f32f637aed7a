// Stand-in for AE2's IActionSource: who performs a storage action.
package appeng.api.networking.security;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

public interface IActionSource {
    Optional<Player> player();

    static IActionSource ofPlayer(Player player) {
        return () -> Optional.of(player);
    }

    static IActionSource empty() {
        return Optional::empty;
    }
}
