// Stand-in for AdvancedAE's AdvCraftingUnitType: the kinds of quantum computer blocks and what each adds.
package net.pedroksl.advanced_ae.common.blocks;

public enum AdvCraftingUnitType {
    QUANTUM_UNIT(0, 0),
    QUANTUM_CORE(256 * 1024, 1),
    QUANTUM_STORAGE_128M(128 * 1024 * 1024, 0),
    QUANTUM_ACCELERATOR(0, 4),
    DATA_ENTANGLER(0, 0),
    MULTI_THREADER(0, 0);

    public final long storageBytes;
    public final int threads;

    AdvCraftingUnitType(long storageBytes, int threads) {
        this.storageBytes = storageBytes;
        this.threads = threads;
    }
}
