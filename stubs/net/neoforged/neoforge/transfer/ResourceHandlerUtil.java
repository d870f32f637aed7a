// Stand-in for NeoForge's ResourceHandlerUtil: moves resources from one handler to another.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    /** Moves up to max of what passes the filter, index by index; returns the amount moved. */
    public static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, Predicate<T> filter, int max,
            TransactionContext transaction) {
        int moved = 0;
        for (int i = 0; i < from.size() && moved < max; i++) {
            T resource = from.getResource(i);
            if (resource.isEmpty() || !filter.test(resource)) continue;
            int wanted = (int) Math.min(max - moved, from.getAmountAsLong(i));
            int room;
            try (var probe = Transaction.openRoot()) {
                room = to.insert(resource, wanted, probe);
            }
            int taken = room > 0 ? from.extract(i, resource, room, transaction) : 0;
            if (taken > 0) moved += to.insert(resource, taken, transaction);
        }
        return moved;
    }
}
