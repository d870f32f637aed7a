// Stand-in for AE2's AECraftingPattern: a decoded crafting pattern; patterns with the same item are equal.
package appeng.crafting.pattern;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

public class AECraftingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedCraftingPattern encoded;

    public AECraftingPattern(AEItemKey definition, EncodedCraftingPattern encoded) {
        this.definition = definition;
        this.encoded = encoded;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(new GenericStack(AEItemKey.of(encoded.result()), encoded.result().getCount()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AECraftingPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }
}
