/*
 * Persists the Omni link directory as one saved-data entry kept in the overworld's data storage,
 * encoded as a list of links under "links". get loads that entry or creates an empty one. create
 * passes through to the directory's createOrGet and marks the data dirty only when the directory's
 * size changed, so a call that adds no link schedules no save.
 */
package com.example.ae2lightoptimizer.omni;

import com.example.ae2lightoptimizer.network.OmniLinkDirectory;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class OmniLinkSavedData extends SavedData {
    /**
     * Any string other than "private" decodes to PUBLIC, including unknown values.
     */
    private static final Codec<OmniLinkDirectory.Visibility> VISIBILITY = Codec.STRING.xmap(
            value -> "private".equals(value) ? OmniLinkDirectory.Visibility.PRIVATE : OmniLinkDirectory.Visibility.PUBLIC,
            value -> value == OmniLinkDirectory.Visibility.PRIVATE ? "private" : "public");
    /**
     * A missing owner decodes as an empty string and a missing visibility as PUBLIC, so entries
     * without these fields still load.
     */
    private static final Codec<OmniLinkDirectory.Link> LINK = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(OmniLinkDirectory.Link::id),
            Codec.STRING.fieldOf("name").forGetter(OmniLinkDirectory.Link::name),
            Codec.STRING.optionalFieldOf("owner", "").forGetter(OmniLinkDirectory.Link::owner),
            VISIBILITY.optionalFieldOf("visibility", OmniLinkDirectory.Visibility.PUBLIC)
                    .forGetter(OmniLinkDirectory.Link::visibility)
    ).apply(instance, OmniLinkDirectory.Link::new));
    /**
     * Decoding builds a fresh directory from the list, and encoding reads directory.links() back
     * out.
     */
    public static final Codec<OmniLinkSavedData> CODEC = LINK.listOf().fieldOf("links").xmap(
            links -> new OmniLinkSavedData(new OmniLinkDirectory(links)),
            data -> data.directory.links()).codec();

    private final OmniLinkDirectory directory;

    public OmniLinkSavedData() {
        this(new OmniLinkDirectory());
    }

    private OmniLinkSavedData(OmniLinkDirectory directory) {
        this.directory = directory;
    }

    public OmniLinkDirectory directory() {
        return directory;
    }

    public OmniLinkDirectory.Link create(String name) {
        return create(name, OmniLinkDirectory.Visibility.PUBLIC, "");
    }

    public OmniLinkDirectory.Link create(String name, OmniLinkDirectory.Visibility visibility, String owner) {
        int previous = directory.size();
        var link = directory.createOrGet(name, visibility, owner);
        // Size is the only signal of change here, so a create that returns an existing link leaves
        // the data clean.
        if (directory.size() != previous) setDirty();
        return link;
    }

    public static final SavedDataType<OmniLinkSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("ae2lightoptimizer", "omni_links"),
            OmniLinkSavedData::new, CODEC, null);

    public static OmniLinkSavedData get(MinecraftServer server) {
        // Every caller gets the same instance, stored with the overworld whichever dimension it
        // comes from.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }
}
