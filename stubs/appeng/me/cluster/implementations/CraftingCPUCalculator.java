// Stand-in for AE2's CraftingCPUCalculator: forms the box of crafting units around a unit into one cluster.
package appeng.me.cluster.implementations;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import appeng.blockentity.crafting.CraftingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public class CraftingCPUCalculator {
    /**
     * Only the number of units is capped here, while AE2 limits each side of the box, so a long
     * thin box that AE2 refuses can still form in this stub.
     */
    private static final int MAX_UNITS = 16 * 16 * 16;
    /** Finds the units joined to the origin; if they fill their bounding box and hold storage, they become one cluster. */
    public void calculateMultiblock(ServerLevel level, BlockPos pos) {
        Set<BlockPos> seen = new LinkedHashSet<>();
        Deque<BlockPos> todo = new ArrayDeque<>();
        todo.add(pos);
        while (!todo.isEmpty() && seen.size() <= MAX_UNITS) {
            BlockPos at = todo.poll();
            if (!(level.getBlockEntity(at) instanceof CraftingBlockEntity) || !seen.add(at)) continue;
            for (Direction d : Direction.values()) todo.add(at.relative(d));
        }
        if (seen.isEmpty() || seen.size() > MAX_UNITS) return;
        int[] lo = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] hi = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos p : seen) {
            lo[0] = Math.min(lo[0], p.getX()); lo[1] = Math.min(lo[1], p.getY()); lo[2] = Math.min(lo[2], p.getZ());
            hi[0] = Math.max(hi[0], p.getX()); hi[1] = Math.max(hi[1], p.getY()); hi[2] = Math.max(hi[2], p.getZ());
        }
        BlockPos min = new BlockPos(lo[0], lo[1], lo[2]);
        BlockPos max = new BlockPos(hi[0], hi[1], hi[2]);
        if (!verifyInternalStructure(level, min, max)) return;
        List<CraftingBlockEntity> units = new ArrayList<>();
        for (BlockPos p : seen) units.add((CraftingBlockEntity) level.getBlockEntity(p));
        for (CraftingBlockEntity te : units) {
            if (te.getCluster() != null) te.getCluster().destroy();
        }
        CraftingCPUCluster cluster = new CraftingCPUCluster();
        for (CraftingBlockEntity te : units) {
            cluster.addBlockEntity(te);
            te.updateStatus(cluster);
        }
    }

    /** Every block of the box is a unit and together they hold some storage. */
    public boolean verifyInternalStructure(ServerLevel level, BlockPos min, BlockPos max) {
        long storage = 0;
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    if (!(level.getBlockEntity(new BlockPos(x, y, z)) instanceof CraftingBlockEntity te)) return false;
                    storage += te.getStorageBytes();
                }
            }
        }
        return storage > 0;
    }
}
