package com.example.ae2lightoptimizer.hub;

import java.lang.reflect.Method;

/* Chooses between the wildcard and the raw add overload: the raw one is preferred
 when the wildcard one is missing, or when the raw one is declared in a strict
 subtype of the wildcard one's declaring class. */
public final class HubMethodOverloads {
    private HubMethodOverloads() {}

    /**
     * A missing wildcard always picks raw. When the wildcard exists but raw is null, the answer is
     * false. Raw declared in the same class does not count as a strict subtype.
     */
    public static boolean shouldPreferRawAdd(Method wildcard, Method raw) {
        return wildcard == null
                || raw != null
                        && wildcard.getDeclaringClass().isAssignableFrom(raw.getDeclaringClass())
                        && wildcard.getDeclaringClass() != raw.getDeclaringClass();
    }
}
