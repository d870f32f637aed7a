// Stand-in for AE2's EncodedProcessingPattern: the inputs and outputs stored on a processing pattern item.
package appeng.crafting.pattern;

import java.util.List;

import appeng.api.stacks.GenericStack;

public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
}
