// Stand-in for EMI's EmiIngredient: the stacks an ingredient may be, one or several.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    /** An ingredient with several choices. */
    static EmiIngredient of(List<EmiStack> stacks) {
        List<EmiStack> copy = List.copyOf(stacks);
        return () -> copy;
    }
}
