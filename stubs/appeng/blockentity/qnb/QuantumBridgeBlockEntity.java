// Stand-in for AE2's QuantumBridgeBlockEntity: a quantum ring or link block that joins a cluster; stacks carry no frequency here.
package appeng.blockentity.qnb;

import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.me.cluster.implementations.QuantumCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class QuantumBridgeBlockEntity extends AENetworkedBlockEntity {
    private QuantumCluster cluster;

    public QuantumBridgeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static void assignFrequency(ItemStack stack) {
    }

    public QuantumCluster getCluster() {
        return cluster;
    }

    public void updateStatus(QuantumCluster cluster, byte flags, boolean affectWorld) {
        // The flags and affectWorld arguments are ignored; AE2 keeps the flags to show the formed
        // state.
        this.cluster = cluster;
    }
}
