// Stand-in for AdvancedAE's AAEConfig: the quantum computer's limits on multiplier blocks.
package net.pedroksl.advanced_ae.common.definitions;

public final class AAEConfig {
    private static final AAEConfig INSTANCE = new AAEConfig();

    public static AAEConfig instance() {
        return INSTANCE;
    }

    /**
     * Always 1 in this stub, whereas AdvancedAE reads this limit from its config.
     */
    public int getQuantumComputermaxDataEntanglers() {
        return 1;
    }

    public int getQuantumComputerMaxMultiThreaders() {
        return 1;
    }
}
