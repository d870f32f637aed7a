/*
 * Merges installed and generated patterns into one list, with the installed ones always kept and
 * placed first.
 */
package com.example.ae2lightoptimizer.crafting;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public final class RipperPatternPolicy {
    /**
     * Preserves every player-installed pattern and appends each automatically
     * generated pattern whose primary output no installed pattern covers.
     */
    public static <P, K> List<P> select(final Collection<P> installed,
                                        final Collection<P> automatic,
                                        final Set<K> installedOutputs,
                                        final Function<P, K> primaryOutput) {
        // Insertion order keeps installed patterns first, and duplicates by equals collapse, so an
        // automatic pattern equal to an installed one is not added twice.
        final LinkedHashSet<P> result = new LinkedHashSet<>(installed);
        for (final P pattern : automatic) {
            // installedOutputs is taken as given, not derived from installed here.
            if (!installedOutputs.contains(primaryOutput.apply(pattern))) {
                result.add(pattern);
            }
        }
        return List.copyOf(result);
    }

    private RipperPatternPolicy() {}
}
