// Stand-in for NeoForge's AddPackFindersEvent: mods add built-in packs, read from folders in their jar, for one pack type.
package net.neoforged.neoforge.event;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final Consumer<Pack> sources;

    public AddPackFindersEvent(PackType packType, Consumer<Pack> sources) {
        this.packType = packType;
        this.sources = sources;
    }

    public PackType getPackType() {
        return packType;
    }

    /** Adds the pack in the mod's folder {@code packLocation.getPath()}; a folder without pack.mcmeta is no pack. */
    public void addPackFinders(Identifier packLocation, PackType packType, Component packName, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        if (packType != this.packType) return;
        // Searches the whole classpath, not just the file of the mod named by the namespace, as
        // NeoForge does.
        if (AddPackFindersEvent.class.getResource("/" + packLocation.getPath() + "/pack.mcmeta") == null) return;
        sources.accept(new Pack("mod/" + packLocation, packName, packSource, alwaysActive, packPosition));
    }
}
