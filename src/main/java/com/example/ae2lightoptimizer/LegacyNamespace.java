/*
 * Runs once per DeferredRegister from the mod constructor. It adds the aliases and then hands the
 * register to the bus.
 */
package com.example.ae2lightoptimizer;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers a register on the mod bus and keeps the mod's old "ae2lightoptimizer" ids pointing at its entries. */
public final class LegacyNamespace {
    private static final String LEGACY = "ae2lightoptimizer";

    private LegacyNamespace() {
    }

    public static <T> void bind(DeferredRegister<T> register, IEventBus bus) {
        // Only entries already declared get an alias. An entry with path p gains the alias
        // ae2lightoptimizer:p, which points at its real id.
        for (var entry : register.getEntries()) {
            register.addAlias(Identifier.fromNamespaceAndPath(LEGACY, entry.getId().getPath()), entry.getId());
        }
        register.register(bus);
    }
}
