// Stand-in for Forge's ForgeConfigSpec: a config layout built with its Builder (comments,
// sections, values with defaults and ranges); its values read the file loaded for it.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec implements net.minecraftforge.fml.config.IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    /** Puts missing or invalid values back to their defaults and sets the comments; true when something changed. */
    public boolean correct(CommentedConfig data) {
        // Keys in the data that no value defines are kept here, unlike Forge, whose correct
        // removes them.
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = data.get(value.path);
            if (!value.test(raw)) {
                data.set(value.path, raw == null ? value.defaultValue : value.correct(raw));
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

    public void acceptConfig(CommentedConfig data) {
        config = data;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Writes the values as they are now to the config file. */
    public void save() {
        if (config instanceof FileConfig file) {
            file.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        /** The comment of the next value or section. */
        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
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

        /** Closes that many sections. */
        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                pop();
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, comment, min, max));
        }

        /** The form with the value's class: a double, int or long range as above. */
        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(String path, V defaultValue, V min, V max, Class<V> clazz) {
            if (defaultValue instanceof Double value) {
                return (ConfigValue<V>) defineInRange(path, value.doubleValue(), (Double) min, (Double) max);
            }
            if (defaultValue instanceof Integer value) {
                return (ConfigValue<V>) defineInRange(path, value.intValue(), (Integer) min, (Integer) max);
            }
            // Any class but Double or Integer, Float too, becomes a long range in this stub, and a
            // default that is not a Number throws ClassCastException; Forge keeps any Comparable
            // as its own type.
            return (ConfigValue<V>) defineInRange(path, ((Number) defaultValue).longValue(), ((Number) min).longValue(), ((Number) max).longValue());
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, comment, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, comment, min, max));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, comment));
        }

        /** A value the validator accepts; any other is put back to the default. */
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<T>(fullPath(path), defaultValue, comment) {
                @Override
                boolean test(Object raw) {
                    return super.test(raw) && validator.test(raw);
                }
            });
        }

        /** A list whose elements the validator accepts; any other value is put back to the default. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(fullPath(path), defaultValue, comment) {
                @Override
                boolean test(Object raw) {
                    return raw instanceof List<?> list && list.stream().allMatch(elementValidator);
                }
            });
        }

        /** As defineList: a list of valid elements, an empty one too. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator);
        }

        /** The same, with the default given by a supplier (asked once). */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, java.util.function.Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier.get(), elementValidator);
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

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalArgumentException("Missing pop() before build(): " + currentPath);
            }
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    /** A value of the config: its path, default and comment; get() reads the loaded file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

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
            // This stub reads the config on every call, unlike Forge, which caches the value until
            // it is set or the config reloads.
            return convert(spec.config.get(path));
        }

        /** Sets the value in the loaded config (the file is written by save()). */
        public void set(T value) {
            spec.config.set(path, value);
        }

        public void save() {
            spec.save();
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

    /** A long whole number between min and max; one outside is put back to the nearer bound, one of another type to the default. */
    public static class LongValue extends ConfigValue<Long> {
        private final long min;
        private final long max;

        LongValue(List<String> path, long defaultValue, String comment, long min, long max) {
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
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.longValue())) : getDefault();
        }

        @Override
        Long convert(Object raw) {
            return ((Number) raw).longValue();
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
