package com.example.ae2lightoptimizer.omni;

/**
 * Marker implemented by Omni network hub nodes.
 */
public interface OmniNetworkNode {}
