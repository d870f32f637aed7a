// Stand-in for AE2's AppEng: AE2's mod id and ids in its namespace.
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
