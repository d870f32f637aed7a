// Stand-in for NeoForge's Transaction: a root transaction that reverts its journals when closed without commit.
package net.neoforged.neoforge.transfer.transaction;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Transaction implements TransactionContext, AutoCloseable {
    private final Map<SnapshotJournal<?>, Object> snapshots = new IdentityHashMap<>();
    private boolean committed;

    private Transaction() {
    }

    /**
     * Opens a root even while another transaction is open, where NeoForge throws.
     */
    public static Transaction openRoot() {
        return new Transaction();
    }

    @Override
    public void enlist(SnapshotJournal<?> journal) {
        snapshots.computeIfAbsent(journal, SnapshotJournal::createSnapshot);
    }

    public void commit() {
        committed = true;
    }

    @Override
    public void close() {
        if (!committed) snapshots.forEach(SnapshotJournal::revert);
        snapshots.clear();
    }
}
