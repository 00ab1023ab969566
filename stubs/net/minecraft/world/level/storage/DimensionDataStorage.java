// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/** One SavedData per name, kept in <world>/data/<name>.dat (written here as TOML). */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.computeIfAbsent(name, key -> {
            Path file = folder.resolve(key + ".dat");
            return Files.exists(file) ? load.apply(read(file)) : create.get();
        });
        return data;
    }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            Config config = Config.inMemory();
            data.m_7176_(new CompoundTag()).values().forEach((key, value) -> config.set(List.of(key), value instanceof ListTag list
                    ? list.stream().map(Tag::toString).toList() : value));
            try {
                Files.createDirectories(folder);
                try (Writer writer = Files.newBufferedWriter(folder.resolve(name + ".dat"))) {
                    // Writes TOML text, unlike the game's .dat files, which are compressed NBT;
                    // list entries are read back as strings whatever their type.
                    new TomlWriter().write(config, writer);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.setClean();
        });
    }

    private static CompoundTag read(Path file) {
        CompoundTag tag = new CompoundTag();
        try (Reader reader = Files.newBufferedReader(file)) {
            new TomlParser().parse(reader).valueMap().forEach((key, value) -> {
                if (value instanceof List<?> list) {
                    ListTag listTag = new ListTag();
                    list.forEach(element -> listTag.add(StringTag.m_129297_(String.valueOf(element))));
                    tag.m_128365_(key, listTag);
                } else {
                    tag.values().put(key, value);
                }
            });
        } catch (IOException exception) {
            // A failed read throws here, unlike Minecraft, which logs the error and creates fresh
            // data.
            throw new UncheckedIOException(exception);
        }
        return tag;
    }
}
