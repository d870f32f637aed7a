// Stand-in for AE2's ICraftingProvider: a machine that offers patterns to the grid and takes pushed crafts.
package appeng.api.networking.crafting;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

public interface ICraftingProvider {
    List<IPatternDetails> getAvailablePatterns();

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder);

    boolean isBusy();

    default int getPatternPriority() {
        return 0;
    }

    /** Asks the grid to read this provider's patterns again; the stand-in's crafting service reads them live. */
    static void requestUpdate(appeng.api.networking.IManagedGridNode node) {
    }
}
