// Stand-in for EMI's EmiPlugin: a plugin registers its parts with EMI.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
