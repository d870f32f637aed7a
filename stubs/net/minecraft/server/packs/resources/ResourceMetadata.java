// Stand-in for Minecraft's ResourceMetadata: the .mcmeta sections of a resource (none read here).
package net.minecraft.server.packs.resources;

public interface ResourceMetadata {
    ResourceMetadata EMPTY = new ResourceMetadata() {
    };
}
