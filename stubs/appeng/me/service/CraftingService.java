// Stand-in for AE2's CraftingService: the grid service that finds the grid's crafting CPUs.
package appeng.me.service;

/**
 * Empty here, while AE2's service tracks the grid's crafting CPUs and jobs.
 */
public class CraftingService {
}
