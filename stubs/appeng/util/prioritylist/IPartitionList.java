// Stand-in for AE2's IPartitionList: a filter over keys, exact or fuzzy.
package appeng.util.prioritylist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import appeng.api.config.FuzzyMode;
import appeng.api.config.IncludeExclude;
import appeng.api.stacks.AEKey;

public interface IPartitionList {
    boolean isListed(AEKey key);

    boolean isEmpty();

    /** A whitelist passes listed keys, a blacklist the others. */
    default boolean matchesFilter(AEKey key, IncludeExclude mode) {
        return mode == IncludeExclude.WHITELIST ? isListed(key) : !isListed(key);
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final List<AEKey> keys = new ArrayList<>();
        private FuzzyMode fuzzyMode;

        public Builder fuzzyMode(FuzzyMode mode) {
            this.fuzzyMode = mode;
            return this;
        }

        public Builder addAll(Collection<AEKey> more) {
            keys.addAll(more);
            return this;
        }

        public IPartitionList build() {
            Set<AEKey> listed = new LinkedHashSet<>(keys);
            FuzzyMode mode = fuzzyMode;
            return new IPartitionList() {
                @Override
                public boolean isListed(AEKey key) {
                    if (mode == null) return listed.contains(key);
                    for (AEKey k : listed) {
                        if (k.fuzzyEquals(key, mode)) return true;
                    }
                    return false;
                }

                @Override
                public boolean isEmpty() {
                    return listed.isEmpty();
                }
            };
        }
    }
}
