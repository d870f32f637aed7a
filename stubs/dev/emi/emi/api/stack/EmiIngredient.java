// Stand-in for EMI's EmiIngredient: the stacks any of which fit a slot, with an amount.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();

    long getAmount();

    default boolean isEmpty() {
        return getEmiStacks().stream().allMatch(EmiStack::isEmpty);
    }

    /** The stacks keep their own amounts. */
    static EmiIngredient of(List<? extends EmiIngredient> list) {
        return combine(list.stream().flatMap(i -> i.getEmiStacks().stream()).toList());
    }

    static EmiIngredient of(List<? extends EmiIngredient> list, long amount) {
        return combine(list.stream().flatMap(i -> i.getEmiStacks().stream()).map(s -> s.copy(amount)).toList());
    }

    /** One stack stays itself; several become a list ingredient (amount of the first); none is the empty stack. */
    private static EmiIngredient combine(List<EmiStack> stacks) {
        if (stacks.isEmpty()) return EmiStack.EMPTY;
        if (stacks.size() == 1) return stacks.get(0);
        record ListIngredient(List<EmiStack> getEmiStacks, long getAmount) implements EmiIngredient {
        }
        return new ListIngredient(stacks, stacks.get(0).getAmount());
    }
}
