// Stand-in for NeoForge's EnergyHandler: takes FE within a transaction.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    int insert(int amount, TransactionContext transaction);
}
