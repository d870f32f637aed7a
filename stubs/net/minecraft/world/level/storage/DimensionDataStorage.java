// Stand-in for Minecraft's DimensionDataStorage: world data kept per id, read from and saved to JSON files in the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, this::load);
    }

    private Path file(SavedDataType<?> type) {
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    /** Data that fails to read back counts as absent, and a fresh one is made. */
    private <T extends SavedData> T load(SavedDataType<T> type) {
        // The dataFixType is never applied when reading, unlike Minecraft, which upgrades old
        // saved data through its data fixers.
        Path file = file(type);
        if (Files.exists(file)) {
            try {
                return type.codec().fromJson(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)));
            } catch (IOException | RuntimeException unreadable) {
                // falls through to a fresh instance
            }
        }
        return type.constructor().get();
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(file(type).getParent());
                Files.writeString(file(type), ((SavedDataType<SavedData>) type).codec().toJson(data).toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
