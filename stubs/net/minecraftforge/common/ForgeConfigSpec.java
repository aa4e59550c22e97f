// Stand-in for Forge's ForgeConfigSpec: typed config values kept in a plain TOML file (sections and key = value lines).
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Parses and writes a plain subset of TOML itself, with one key = value per line under [section]
 * headers. Forge instead hands the file to NightConfig, whose TOML parser also reads quoted
 * strings, arrays and inline tables.
 */
public class ForgeConfigSpec {
    private final Map<String, List<String>> sectionComments;
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(Map<String, List<String>> sectionComments, List<ConfigValue<?>> values) {
        this.sectionComments = sectionComments;
        this.values = values;
    }

    // Reads the values found in the file (a wrong or out-of-range value keeps its default), then writes the file back.
    public synchronized void load(Path configFile) {
        file = configFile;
        if (Files.exists(configFile)) {
            try {
                String section = "";
                for (String raw : Files.readAllLines(configFile)) {
                    String line = raw.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[") && line.endsWith("]")) {
                        section = line.substring(1, line.length() - 1).trim();
                        continue;
                    }
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String key = line.substring(0, eq).trim();
                    String path = section.isEmpty() ? key : section + "." + key;
                    for (ConfigValue<?> value : values) {
                        // The raw text after = goes to parse unchanged, so a trailing # comment
                        // makes the value invalid and it falls back to its default, which a TOML
                        // parser would not do.
                        if (value.dottedPath().equals(path)) value.accept(line.substring(eq + 1).trim());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        save();
    }

    // Writes every value to the config file; does nothing before the spec is registered and loaded.
    public synchronized void save() {
        if (file == null) return;
        Map<String, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) {
            bySection.computeIfAbsent(String.join(".", value.path.subList(0, value.path.size() - 1)), k -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        bySection.forEach((section, sectionValues) -> {
            String indent = section.isEmpty() ? "" : "\t";
            if (!section.isEmpty()) {
                sectionComments.getOrDefault(section, List.of()).forEach(c -> out.append('#').append(c).append('\n'));
                out.append('[').append(section).append("]\n");
            }
            for (ConfigValue<?> value : sectionValues) {
                value.comments.forEach(c -> out.append(indent).append('#').append(c).append('\n'));
                out.append(indent).append(value.path.get(value.path.size() - 1)).append(" = ").append(value.get()).append('\n');
            }
            out.append('\n');
        });
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> pendingComment = new ArrayList<>();
        private final Map<String, List<String>> sectionComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... lines) {
            pendingComment.addAll(Arrays.asList(lines));
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (!pendingComment.isEmpty()) {
                sectionComments.put(String.join(".", currentPath), new ArrayList<>(pendingComment));
                pendingComment.clear();
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> comments = new ArrayList<>(pendingComment);
            comments.add("Range: " + min + " ~ " + max);
            pendingComment.clear();
            IntValue value = new IntValue(fullPath(path), comments, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(sectionComments, values);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return full;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final List<String> comments;
        private final T defaultValue;
        private T value;

        protected ConfigValue(List<String> path, List<String> comments, T defaultValue) {
            this.path = List.copyOf(path);
            this.comments = List.copyOf(comments);
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Returns the default until a file is loaded, unlike Forge, which throws when a value
            // is read before its config is loaded.
            return value;
        }

        public void set(T newValue) {
            // Changes only the in-memory value, whereas in Forge set also writes it into the
            // loaded config.
            value = newValue;
        }

        // Parses a value read from the file; null when it is not a valid value.
        protected abstract T parse(String raw);

        private String dottedPath() {
            return String.join(".", path);
        }

        private void accept(String raw) {
            T parsed = parse(raw);
            value = parsed != null ? parsed : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, List<String> comments, int defaultValue, int min, int max) {
            super(path, comments, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer parse(String raw) {
            try {
                int parsed = Integer.parseInt(raw);
                return parsed >= min && parsed <= max ? parsed : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
