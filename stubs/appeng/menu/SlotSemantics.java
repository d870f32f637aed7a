// Stand-in for AE2's SlotSemantics: the semantics this mod names.
package appeng.menu;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SlotSemantics {
    private static final Map<String, SlotSemantic> REGISTRY = new LinkedHashMap<>();
    public static final SlotSemantic PLAYER_INVENTORY = register("PLAYER_INVENTORY", true);
    public static final SlotSemantic PLAYER_HOTBAR = register("PLAYER_HOTBAR", true);
    public static final SlotSemantic UPGRADE = register("UPGRADE", false);
    public static final SlotSemantic STORAGE_CELL = register("STORAGE_CELL", false);
    public static final SlotSemantic ENCODED_PATTERN = register("ENCODED_PATTERN", false);
    public static final SlotSemantic MACHINE_CRAFTING_GRID = register("MACHINE_CRAFTING_GRID", false);
    public static final SlotSemantic MACHINE_OUTPUT = register("MACHINE_OUTPUT", false);

    private SlotSemantics() {
    }

    public static SlotSemantic register(String id, boolean playerSide) {
        if (REGISTRY.containsKey(id)) throw new IllegalArgumentException("Duplicate slot semantic " + id);
        SlotSemantic semantic = new SlotSemantic(id, playerSide, 0);
        REGISTRY.put(id, semantic);
        return semantic;
    }

    /** The semantic registered under id; an unknown id fails. */
    public static SlotSemantic get(String id) {
        SlotSemantic semantic = REGISTRY.get(id);
        if (semantic == null) throw new IllegalArgumentException("Unknown slot semantic " + id);
        return semantic;
    }
}
