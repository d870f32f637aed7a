// Stand-in for AE2's AppEng: ids in AE2's namespace.
package appeng.core;

import net.minecraft.resources.Identifier;

public final class AppEng {
    public static final String MOD_ID = "ae2";

    private AppEng() {
    }

    public static Identifier makeId(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
