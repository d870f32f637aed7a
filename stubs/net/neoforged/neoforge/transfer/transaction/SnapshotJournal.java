// Stand-in for NeoForge's SnapshotJournal: state that a transaction rolls back unless committed.
package net.neoforged.neoforge.transfer.transaction;

public abstract class SnapshotJournal<T> {
    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** Call before changing state inside a transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        transaction.enlist(this);
    }

    @SuppressWarnings("unchecked")
    void revert(Object snapshot) {
        revertToSnapshot((T) snapshot);
    }
}
