// Stand-in for Forge's ForgeConfigSpec: typed config values backed by a TOML file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ForgeConfigSpec {
    private final Map<List<String>, String> sectionComments;
    private final List<ConfigValue<?>> values;
    private Path file; // set by the first load; set() saves here

    private ForgeConfigSpec(Map<List<String>, String> sectionComments, List<ConfigValue<?>> values) {
        this.sectionComments = sectionComments;
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** Reads {@code file} into the values; a missing file, or any missing / mistyped / out-of-range value, is reset to defaults and the file rewritten. */
    public synchronized void load(Path file) {
        // Loading happens only when this is called; Forge loads the file itself through its config
        // tracker and reloads it when the file changes on disk.
        CommentedConfig in = TomlFormat.newConfig();
        boolean dirty = !Files.exists(file);
        if (!dirty) {
            try (Reader r = Files.newBufferedReader(file)) {
                in = new TomlParser().parse(r);
            } catch (ParsingException e) { // unreadable TOML: keep a copy, start from defaults
                copy(file, file.resolveSibling(file.getFileName() + ".bak"));
                dirty = true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> v : values) {
            Object raw = in.get(v.path);
            Object ok = v.accept(raw);
            if (ok == null) ok = v.def;
            if (!ok.equals(raw)) dirty = true;
            v.value = ok;
        }
        this.file = file;
        if (dirty) save();
    }

    private synchronized void save() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            for (int i = 1; i < v.path.size(); i++) { // make tables in definition order, with their comments
                List<String> section = v.path.subList(0, i);
                if (!(out.get(section) instanceof CommentedConfig)) out.set(section, out.createSubConfig());
                if (sectionComments.containsKey(section)) out.setComment(section, sectionComments.get(section));
            }
            out.set(v.path, v.value);
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        try {
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
            new TomlWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(Path from, Path to) {
        try {
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        /** Comment for the next push or define. */
        public Builder comment(String... lines) {
            comment = lines.length == 0 ? null : String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            current.add(section);
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalArgumentException("Attempted to pop with no section pushed");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public ForgeConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalArgumentException("Missing pop() for section " + current);
            return new ForgeConfigSpec(sectionComments, values);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            p.add(name);
            return List.copyOf(p);
        }

        private String takeComment(String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final T def;
        private final String comment;
        private ForgeConfigSpec spec;
        private volatile Object value; // null until the spec's file is loaded

        ConfigValue(List<String> path, T def, String comment) {
            this.path = path;
            this.def = def;
            this.comment = comment;
        }

        /** The file's value converted to T, or null if it is missing, mistyped or out of range. */
        abstract T accept(Object raw);

        @SuppressWarnings("unchecked")
        public T get() {
            Object v = value;
            if (v == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return (T) v;
        }

        /** Changes the value at once and writes the spec's file. */
        public void set(T newValue) {
            Objects.requireNonNull(newValue, "value");
            if (spec == null || spec.file == null)
                throw new IllegalStateException("Cannot set config value before config is loaded");
            synchronized (spec) {
                value = newValue;
                // Each set writes the whole file at once; in Forge set only changes the value in
                // memory, and the file is written when save is called.
                spec.save();
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment) {
            super(path, def, comment);
        }

        Boolean accept(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int def, String comment, int min, int max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        Integer accept(Object raw) {
            return raw instanceof Integer i && i >= min && i <= max ? i : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double def, String comment, double min, double max) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        Double accept(Object raw) { // a TOML integer is taken as its double value (the file is then rewritten as a float)
            if (!(raw instanceof Number n)) return null;
            double d = n.doubleValue();
            return d >= min && d <= max ? d : null;
        }
    }
}
