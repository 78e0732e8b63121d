// Stand-in of the NeoForge 21.1 class, not NeoForge: only what QualeVo and the host call.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** The settings of one config file, with their defaults, comments and rules. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads the file, writing it with defaults and comments when it is missing. Values that break
     * their rules are corrected and written back. A file that does not parse is reported and left
     * alone, and the defaults are used.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build()) {
            try {
                config.load();
            } catch (ParsingException e) {
                System.err.println("Config file " + file + " is not valid TOML, using the defaults: " + e.getMessage());
                values.forEach(value -> value.set(null));
                return;
            }
            for (ConfigValue<?> value : values) {
                Object stored = value.set(config.get(value.path));
                config.set(value.path, stored);
                config.setComment(value.path, " " + String.join("\n ", value.comment));
            }
            config.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};

        /** The comment of the next value defined. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        /** A list whose elements must pass the validator; elements that fail are dropped. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Supplier<T> newElementSupplier,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, comment, defaultSupplier) {
                @Override
                Object correct(Object raw) {
                    return raw instanceof List<?> list ? list.stream().filter(elementValidator).toList() : null;
                }
            });
        }

        /** A whole number; one outside the range is clamped into it. */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(List.of(path), comment, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final String[] comment;
        private final Supplier<T> defaultSupplier;
        private T value;
        private boolean loaded;

        ConfigValue(List<String> path, String[] comment, Supplier<T> defaultSupplier) {
            this.path = path;
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
        }

        /** The value read from the file, corrected; null when the default must be used instead. */
        Object correct(Object raw) {
            return raw;
        }

        @SuppressWarnings("unchecked")
        Object set(Object raw) {
            Object corrected = raw == null ? null : correct(raw);
            value = corrected == null ? defaultSupplier.get() : (T) corrected;
            loaded = true;
            return value;
        }

        @Override
        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value " + String.join(".", path) + " before the config is loaded");
            }
            return value;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, String[] comment, int defaultValue, int min, int max) {
            super(path, comment, () -> defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            return raw instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : null;
        }
    }
}
