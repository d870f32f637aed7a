/*
 * Selection rules for parts shared by one hub: who holds the CPU lease and how amplifiers are
 * split among claimants. Both methods take plain records and owner id strings, build new results
 * and change none of their inputs. Ties fall to priority, lower first, and then to owner id in
 * natural string order.
 */
package com.example.ae2lightoptimizer.hub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Side-effect-free selection rules for the parts shared by one Integration Hub. */
public final class HubSharedPartArbitration {
    /**
     * Pairs eligibility with pending-job state; an ineligible result never reports pending jobs.
     */
    public record CpuEligibility(boolean eligible, boolean hasPendingJobs) {
        public static CpuEligibility ineligible() {
            return new CpuEligibility(false, false);
        }

        public static CpuEligibility eligible(boolean hasPendingJobs) {
            return new CpuEligibility(true, hasPendingJobs);
        }
    }

    public record CpuClaimant(String ownerId, boolean hasPendingJobs, int priority) {
        public CpuClaimant {
            Objects.requireNonNull(ownerId, "ownerId");
        }
    }

    public record AmplifierClaimant(String ownerId, int maxAmplifiers, int priority) {
        public AmplifierClaimant {
            Objects.requireNonNull(ownerId, "ownerId");
        }
    }

    /**
     * Owners map to their assigned amplifiers in claimant order, with an empty list for a claimant
     * that received none.
     */
    public record AmplifierAllocation<P>(Map<String, List<P>> ownedByOwner, List<P> unassigned) {
        public List<P> owned(String ownerId) {
            // Owners that were dropped or never claimed get an empty list instead of null.
            List<P> owned = ownedByOwner.get(ownerId);
            return owned == null ? List.of() : owned;
        }
    }

    private HubSharedPartArbitration() {}

    /** The current holder keeps the lease while it is still eligible. Otherwise a
     * single claimant with pending jobs wins; failing that, the lowest priority
     * value wins, with the owner id as the final tie-breaker. */
    public static String resolveCpuLeaseOwner(String currentOwner,
                                              List<CpuClaimant> candidates) {
        if (candidates == null || candidates.isEmpty()) return null;
        // A lone candidate wins outright, even with no pending jobs and whatever currentOwner is.
        if (candidates.size() == 1) return candidates.get(0).ownerId();
        if (currentOwner != null) {
            for (CpuClaimant candidate : candidates) {
                if (currentOwner.equals(candidate.ownerId())) return currentOwner;
            }
        }
        List<CpuClaimant> pending = new ArrayList<>();
        for (CpuClaimant candidate : candidates) {
            if (candidate.hasPendingJobs()) pending.add(candidate);
        }
        // With zero or several pending claimants, every candidate competes by priority and owner:
        // for A(5, pending), B(1, idle), C(3, pending), B wins.
        if (pending.size() == 1) return pending.get(0).ownerId();
        return candidates.stream()
                .min(Comparator.comparingInt(CpuClaimant::priority)
                        .thenComparing(CpuClaimant::ownerId))
                .map(CpuClaimant::ownerId)
                .orElse(null);
    }

    /** Existing owners keep their amplifiers up to their limit first. Remaining
     * amplifiers are assigned by priority and then owner, each claimant up to its
     * configured limit. */
    public static <P> AmplifierAllocation<P> allocateAmplifiers(List<P> sortedAmplifiers,
                                                                Map<P, String> ownerByAmplifier,
                                                                List<AmplifierClaimant> claimants) {
        Objects.requireNonNull(sortedAmplifiers, "sortedAmplifiers");
        Map<String, AmplifierClaimant> uniqueClaimants = new LinkedHashMap<>();
        List<AmplifierClaimant> orderedClaimants = new ArrayList<>();
        if (claimants != null) {
            for (AmplifierClaimant claimant : claimants) {
                // Null claimants, claimants with no capacity and later repeats of an owner id are
                // dropped, so the first entry for an id sets its limit and priority.
                if (claimant == null || claimant.maxAmplifiers() <= 0
                        || uniqueClaimants.containsKey(claimant.ownerId())) continue;
                uniqueClaimants.put(claimant.ownerId(), claimant);
                orderedClaimants.add(claimant);
            }
        }
        orderedClaimants.sort(Comparator.comparingInt(AmplifierClaimant::priority)
                .thenComparing(AmplifierClaimant::ownerId));

        Map<String, List<P>> owned = new LinkedHashMap<>();
        for (AmplifierClaimant claimant : orderedClaimants) owned.put(claimant.ownerId(), new ArrayList<>());
        List<P> pending = new ArrayList<>();
        // First pass keeps each amplifier with its recorded owner while that owner is still a
        // claimant with room, walking amplifiers in the given order.
        for (P amplifier : sortedAmplifiers) {
            String ownerId = ownerByAmplifier == null ? null : ownerByAmplifier.get(amplifier);
            AmplifierClaimant claimant = ownerId == null ? null : uniqueClaimants.get(ownerId);
            List<P> assigned = claimant == null ? null : owned.get(claimant.ownerId());
            if (assigned != null && assigned.size() < claimant.maxAmplifiers()) assigned.add(amplifier);
            else pending.add(amplifier);
        }

        List<P> unassigned = new ArrayList<>();
        // Second pass gives each leftover to the first claimant in priority order with room.
        // Example: X(max 2, priority 0), Y(max 1, priority 1); a, b, c owned by Y and d unowned: Y
        // keeps a, X gets b and c, d stays unassigned.
        for (P amplifier : pending) {
            AmplifierClaimant target = null;
            for (AmplifierClaimant claimant : orderedClaimants) {
                if (owned.get(claimant.ownerId()).size() < claimant.maxAmplifiers()) {
                    target = claimant;
                    break;
                }
            }
            if (target == null) unassigned.add(amplifier);
            else owned.get(target.ownerId()).add(amplifier);
        }

        // The lists and the map are wrapped unmodifiable so callers cannot change the allocation.
        Map<String, List<P>> immutableOwned = new LinkedHashMap<>();
        for (Map.Entry<String, List<P>> entry : owned.entrySet()) {
            immutableOwned.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }
        return new AmplifierAllocation<>(Collections.unmodifiableMap(immutableOwned),
                Collections.unmodifiableList(unassigned));
    }
}
