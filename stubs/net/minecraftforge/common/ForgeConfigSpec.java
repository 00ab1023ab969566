// Stand-in for the host: Forge 47 for Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

/**
 * Values at dotted paths. load reads a TOML file with night-config; a value that is missing, out of
 * range, outside its allowed list or refused by its validator takes its default, and a list keeps
 * only the entries its validator accepts.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loads the file, or every default when there is no file. */
    public void load(Path file) {
        // The file is only read, never created or rewritten, unlike Forge, which writes corrected
        // values and defaults back to it.
        Config config = Config.inMemory();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> reader;
        private T value;

        /** reader turns a stored value into T, or null when the value is refused. */
        ConfigValue(String path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        void load(Object stored) {
            T read = stored == null ? null : reader.apply(stored);
            value = read == null ? defaultValue : read;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, stored -> stored instanceof Integer || stored instanceof Long
                    ? inRange(((Number) stored).longValue(), min, max) ? ((Number) stored).intValue() : null : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, stored -> stored instanceof Double number && number >= min && number <= max ? number : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, stored -> stored instanceof Boolean flag ? flag : null);
        }
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... comment) {
            // Comments are dropped, unlike Forge, which writes them into the config file above
            // their entries.
            return this;
        }

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            // Popping with no section open throws IndexOutOfBoundsException here, where Forge
            // throws IllegalArgumentException.
            sections.remove(sections.size() - 1);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, stored -> validator.test(stored) ? (T) stored : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, stored -> stored instanceof List<?> list
                    ? (List<? extends T>) list.stream().filter(validator).toList() : null));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> defineInList(String name, T defaultValue, Collection<? extends T> acceptable) {
            return add(new ConfigValue<>(path(name), defaultValue, stored -> acceptable.contains(stored) ? (T) stored : null));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private String path(String name) {
            return sections.isEmpty() ? name : String.join(".", sections) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    private static boolean inRange(long value, int min, int max) {
        return value >= min && value <= max;
    }
}
