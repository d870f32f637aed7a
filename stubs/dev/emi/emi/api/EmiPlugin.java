// Stand-in for EMI's EmiPlugin: a plugin EMI calls to register its categories and recipes.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
