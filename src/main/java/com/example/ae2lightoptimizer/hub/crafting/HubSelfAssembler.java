/*
 * Provider logic offered by dispatch() as a crafting machine, ranked by batch capacity.
 */
package com.example.ae2lightoptimizer.hub.crafting;

public interface HubSelfAssembler {
    int ae2lpt$batchCapacity();
}
