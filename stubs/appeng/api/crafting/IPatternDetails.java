// Stand-in for AE2's IPatternDetails: a decoded pattern, named by its encoded item.
package appeng.api.crafting;

import java.util.List;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

public interface IPatternDetails {
    AEItemKey getDefinition();

    List<GenericStack> getOutputs();

    default GenericStack getPrimaryOutput() {
        return getOutputs().get(0);
    }
}
