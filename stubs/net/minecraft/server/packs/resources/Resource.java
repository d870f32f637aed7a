// Stand-in for Minecraft's Resource: one file of a resource pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final IoSupplier<InputStream> streamSupplier;

    private final net.minecraft.server.packs.PackResources source;
    private final IoSupplier<ResourceMetadata> metadataSupplier;

    /**
     * Minecraft's Resource constructors always take the source pack; this stub's one-argument form
     * fills in a pack whose id is "unknown" and empty metadata.
     */
    public Resource(IoSupplier<InputStream> streamSupplier) {
        this(() -> "unknown", streamSupplier, () -> ResourceMetadata.EMPTY);
    }

    public Resource(net.minecraft.server.packs.PackResources source, IoSupplier<InputStream> streamSupplier,
            IoSupplier<ResourceMetadata> metadataSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
        this.metadataSupplier = metadataSupplier;
    }

    public net.minecraft.server.packs.PackResources source() {
        return source;
    }

    public String sourcePackId() {
        return source.packId();
    }

    public ResourceMetadata metadata() throws IOException {
        return metadataSupplier.get();
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }
}
