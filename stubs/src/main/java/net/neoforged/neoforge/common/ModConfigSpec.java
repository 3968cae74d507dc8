// Stand-in for NeoForge's ModConfigSpec: typed values under dotted paths, loaded from and saved to a properties file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public final class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
        values.values().forEach(v -> v.spec = this);
    }

    public boolean isLoaded() {
        return file != null;
    }

    /** The host's loading step: reads path=value lines into the values; unreadable text keeps the value. */
    public void load(Path file) {
        // Reads a Java properties file rather than the TOML that NeoForge uses, and a missing file
        // is not created with the defaults as NeoForge does.
        Properties props = new Properties();
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        values.values().forEach(v -> v.setFromText(props.getProperty(v.path)));
        this.file = file;
    }

    public ConfigValue<?> getValue(String path) {
        return values.get(path);
    }

    private void save() {
        if (file == null) throw new IllegalStateException("Config spec is not loaded; nothing to save to");
        Properties props = new Properties();
        values.forEach((path, v) -> props.setProperty(path, String.valueOf(v.get())));
        try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            props.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Deque<String> sections = new ArrayDeque<>();

        /** Comments only document the file; the stand-in does not write them. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            sections.addLast(name);
            return this;
        }

        public Builder pop() {
            sections.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private String path(String name) {
            return sections.isEmpty() ? name : String.join(".", sections) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(((ConfigValue<?>) value).path, value);
            return value;
        }
    }

    /** One setting; ranged values clamp what is set; saving writes its whole spec. */
    public abstract static class ConfigValue<T> {
        private final String path;
        private final Function<String, T> parser;
        private final double min;
        private final double max;
        private T value;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, Function<String, T> parser, double min, double max) {
            this.path = path;
            this.value = defaultValue;
            this.parser = parser;
            this.min = min;
            this.max = max;
        }

        /**
         * Before load this stub returns the default, where NeoForge throws an
         * IllegalStateException.
         */
        public T get() {
            return value;
        }

        /**
         * This stub clamps ranged values here and works before load, while NeoForge's set stores
         * the value unchecked and throws when no config is loaded.
         */
        public void set(T newValue) {
            value = clamp(newValue);
        }

        public void save() {
            spec.save();
        }

        T clamp(T newValue) {
            return newValue;
        }

        double clampNumber(double v) {
            return Math.max(min, Math.min(max, v));
        }

        /**
         * Boolean.valueOf never throws, so a boolean setting given any text but true, in any case,
         * loads as false.
         */
        private void setFromText(String text) {
            try {
                if (text != null) set(parser.apply(text.trim()));
            } catch (IllegalArgumentException e) {
                // unreadable text keeps the current value
            }
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, Boolean::valueOf, 0, 0);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, Double::valueOf, min, max);
        }

        @Override
        Double clamp(Double v) {
            return clampNumber(v);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer::valueOf, min, max);
        }

        @Override
        Integer clamp(Integer v) {
            return (int) clampNumber(v);
        }
    }
}
