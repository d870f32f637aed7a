// Stand-in for AE2's QuantumBridgeBlockEntity: only the frequency assignment this mod calls; stacks carry no frequency here.
package appeng.blockentity.qnb;

import net.minecraft.world.item.ItemStack;

public final class QuantumBridgeBlockEntity {
    private QuantumBridgeBlockEntity() {
    }

    public static void assignFrequency(ItemStack stack) {
    }
}
