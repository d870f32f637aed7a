/*
 * Keeps a directory of named links with random UUID ids, each either public or private to a UUID
 * owner. Names are validated and NFC-normalized, then kept unique per scope by a second map keyed
 * by lower-cased name, visibility and owner, so creating a link whose key is taken returns the
 * stored one. Listings come in insertion order, filtered by what a requester may see, or sorted by
 * case-insensitive name then id, with the full sorted list cached until the next creation.
 */
package com.example.ae2lightoptimizer.network;

import java.text.Normalizer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class OmniLinkDirectory {
    public static final int MAX_NAME_LENGTH = 48;

    public enum Visibility { PUBLIC, PRIVATE }

    public record Link(String id, String name, String owner, Visibility visibility) {
        public Link(String id, String name) {
            this(id, name, "", Visibility.PUBLIC);
        }

        /**
         * A private link is visible only to a requester equal to its non-empty owner, so a null
         * requester sees public links only.
         */
        public boolean visibleTo(String requester) {
            return visibility == Visibility.PUBLIC || !owner.isEmpty() && owner.equals(requester);
        }
    }

    private final Map<String, Link> links = new LinkedHashMap<>();
    /**
     * Uniqueness index keyed by key(); both maps hold the same Link objects and must be updated
     * together.
     */
    private final Map<String, Link> names = new HashMap<>();
    /**
     * Cache for sorted(); null means stale, and it is reset whenever a link is added.
     */
    private List<Link> ordered;

    public OmniLinkDirectory() {
    }

    /**
     * A malformed id, owner or name, or a repeated id or name key, throws
     * IllegalArgumentException, so one bad entry rejects the whole saved list.
     */
    public OmniLinkDirectory(List<Link> saved) {
        for (Link link : saved) {
            UUID.fromString(link.id());
            String name = validateName(link.name());
            Link entry = new Link(link.id(), name, validateOwner(link.owner(), link.visibility()), link.visibility());
            if (links.putIfAbsent(entry.id(), entry) != null || names.putIfAbsent(key(entry), entry) != null) {
                throw new IllegalArgumentException("Duplicate omni link");
            }
        }
    }

    /**
     * Example: public "Main" gives "p:main", while a private "Main" gives "r:" plus the owner UUID
     * plus ":main", so each owner's private names and the public names are separate namespaces.
     */
    private static String key(Link link) {
        String name = link.name().toLowerCase(Locale.ROOT);
        return link.visibility() == Visibility.PUBLIC ? "p:" + name : "r:" + link.owner() + ":" + name;
    }

    /**
     * A private link must carry a UUID owner. A public owner may be null or blank, which becomes
     * "". Otherwise, and for a private link, it must parse as a UUID and is stored in canonical form.
     */
    private static String validateOwner(String owner, Visibility visibility) {
        String value = owner == null ? "" : owner.strip();
        if (visibility == Visibility.PRIVATE) {
            return UUID.fromString(value).toString();
        }
        return value.isEmpty() ? "" : UUID.fromString(value).toString();
    }

    public static String validateName(String input) {
        String name = Normalizer.normalize(input.strip(), Normalizer.Form.NFC);
        // The limit counts code points after normalization, and codePoints() yields an unpaired
        // surrogate as its own code point, so the SURROGATE check rejects only broken pairs.
        if (name.isEmpty() || name.codePointCount(0, name.length()) > MAX_NAME_LENGTH
                || name.codePoints().anyMatch(c -> Character.isISOControl(c) || c == 0x00A7
                        || Character.getType(c) == Character.FORMAT || Character.getType(c) == Character.SURROGATE
                        || Character.getType(c) == Character.LINE_SEPARATOR || Character.getType(c) == Character.PARAGRAPH_SEPARATOR)) {
            throw new IllegalArgumentException("Invalid link name");
        }
        return name;
    }

    public Link createOrGet(String input) {
        return createOrGet(input, Visibility.PUBLIC, "");
    }

    public Link createOrGet(String input, Visibility visibility, String owner) {
        String name = validateName(input);
        // A fresh random id is generated before the lookup; when the key is already taken, this
        // candidate is dropped and the stored link keeps its own id.
        Link link = new Link(UUID.randomUUID().toString(), name, validateOwner(owner, visibility), visibility);
        Link existing = names.get(key(link));
        if (existing != null) {
            return existing;
        }
        links.put(link.id(), link);
        names.put(key(link), link);
        ordered = null;
        return link;
    }

    public int size() {
        return links.size();
    }

    public Link get(String id) {
        return links.get(id);
    }

    public List<Link> links() {
        return List.copyOf(links.values());
    }

    public List<Link> visibleTo(String requester) {
        return links.values().stream().filter(link -> link.visibleTo(requester)).toList();
    }

    public boolean canSee(String id, String requester) {
        Link link = links.get(id);
        return link != null && link.visibleTo(requester);
    }

    public List<Link> sorted() {
        if (ordered == null) {
            ordered = links.values().stream().sorted(ORDER).toList();
        }
        return ordered;
    }

    /**
     * Not cached, because the result depends on the requester.
     */
    public List<Link> sortedVisible(String requester) {
        return visibleTo(requester).stream().sorted(ORDER).toList();
    }

    /**
     * Names that differ only in case, such as a public "Main" and a private "main", are ordered by
     * their id strings.
     */
    private static final Comparator<Link> ORDER = Comparator.comparing(Link::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Link::id);
}
