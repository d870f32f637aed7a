// Stand-in for AE2's AEProcessingPattern: a decoded processing pattern; patterns with the same item are equal.
package appeng.crafting.pattern;

import java.util.List;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

public class AEProcessingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedProcessingPattern encoded;

    public AEProcessingPattern(AEItemKey definition, EncodedProcessingPattern encoded) {
        this.definition = definition;
        this.encoded = encoded;
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    @Override
    public List<GenericStack> getOutputs() {
        return encoded.sparseOutputs();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEProcessingPattern other && definition.equals(other.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }
}
