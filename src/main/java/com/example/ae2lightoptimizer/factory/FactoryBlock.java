package com.example.ae2lightoptimizer.factory;

/** The blocks of a factory; an omni connector links wirelessly to a terminal or a provider. */
public class FactoryBlock {
    public enum Kind { PROVIDER, TERMINAL, CABLE }
}
