// Stand-in for AE2's GridFlags.
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL, DENSE_CAPACITY, CANNOT_CARRY, CANNOT_CARRY_COMPRESSED, MULTIBLOCK, PREFERRED
}
