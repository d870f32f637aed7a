// Stand-in for AE2's AEKeyType: the kind of resource (items, fluids) a key or cell is for.
package appeng.api.stacks;

public final class AEKeyType {
    private static final AEKeyType ITEMS = new AEKeyType("ae2:i");
    private static final AEKeyType FLUIDS = new AEKeyType("ae2:f");
    private final String id;

    private AEKeyType(String id) {
        this.id = id;
    }

    public static AEKeyType items() {
        return ITEMS;
    }

    public static AEKeyType fluids() {
        return FLUIDS;
    }

    @Override
    public String toString() {
        return id;
    }
}
