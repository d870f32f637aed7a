// Stand-in for NeoForge's TransactionContext: where participants enlist their snapshots.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
    void enlist(SnapshotJournal<?> journal);
}
