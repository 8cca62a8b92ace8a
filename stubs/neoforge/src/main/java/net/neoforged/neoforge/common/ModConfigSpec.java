// Stand-in for NeoForge's ModConfigSpec: a config layout built with its Builder (comments,
// sections, values with defaults and ranges); its values read the file loaded for it.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private IConfigSpec.ILoadedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    @Override
    public boolean correct(CommentedConfig data) {
        // Entries the spec does not define are kept in this stub, while NeoForge removes them.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = data.get(value.path);
            if (!value.test(raw)) {
                data.set(value.path, raw == null ? (value.defaultValue instanceof Enum<?> e ? e.name() : value.defaultValue) : value.correct(raw));
                changed = true;
            }
            changed |= setComment(data, value.path, value.comment);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            changed |= setComment(data, section.getKey(), section.getValue());
        }
        return changed;
    }

    private static boolean setComment(CommentedConfig data, List<String> path, String comment) {
        if (comment == null || comment.equals(data.getComment(path))) {
            return false;
        }
        data.setComment(path, comment);
        return true;
    }

    @Override
    public void acceptConfig(IConfigSpec.ILoadedConfig data) {
        config = data;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Writes the values as they are now to the config file. */
    public void save() {
        config.save();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        /** The translation key of the next value's name on NeoForge's own config screen, which the stand-in has not. */
        public Builder translation(String key) {
            return this;
        }

        /** The comment of the next value or section. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** A comment of several lines. */
        public Builder comment(String... lines) {
            return comment(String.join("\n", lines));
        }

        /** Marks the next value as needing a world restart, which only NeoForge's config screen reads. */
        public Builder worldRestart() {
            return this;
        }

        /** Opens a section (a TOML table); values defined until pop() go in it. */
        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop with no section pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        /** Closes that many sections at once. */
        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                pop();
            }
            return this;
        }

        /** A value of the default's type that the validator accepts; any other is put back to the default. */
        public <T> ConfigValue<T> define(String path, T defaultValue, java.util.function.Predicate<Object> validator) {
            return add(new ConfigValue<T>(fullPath(path), defaultValue, comment) {
                @Override
                boolean test(Object raw) {
                    return raw != null && validator.test(raw);
                }
            });
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, comment));
        }

        /** A value of the default's type (a string...). */
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, comment));
        }

        /** One of an enum's constants, kept in the file by its name. */
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, comment, min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, comment, min, max));
        }

        /** A list whose elements the validator accepts; any other value is put back to the default (new elements come from the supplier on NeoForge's own screen). */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier,
                java.util.function.Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(fullPath(path), defaultValue, comment) {
                @Override
                boolean test(Object raw) {
                    return raw instanceof List<?> list && list.stream().allMatch(elementValidator);
                }
            });
        }

        /** A list that may be empty (the stand-in's lists all may). */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                java.util.function.Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, () -> null, elementValidator);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalArgumentException("Missing pop() before build(): " + currentPath);
            }
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    /** A value of the config: its path, default and comment; get() reads the loaded file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            // This stub reads the loaded config on every call, while NeoForge caches the value
            // until the config reloads.
            return convert(spec.config.config().get(path));
        }

        /** Writes the spec's config file. */
        public void save() {
            spec.save();
        }

        /** Sets the value in the loaded config (the file is written by the spec's save()). */
        public void set(T value) {
            spec.config.config().set(path, value);
        }

        /** Whether a value read from the file is valid for this entry. */
        boolean test(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw);
        }

        /** The value to put in place of an invalid one. */
        Object correct(Object raw) {
            return defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    /** One constant of an enum, kept in the file by its name; an unknown name is put back to the default. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue, String comment) {
            super(path, defaultValue, comment);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        boolean test(Object raw) {
            if (type.isInstance(raw)) {
                return true;
            }
            if (raw instanceof String name) {
                for (T constant : type.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        T convert(Object raw) {
            if (type.isInstance(raw)) {
                return type.cast(raw);
            }
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(String.valueOf(raw))) {
                    return constant;
                }
            }
            return getDefault();
        }

        /** An invalid value is put back to the default's name. */
        @Override
        Object correct(Object raw) {
            return getDefault().name();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    /** A whole number between min and max; one outside is put back to the nearer bound, one of another type to the default. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean test(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Object correct(Object raw) {
            return raw instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : getDefault();
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    /** A number between min and max; one outside is put back to the nearer bound, one of another type to the default. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean test(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
        }

        @Override
        Object correct(Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : getDefault();
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
