/*
 * Checks OmniLinkDirectory's rules. Names are trimmed, NFC normalised and limited to 48 code
 * points, with no formatting, control, zero-width or line separator characters. Public names are
 * unique ignoring case and shared by everyone, while private names are unique per owner; listings
 * are sorted by name and hide other owners' private links. Loading refuses ids that are not UUIDs
 * and names that collide.
 */
package com.example.ae2lightoptimizer.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.network.OmniLinkDirectory.Link;
import com.example.ae2lightoptimizer.network.OmniLinkDirectory.Visibility;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class OmniLinkDirectoryTest {
    /**
     * Random UUID strings serve as owners; only that they differ matters.
     */
    private static final String ALICE = UUID.randomUUID().toString();
    private static final String BOB = UUID.randomUUID().toString();

    @Test
    void namesAreStrippedNormalisedAndLimited() {
        assertEquals("Main", OmniLinkDirectory.validateName("  Main\t"));
        assertEquals("\u00e9", OmniLinkDirectory.validateName("e\u0301"), "NFC joins the accent");
        // 48 emoji take 96 UTF-16 chars but only 48 code points, so they pass, while 49 plain x
        // characters fail.
        assertEquals(48, OmniLinkDirectory.validateName("\uD83D\uDE00".repeat(48)).codePointCount(0, 96), "counts code points");
        // The bad names cover empty, blank, too long, a section sign, a newline, a zero-width
        // space and a line separator.
        for (String bad : List.of("", "   ", "x".repeat(49), "a\u00a7b", "a\nb", "a\u200bb", "a\u2028b")) {
            assertThrows(IllegalArgumentException.class, () -> OmniLinkDirectory.validateName(bad), bad);
        }
    }

    @Test
    void publicNamesAreSharedAndPrivateNamesAreScopedPerOwner() {
        var directory = new OmniLinkDirectory();
        Link main = directory.createOrGet("Main");
        // A public lookup ignores the owner, so Bob gets the same link as the one created without
        // an owner.
        assertEquals(main, directory.createOrGet(" MAIN ", Visibility.PUBLIC, BOB));
        Link alices = directory.createOrGet("Main", Visibility.PRIVATE, ALICE);
        Link bobs = directory.createOrGet("main", Visibility.PRIVATE, BOB);
        assertNotEquals(alices.id(), bobs.id());
        assertNotEquals(main.id(), alices.id());
        assertEquals(alices, directory.createOrGet("MAIN", Visibility.PRIVATE, ALICE));
        assertEquals(3, directory.size());
        // An owner that is not a UUID is refused, whether the link is private or public.
        assertThrows(IllegalArgumentException.class, () -> directory.createOrGet("Solo", Visibility.PRIVATE, ""));
        assertThrows(IllegalArgumentException.class, () -> directory.createOrGet("Solo", Visibility.PUBLIC, "nobody"));
    }

    @Test
    void privateLinksAreSeenByTheirOwnerOnlyAndListsAreSortedByName() {
        var directory = new OmniLinkDirectory();
        Link zeta = directory.createOrGet("zeta");
        Link secret = directory.createOrGet("Beta", Visibility.PRIVATE, ALICE);
        Link alpha = directory.createOrGet("Alpha");
        // Sorting ignores case, giving Alpha, Beta, zeta; Bob's list leaves out Alice's private
        // Beta.
        assertEquals(List.of(alpha, secret, zeta), directory.sortedVisible(ALICE));
        assertEquals(List.of(alpha, zeta), directory.sortedVisible(BOB));
        assertTrue(directory.canSee(secret.id(), ALICE));
        assertFalse(directory.canSee(secret.id(), BOB));
        assertFalse(directory.canSee(secret.id(), null));
        assertFalse(directory.canSee("missing", ALICE));
    }

    @Test
    void loadingRejectsBadOrRepeatedEntries() {
        String id = UUID.randomUUID().toString();
        var loaded = new OmniLinkDirectory(List.of(new Link(id, " Main ")));
        assertEquals("Main", loaded.get(id).name());
        assertThrows(IllegalArgumentException.class, () -> new OmniLinkDirectory(List.of(new Link("not-a-uuid", "Main"))));
        // "Main" and "MAIN" collide because names compare without case.
        assertThrows(IllegalArgumentException.class, () -> new OmniLinkDirectory(List.of(
                new Link(id, "Main"), new Link(UUID.randomUUID().toString(), "MAIN"))));
    }
}
